package org.eu.archaeologica.ilium.su;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

/**
 * An excavation "site.ilium" in a temporary folder, opened as the start screen opens it, with the
 * hub showing the SU list.
 */
class Excavation {
    final Context app = RuntimeEnvironment.getApplication();
    final File file;
    ExcavationMain hub;

    Excavation(TemporaryFolder folder) throws Exception {
        file = new File(folder.getRoot(), "site.ilium");
        app.getSharedPreferences("iliumPreferencesFile", Context.MODE_PRIVATE).edit()
                .putString("db", "site.ilium").putString("dbFullPath", file.getAbsolutePath())
                .putString("dbDir", folder.getRoot().getAbsolutePath())
                .putString("imageFolder", new File(folder.getRoot(), "site_images").getAbsolutePath()).commit();
        Globals.dbName = "site.ilium";
        Globals.dbPath = file.getAbsolutePath();
        Globals.dbDir = folder.getRoot().getAbsolutePath();
        Globals.dbNameWithoutExtension = "site";
        // AsyncTasks run at once; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    SQLiteDatabase db() {
        return new DatabaseHelper(app, Globals.dbName).getWritableDatabase();
    }

    void su(String id, String type, String definition, String period) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("GENUS", type);
        values.put("DEFINITIO", definition);
        values.put("AEVUM", period);
        SQLiteDatabase db = db();
        db.insert("SU", null, values);
        db.close();
    }

    /** Opens the hub and taps the drawer row of the SU list. */
    RecyclerView openList() {
        hub = Robolectric.buildActivity(ExcavationMain.class).setup().get();
        RecyclerView drawer = hub.findViewById(R.id.drawer_list);
        View row = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(hub.getString(R.string.Stratigraphic_units))) {
                row = drawer.getChildAt(i);
            }
        }
        long now = SystemClock.uptimeMillis();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return hub.findViewById(R.id.rvSu);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The text of one field of the list row at this position. */
    static String cell(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Starts the form that the last action of the list asked for. */
    <T extends Activity> T form(Class<T> type, ShadowActivity.IntentForResult started) {
        T form = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return form;
    }

    /** Hands the form's result back to the list. */
    void back(ShadowActivity.IntentForResult started, Activity form) {
        shadowOf(hub).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }
}

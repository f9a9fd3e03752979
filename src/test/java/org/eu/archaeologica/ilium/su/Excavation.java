/*
 * Sets up an excavation named "site" in a temporary folder and drives the hub's stratigraphic unit
 * list and SuFormMain through Robolectric. The constructor also resets state the JVM keeps between
 * tests. openList must run first, since it builds the hub every other step uses. startForm records
 * the form request in started for save, and dialog records a sub-screen request in asked for
 * answer, so each pair must be called in that order.
 */
package org.eu.archaeologica.ilium.su;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.TestExcavation;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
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
        file = TestExcavation.store(folder.getRoot(), "site");
        // AsyncTasks run at once; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The view model factory keeps the first test's application for good; a device has only one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // sInstance is static, so set takes null as its target; clearing it makes the next factory
        // lookup build one for the current test's application.
        factory.set(null, null);
    }

    /**
     * Each call opens a new helper on Globals.dbName; the caller must close what it gets.
     */
    SQLiteDatabase db() {
        return new DatabaseHelper(app, Globals.dbName).getWritableDatabase();
    }

    /**
     * Inserts an SU row with only these four columns; the rest are left to the table's defaults.
     */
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
        // Each call builds a new hub and replaces the previous one in hub.
        hub = Robolectric.buildActivity(ExcavationMain.class).setup().get();
        TestExcavation.tapRow(hub.findViewById(R.id.drawer_list), hub.getString(R.string.Stratigraphic_units));
        idle();
        return hub.findViewById(R.id.rvSu);
    }

    static void idle() {
        // idleFor moves the looper's clock 50 ms on, so delayed posts due in that span also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The text of one field of the list row at this position. */
    static String cell(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * started holds the form request that save answers; asked holds the request that answer
     * answers.
     */
    ShadowActivity.IntentForResult started, asked;

    SuFormMain newForm() {
        hub.findViewById(R.id.fab).performClick();
        return startForm();
    }

    /** Opens the row's context menu and picks edit_item or delete_item. */
    void context(int position, int item) {
        list().findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // The long click builds the context menu; the choice is then sent straight to the hub as a
        // RoboMenuItem carrying the item id.
        hub.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
    }

    SuFormMain edit(int position) {
        context(position, R.id.edit_item);
        return startForm();
    }

    SuFormMain view(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        return startForm();
    }

    private SuFormMain startForm() {
        // Takes the hub's next request for a result off its queue, so each form opening must be
        // matched by one call here.
        started = shadowOf(hub).getNextStartedActivityForResult();
        SuFormMain form = Robolectric.buildActivity(SuFormMain.class, started.intent).setup().get();
        // Makes the form see the hub as the activity that started it.
        shadowOf(form).setCallingActivity(hub.getComponentName());
        idle();
        return form;
    }

    /** OK on the form, and its result handed back to the list. */
    void save(SuFormMain form) {
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        // The result goes back under the intent of the form's own request, so started must still
        // hold it.
        shadowOf(hub).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    /** Starts the screen that from asked for a result. */
    <T extends Activity> T dialog(Activity from, Class<T> type) {
        asked = shadowOf(from).getNextStartedActivityForResult();
        T dialog = Robolectric.buildActivity(type, asked.intent).setup().get();
        idle();
        return dialog;
    }

    void answer(Activity from, Activity dialog) {
        // Needs asked from a prior dialog call on the same from.
        shadowOf(from).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    RecyclerView list() {
        return hub.findViewById(R.id.rvSu);
    }

    String query(String sql) {
        SQLiteDatabase db = db();
        // stringForQuery returns the first column of the first row and throws when the query
        // returns no row.
        String value = DatabaseUtils.stringForQuery(db, sql, null);
        db.close();
        return value;
    }

    static <T extends Fragment> T tab(SuFormMain form, Class<T> type) {
        for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        // Null when no fragment of that type is attached.
        return null;
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}

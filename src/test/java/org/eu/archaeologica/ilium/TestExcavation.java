package org.eu.archaeologica.ilium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * What the tests share: an excavation stored as the start screen leaves it, and a finger's tap on
 * a row of the hub's drawer.
 */
public final class TestExcavation {

    /**
     * Stores the excavation "<name>.ilium" in dir in the preferences and in Globals, as the start
     * screen does, with its images folder made; returns the database file.
     */
    public static File store(File dir, String name) {
        File db = new File(dir, name + ".ilium");
        File images = new File(dir, name + "_images");
        images.mkdirs();
        RuntimeEnvironment.getApplication().getSharedPreferences("iliumPreferencesFile", Context.MODE_PRIVATE).edit()
                .putString("db", db.getName()).putString("dbFullPath", db.getAbsolutePath())
                .putString("dbDir", dir.getAbsolutePath()).putString("imageFolder", images.getAbsolutePath()).commit();
        Globals.dbName = db.getName();
        Globals.dbPath = db.getAbsolutePath();
        Globals.dbDir = dir.getAbsolutePath();
        Globals.dbNameWithoutExtension = name;
        return db;
    }

    /** Taps the drawer row with this title, scrolling the drawer until the row shows. */
    public static void tapRow(RecyclerView list, String title) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int scrolls = 0; scrolls < 5; scrolls++, list.scrollBy(0, list.getHeight() / 2)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                    long now = SystemClock.uptimeMillis();
                    float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}

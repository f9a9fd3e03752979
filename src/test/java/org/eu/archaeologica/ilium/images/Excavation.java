package org.eu.archaeologica.ilium.images;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.TestExcavation;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The excavation "troy" in a folder, set up as the start screen leaves it and open in the hub,
 * with the steps the images tests share.
 */
class Excavation {

    final File imageFolder;
    final ActivityController<ExcavationMain> controller;
    final ExcavationMain hub;

    Excavation(File dir) {
        TestExcavation.store(dir, "troy");
        imageFolder = new File(dir, "troy_images");
        controller = Robolectric.buildActivity(ExcavationMain.class).setup();
        hub = controller.get();
    }

    void sql(String sql, Object... args) {
        SQLiteDatabase db = new DatabaseHelper(hub, Globals.dbName).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /** The first column of the first row, or null. */
    String value(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(hub, Globals.dbName).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Taps the drawer's Images row and returns the list it shows. */
    ImagesList openList() {
        TestExcavation.tapRow(hub.findViewById(R.id.drawer_list), hub.getString(R.string.Images));
        shadowOf(Looper.getMainLooper()).idle();
        return (ImagesList) hub.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Long-presses the row and picks the context menu's entry at index. */
    static void contextMenu(ListView list, int row, int index) {
        list.getChildAt(row).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image form that the hub (the list) started last. */
    ActivityController<ImagesFormMain> startedForm() {
        Intent intent = shadowOf(hub).getNextStartedActivity();
        return Robolectric.buildActivity(ImagesFormMain.class, intent).setup();
    }

    /** A small PNG picture written to file. */
    static File picture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void ok(ImagesFormMain form) {
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Fragment> T tab(ImagesFormMain form, Class<T> type) {
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Hands the activity that c started last this result, as when the user comes back to c. */
    static void returnResult(ActivityController<? extends Activity> c, int resultCode, Intent data) {
        Intent started = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause();
        shadowOf(c.get()).receiveResult(started, resultCode, data);
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

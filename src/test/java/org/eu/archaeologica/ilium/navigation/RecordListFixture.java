package org.eu.archaeologica.ilium.navigation;

import org.eu.archaeologica.ilium.TestExcavation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The excavation "dig" in a temporary folder, opened in the hub as the start screen leaves it, and
 * the steps the materials and journal tests share.
 */
public final class RecordListFixture {

    public static ExcavationMain openExcavation(TemporaryFolder folder) throws IOException {
        TestExcavation.store(folder.newFolder("dig"), "dig");
        return Robolectric.buildActivity(ExcavationMain.class).setup().get();
    }

    public static void insert(String sql, Object... values) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), Globals.dbName).getWritableDatabase();
        db.execSQL(sql, values);
        db.close();
    }

    /** Every row of the query: columns joined by "|", each row ended by ";". */
    public static String rows(String sql) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), Globals.dbName).getReadableDatabase();
        StringBuilder out = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            out.append(";");
        }
        c.close();
        db.close();
        return out.toString();
    }

    /** Opens the drawer row with this title and returns the list it shows. */
    public static ListView show(ExcavationMain hub, int title) {
        hub.open(hub.getString(title));
        frame();
        return hub.findViewById(android.R.id.list);
    }

    /** The three texts of a shown row of a list of material_list_row rows. */
    public static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.listViewMaterialId)).getText() + " "
                + ((TextView) row.findViewById(R.id.listViewMaterialType)).getText() + " "
                + ((TextView) row.findViewById(R.id.listViewMaterialSubtype)).getText();
    }

    /** Long-presses the row and picks the first item of its context menu. */
    public static void longPressFirstItem(ListView list, int position) {
        list.showContextMenuForChild(list.getChildAt(position));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        frame();
    }

    /** Starts the activity the caller asked for a result and lets it set up its tabs. */
    public static <T extends Activity> T startRequested(Activity caller, Class<T> screen) {
        T started = Robolectric.buildActivity(screen, shadowOf(caller).peekNextStartedActivityForResult().intent)
                .setup().get();
        frame();
        return started;
    }

    /** Hands the finished activity's result to the caller that asked for it. */
    public static void answer(Activity caller, Activity finished) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        frame();
    }

    /** Filters the list by this text, as typing over it does, and waits until the rows show the result. */
    public static void search(ListView list, String text) throws InterruptedException {
        boolean[] done = {false};
        ((Filterable) list.getAdapter()).getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            frame();
        }
        frame();
    }

    /** Runs the main looper until it is idle: fragments, layout and menus. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

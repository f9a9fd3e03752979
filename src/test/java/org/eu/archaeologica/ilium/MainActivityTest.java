/*
 * Robolectric tests of the start screen: creating an excavation through the file chooser, refusing
 * a name with a space, reopening the last excavation only while its file exists, rejecting an
 * invalid stored name, and opening the help. Each test builds new activities with start, but the
 * preferences and Globals.dbPath written by one activity are read by the next, and
 * lastExcavationReopensOnlyWhileItsFileExists depends on that. hubStarted drains the started
 * activities as it checks them, so each call sees only the starts made since the previous one.
 */
package org.eu.archaeologica.ilium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.eu.archaeologica.ilium.utilities.help_activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup takes the activity through create, start and resume, so its buttons are ready to
     * click.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types a name into the file chooser that the new/open button shows, and chooses it. */
    private void chooseNew(MainActivity screen, String name) {
        screen.findViewById(R.id.textViewOpenOrNew).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found is the name field, because the chooser's layout adds it before
        // the list.
        find(chooser.getWindow().getDecorView(), EditText.class).setText(name);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click, so the activity starts and dialogs it causes are
        // recorded before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first in child order and returns the first match, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the hub was among the activities started since the last call. */
    private static boolean hubStarted(MainActivity screen) {
        boolean started = false;
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            // An Intent without a component cannot match, so a null check comes before the class
            // name is compared.
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(ExcavationMain.class.getName());
        }
        return started;
    }

    private static String dialogMessage() {
        // Runs posted work first, so a dialog shown later in the same click is already the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newExcavationCreatesItsDatabaseAndImagesFolderAndOpensTheHub() {
        MainActivity screen = start();
        chooseNew(screen, "site1");

        // The file lands in the external files folder because the chooser opens there and only a
        // bare name was typed.
        File db = new File(screen.getExternalFilesDir(null), "site1.ilium");
        assertTrue(db.exists());
        assertTrue(new File(screen.getExternalFilesDir(null), "site1_images").isDirectory());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // A new excavation holds its name in ACTIONES and starts with no SU rows.
        assertEquals("site1", DatabaseUtils.stringForQuery(database, "SELECT ID FROM ACTIONES", null));
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "SU"));
        database.close();
        SharedPreferences prefs = screen.getSharedPreferences("iliumPreferencesFile", Context.MODE_PRIVATE);
        // The "db" key holds the file name with its extension, and "dbFullPath" holds the whole
        // path.
        assertEquals("site1.ilium", prefs.getString("db", null));
        assertEquals(db.getPath(), prefs.getString("dbFullPath", null));
        assertTrue(hubStarted(screen));
    }

    @Test
    public void nameWithASpaceIsRefused() {
        MainActivity screen = start();
        chooseNew(screen, "my site");
        assertEquals(screen.getString(R.string.invalid_excavation_name), dialogMessage());
        assertFalse(hubStarted(screen));
    }

    @Test
    public void lastExcavationReopensOnlyWhileItsFileExists() {
        MainActivity first = start();
        chooseNew(first, "site2");
        // Called only to drain the starts left over from creating site2.
        hubStarted(first);
        MainActivity screen = start();
        screen.findViewById(R.id.testButton).performClick();
        assertTrue(hubStarted(screen));

        // Globals.dbPath still points to the excavation that was just reopened.
        File db = new File(Globals.dbPath);
        assertTrue(db.delete());
        screen.findViewById(R.id.dbName).performClick();
        // The expected message puts the missing path between the two string resources.
        assertEquals(screen.getString(R.string.file_not_exist1) + db.getPath()
                + screen.getString(R.string.file_not_exist2), dialogMessage());
        assertFalse(hubStarted(screen));
    }

    @Test
    public void aStoredNameThatIsNoValidFileNameIsNotOpened() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("iliumPreferencesFile", Context.MODE_PRIVATE).edit()
                .putString("db", "my site.ilium").commit();
        MainActivity screen = start();
        screen.findViewById(R.id.testButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This case is reported with a toast, not a dialog.
        assertEquals(screen.getString(R.string.file_not_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheIntroduction() {
        MainActivity screen = start();
        screen.findViewById(R.id.buttonManual).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("intro", intent.getStringExtra("topic"));
        // Handing the same Intent to help_activity checks that "intro" lands on the default text.
        help_activity help = Robolectric.buildActivity(help_activity.class, intent).setup().get();
        assertEquals(help.getString(R.string.help_intro),
                ((TextView) help.findViewById(R.id.helpText)).getText().toString());
    }
}

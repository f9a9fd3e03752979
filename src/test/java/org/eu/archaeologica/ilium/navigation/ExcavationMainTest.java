/*
 * Tests the excavation hub: editing and keeping the excavation record, refusing edits in view-only
 * mode, the drawer rows that start other screens, and the crash path. openHub stores the
 * excavation and creates its database before building the activity. It keeps the controller so a
 * test can later move the hub through its lifecycle. Each test then reads the database, the
 * started intents or the latest dialog to check the outcome.
 */
package org.eu.archaeologica.ilium.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.TestExcavation;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.globalsData.LanguageSelection;
import org.eu.archaeologica.ilium.globalsData.SessionData;
import org.eu.archaeologica.ilium.utilities.ExceptionHandler;
import org.eu.archaeologica.ilium.utilities.compass.CompassActivity;
import org.eu.archaeologica.ilium.utilities.crashes.ApplicationCrashActivity;
import org.eu.archaeologica.ilium.utilities.help_activity;
import org.eu.archaeologica.ilium.utilities.level.LevelActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ExcavationMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by openHub; used by the test that stops and restarts the same hub.
     */
    private ActivityController<ExcavationMain> controller;

    /** Stores an excavation as the start screen does, creates its database and opens the hub. */
    private ExcavationMain openHub(String name) {
        TestExcavation.store(folder.getRoot(), name);
        // Opening and closing a writable database creates the file and its tables before the hub
        // reads it.
        new DatabaseHelper(RuntimeEnvironment.getApplication(), name + ".ilium").getWritableDatabase().close();
        controller = Robolectric.buildActivity(ExcavationMain.class).setup();
        // Lets posted work from setup finish so the hub's fields are filled before the tests read
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void setText(ExcavationMain hub, int id, String text) {
        ((EditText) hub.findViewById(id)).setText(text);
    }

    @Test
    public void excavationRecordIsEditedAndKept() {
        ExcavationMain hub = openHub("dig");
        assertEquals("dig", ((TextView) hub.findViewById(R.id.excavationId)).getText().toString());
        // The edit action must enable the fields, and validate must write them to ACTIONES.
        shadowOf(hub).clickMenuItem(R.id.action_edit);
        assertTrue(hub.findViewById(R.id.excavationName).isEnabled());
        setText(hub, R.id.excavationName, "Hill fort");
        setText(hub, R.id.ResponsibleName, "Ann");
        shadowOf(hub).clickMenuItem(R.id.action_validate);

        // The test expects Globals.dbName to name the open excavation's database once the hub is
        // set up.
        SQLiteDatabase db = new DatabaseHelper(hub, Globals.dbName).getReadableDatabase();
        assertEquals("Hill fort", DatabaseUtils.stringForQuery(db, "SELECT NOMEN FROM ACTIONES WHERE ID = 'dig'", null));
        assertEquals("Ann", DatabaseUtils.stringForQuery(db, "SELECT AUCTOR_SCHEDAE FROM ACTIONES", null));
        db.close();
        // A new hub shows the saved name, so the edit is read back from the table and not just
        // left in the old screen's fields.
        ExcavationMain again = Robolectric.buildActivity(ExcavationMain.class).setup().get();
        assertEquals("Hill fort", ((TextView) again.findViewById(R.id.excavationName)).getText().toString());
    }

    @Test
    public void viewOnlyExcavationRefusesEditing() {
        ExcavationMain hub = openHub("dig");
        // The flag is written while the hub is stopped, so the check covers the hub picking up
        // viewMode when it comes back, not only at creation.
        controller.pause().stop();
        hub.getSharedPreferences("iliumPreferencesFile", Context.MODE_PRIVATE).edit().putString("viewMode", "1").commit();
        controller.restart().resume();
        shadowOf(hub).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hub.getString(R.string.View_only),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refused edit leaves the name field disabled.
        assertTrue(!hub.findViewById(R.id.excavationName).isEnabled());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        ExcavationMain hub = openHub("dig");
        RecyclerView list = hub.findViewById(R.id.drawer_list);
        Object[][] rows = {
                {R.string.action_compass, CompassActivity.class}, {R.string.action_level, LevelActivity.class},
                {R.string.session_data, SessionData.class}, {R.string.language, LanguageSelection.class},
                {R.string.action_help, help_activity.class}};
        // getNextStartedActivity removes the intent it returns, so each row is checked only
        // against its own start.
        for (Object[] row : rows) {
            TestExcavation.tapRow(list, hub.getString((Integer) row[0]));
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // This row starts no screen; it shows the excavation's details in the hub itself.
        TestExcavation.tapRow(list, hub.getString(R.string.excavation_details));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dig", ((TextView) hub.findViewById(R.id.excavationId)).getText().toString());
    }

    @Test
    public void uncaughtExceptionReachesTheCrashScreen() {
        ExcavationMain hub = openHub("dig");
        // Opening the hub must have installed the app's ExceptionHandler as the default handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);
        // The handler ends the process after starting the crash screen: keep this JVM alive.
        SecurityManager previous = System.getSecurityManager();
        // checkExit turns the exit into an exception carrying its status, which the catch below
        // checks.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // An empty checkPermission lets every other check through, including the one the
            // finally block triggers when it puts the previous manager back.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken record"));
        } catch (SecurityException expected) {
            // The handler exits with status 10.
            assertEquals("exit 10", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The crash screen is built from the intent the handler started and must show the
        // exception's message.
        Intent crash = shadowOf(hub).getNextStartedActivity();
        ApplicationCrashActivity screen = Robolectric.buildActivity(ApplicationCrashActivity.class, crash).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.error)).getText().toString().contains("broken record"));
    }
}

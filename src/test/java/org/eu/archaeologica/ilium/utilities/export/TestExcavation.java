package org.eu.archaeologica.ilium.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The excavation "dig" in a temporary folder, opened in the hub as the start screen leaves it.
 */
final class TestExcavation {

    static ExcavationMain openHub(TemporaryFolder folder) {
        Context app = RuntimeEnvironment.getApplication();
        File db = new File(folder.getRoot(), "dig.ilium");
        app.getSharedPreferences(ExcavationMain.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("db", db.getName()).putString("dbFullPath", db.getAbsolutePath())
                .putString("dbDir", folder.getRoot().getAbsolutePath())
                .putString("imageFolder", db.getAbsolutePath() + "_images").commit();
        Globals.dbName = db.getName();
        Globals.dbPath = db.getAbsolutePath();
        Globals.dbDir = folder.getRoot().getAbsolutePath();
        Globals.dbNameWithoutExtension = "dig";
        return Robolectric.buildActivity(ExcavationMain.class).setup().get();
    }

    static SQLiteDatabase database() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), Globals.dbName).getWritableDatabase();
    }
}

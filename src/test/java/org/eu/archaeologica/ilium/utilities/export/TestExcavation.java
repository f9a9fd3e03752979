package org.eu.archaeologica.ilium.utilities.export;

import android.database.sqlite.SQLiteDatabase;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * The excavation "dig" in a temporary folder, opened in the hub as the start screen leaves it.
 */
final class TestExcavation {

    static ExcavationMain openHub(TemporaryFolder folder) {
        org.eu.archaeologica.ilium.TestExcavation.store(folder.getRoot(), "dig");
        return Robolectric.buildActivity(ExcavationMain.class).setup().get();
    }

    static SQLiteDatabase database() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), Globals.dbName).getWritableDatabase();
    }
}

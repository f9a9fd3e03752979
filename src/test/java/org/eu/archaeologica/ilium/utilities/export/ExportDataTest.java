/*
 * Drives exports the way a user would, against the temporary excavation "dig". Each test writes
 * rows straight into the database, closes it, and then calls export. That helper taps the hub's
 * export row, takes the intent the hub started for a result, and builds ExportData from it. It
 * picks both spinners, clicks OK and hands the result back to the hub. It then reads the file that
 * the toast names, dig_<record type>.<extension>, from the temporary folder's root. The last test
 * checks Columns' word wrapping without any screen.
 */
package org.eu.archaeologica.ilium.utilities.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Spinner;


import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.eu.archaeologica.ilium.utilities.Columns;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void suRecordsAreExportedInEveryFileType() throws IOException {
        ExcavationMain hub = TestExcavation.openHub(folder);
        SQLiteDatabase db = TestExcavation.database();
        String insert = "INSERT INTO SU (ID, GENUS, DEFINITIO, AEVUM) VALUES (?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{"dig-1", "Positive", "Clay floor", "Roman"});
        db.execSQL(insert, new Object[]{"dig-2", "Negative", "Pit cut", "Medieval"});
        db.close();
        // Each pair is the file type's label in the spinner and the extension the exported file
        // gets.
        for (String[] type : new String[][]{{"HTML", "html"}, {"CSV", "csv"}, {"Text", "txt"}}) {
            String text = export(hub, hub.getString(R.string.su), type[0], "dig_SU." + type[1]);
            // DEFINITIO is a column name, so each format must also carry its header, not only the
            // row values.
            for (String value : new String[]{"DEFINITIO", "dig-1", "Clay floor", "Roman", "dig-2", "Pit cut", "Medieval"}) {
                assertTrue(type[0] + " lacks " + value, text.contains(value));
            }
        }
    }

    @Test
    public void matrixListsTheSusDirectlyBeforeAndAfterEachSu() throws IOException {
        ExcavationMain hub = TestExcavation.openHub(folder);
        SQLiteDatabase db = TestExcavation.database();
        for (String id : new String[]{"dig-1", "dig-2", "dig-3"}) {
            db.execSQL("INSERT INTO SU (ID) VALUES (?)", new Object[]{id});
        }
        // dig-1 lies above dig-2, dig-2 above dig-3, so dig-1 above dig-3 is not direct.
        for (String[] above : new String[][]{{"dig-1", "dig-2"}, {"dig-2", "dig-3"}, {"dig-1", "dig-3"}}) {
            String insert = "INSERT INTO COLLIGATIONES_STRATIGRAPHICAE (SUBIECTUS, GENUS, OBJECTUS) VALUES (?, ?, ?)";
            // Every relation is stored in both directions, is_above from the upper SU and is_below
            // from the lower one, with the labels taken from the app's string resources.
            db.execSQL(insert, new Object[]{above[0], hub.getString(R.string.su_relations_is_above), above[1]});
            db.execSQL(insert, new Object[]{above[1], hub.getString(R.string.su_relations_is_below), above[0]});
        }
        db.close();
        // Every field is quoted and every row ends in CRLF. ANTE holds the SU directly above and
        // POST the one directly below. dig-1 lists only dig-2 under POST, because its link to
        // dig-3 passes through dig-2.
        assertEquals("\"ID\",\"ANTE\",\"POST\"\r\n\"dig-1\",\"\",\"dig-2\"\r\n"
                        + "\"dig-2\",\"dig-1\",\"dig-3\"\r\n\"dig-3\",\"dig-2\",\"\"\r\n",
                export(hub, hub.getString(R.string.Matrix), "CSV", "dig_Matrix.csv"));
    }

    @Test
    public void journalEntriesAreExported() throws IOException {
        ExcavationMain hub = TestExcavation.openHub(folder);
        SQLiteDatabase db = TestExcavation.database();
        String insert = "INSERT INTO LIBELLUS (ID, DIES, TITULUS, DESCRIPTIO, AUCTOR_SCHEDAE, GENUS) VALUES (?, ?, ?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{"dig-E1", "2024-05-02", "First day", "Topsoil removed", "Ann", "Daily"});
        // The angle brackets in this description test escaping: the HTML must hold them as &lt;
        // and &gt;.
        db.execSQL(insert, new Object[]{"dig-E2", "2024-05-03", "Rain", "No digging <today>", "Ben", "Daily"});
        db.close();
        String html = export(hub, hub.getString(R.string.Journal), "HTML", "dig_Journal.html");
        for (String value : new String[]{"First day", "Topsoil removed", "Rain", "No digging &lt;today&gt;"}) {
            assertTrue(html + " lacks " + value, html.contains(value));
        }
    }

    /**
     * Taps the drawer's export row, chooses in ExportData, hands its result back to the hub and
     * returns the text of the file that the toast names.
     */
    private String export(ExcavationMain hub, String recordType, String fileType, String fileName) throws IOException {
        // The class is fully qualified because this package has its own TestExcavation with the
        // same simple name.
        org.eu.archaeologica.ilium.TestExcavation.tapRow(hub.findViewById(R.id.drawer_list), hub.getString(R.string.export));
        // Pops the intent the hub recorded when the export row started ExportData for a result.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        // Building the chooser from that same intent gives it whatever extras the hub put there.
        ExportData chooser = Robolectric.buildActivity(ExportData.class, started.intent).setup().get();
        choose(chooser.findViewById(R.id.exportSpinnerObject), recordType);
        choose(chooser.findViewById(R.id.exportSpinnerType), fileType);
        chooser.findViewById(R.id.okButton).performClick();
        // Robolectric matches the request code through started.intent, so the hub's result handler
        // sees the chooser's code and data as if it had really finished.
        shadowOf(hub).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(folder.getRoot(), fileName);
        // Matching the whole path also shows the file was written to the folder's root under the
        // expected name.
        assertEquals(hub.getString(R.string.exported_to) + " " + file.getPath(), ShadowToast.getTextOfLatestToast());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Selects the item whose text equals the label. With no match the selection stays as it was,
     * and with duplicates the last match wins.
     */
    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
        // The spinner's selection listener is delivered through the main looper, so idling lets it
        // run before the next choice or the OK click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longTextIsBrokenIntoLinesBetweenWords() {
        // Each word keeps a trailing space: "one " and "two " fill exactly 8 characters, so "three
        // " starts a new line.
        assertEquals("one two \nthree ", Columns.addLinebreaks("one two three", 8));
        // A word longer than the width is cut: "fghijkl" becomes "fghij" and then "kl ", which
        // joins the following line.
        assertArrayEquals(new String[]{"abcde ", "fghij", "kl "}, Columns.splitIntoLine("abcde fghijkl", 5));
    }
}

/*
 * Robolectric tests of the SU list hosted in site.hub: its ordering, filtering, statistics with
 * their export, deletion, and refilling after its view is rebuilt. Filtering goes through the
 * filter helper, which opens DialogFilter from the menu, chooses field and condition by their
 * visible labels, hands the result back to the hub and reads the remaining IDs out of the
 * RecyclerView. Statistics are checked twice: once as the HTML string put in the started
 * activity's 'stats' extra, and once as the text DialogStatistics shows and exports.
 */
package org.eu.archaeologica.ilium.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.excavation.DialogStatistics;
import org.eu.archaeologica.ilium.utilities.DialogFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SuListTest {
    /**
     * JUnit makes a fresh directory for each test; units are stored under it, and the statistics
     * export is read back from it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheUnitsInNaturalIdOrder() throws Exception {
        Excavation site = new Excavation(folder);
        // site-10 is added first and as plain text would sort before site-2; the expected order 1,
        // 2, 10 shows the number after the prefix compared by value.
        site.su("site-10", "Negative", "Pit", "Roman");
        site.su("site-2", "Positive", "Fill", "Medieval");
        site.su("site-1", "Positive", "Floor", "Modern");
        RecyclerView list = site.openList();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("site-1", Excavation.cell(list, 0, R.id.listViewSuItemId));
        assertEquals("site-2", Excavation.cell(list, 1, R.id.listViewSuItemId));
        assertEquals("site-10", Excavation.cell(list, 2, R.id.listViewSuItemId));
        // Row 2 is site-10, so its type, definition and period cells must hold that unit's values.
        assertEquals("Negative", Excavation.cell(list, 2, R.id.listViewSuItemType));
        assertEquals("Pit", Excavation.cell(list, 2, R.id.listViewSuItemDefinition));
        assertEquals("Roman", Excavation.cell(list, 2, R.id.listViewSuItemPeriod));
    }

    /**
     * Selects the item whose label equals item; with no match the selection stays as it was, and
     * with several matches the last one wins.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
    }

    @Test
    public void filtersByTypeAndByRelationTypeAndResets() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.su("site-2", "Negative", "Pit", "Roman");
        site.su("site-3", "Positive", "Fill", "Roman");
        SQLiteDatabase db = site.db();
        // Only site-2 is the subject of 'Cuts', so the relation filter must return it alone, while
        // the type filter returns the two positive units.
        db.execSQL("INSERT INTO COLLIGATIONES_STRATIGRAPHICAE VALUES ('site-2', 'Cuts', 'site-1'), ('site-1', 'Is cut by', 'site-2')");
        db.close();
        site.openList();

        assertEquals("site-1 site-3", filter(site, "Type", "equals", "Positive"));
        // Reset brings back all three rows, so the second filter starts from the full list.
        shadowOf(site.hub).clickMenuItem(R.id.action_reset_filter);
        Excavation.idle();
        assertEquals(3, site.list().getAdapter().getItemCount());
        assertEquals("site-2", filter(site, "Relation type", "equals", "Cuts"));
    }

    @Test
    public void statisticsShowCountsAndVolumesAndExportThem() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.su("site-2", "Negative", "Pit", "Roman");
        SQLiteDatabase db = site.db();
        // site-1 measures 200 × 100 × 50 cm, that is 2 m × 1 m × 0.5 m = 1.0 m3; site-2 has no
        // measurements, so the total volume is that single 1.0.
        db.execSQL("INSERT INTO DIMENSIONES_SU VALUES ('site-1', 'Length', 'Average', 'Top', 'cm', 200),"
                + " ('site-1', 'Width', 'Average', 'Top', 'cm', 100), ('site-1', 'Height or depth', 'Average', 'Top', 'cm', 50)");
        db.close();
        site.openList();
        shadowOf(site.hub).clickMenuItem(R.id.action_statistics);
        Excavation.idle();

        // The statistics reach the next activity as an HTML string in the 'stats' extra.
        Intent shown = shadowOf(site.hub).getNextStartedActivity();
        String stats = shown.getStringExtra("stats");
        assertTrue(stats, stats.contains("<b>Total SU</b>: 2<br><b>"));
        assertTrue(stats, stats.contains("<b>Total volume</b>: 1.0 m3"));
        // One of two units gives 50%; the only positive unit has length, width and depth, hence 1
        // of 1 (100%).
        assertTrue(stats, stats.contains("<b>Positive SU</b>: 1 (50%)<br><b>Positive volume</b> calculated on 1 of 1 total positive SU (100%): 1.0 m3"));
        assertTrue(stats, stats.contains("<b>Negative SU</b>: 1 (50%)"));
        // DialogStatistics is started with the same intent; its text shows the markup rendered, so
        // 'Total SU: 2' appears without tags.
        DialogStatistics screen = Robolectric.buildActivity(DialogStatistics.class, shown).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.statisticsText)).getText().toString().contains("Total SU: 2"));
        screen.findViewById(R.id.exportButton).performClick();
        // The export button writes the raw HTML string unchanged, as UTF-8, to site_statistics.txt
        // in the test folder.
        assertEquals(stats, new String(Files.readAllBytes(new File(folder.getRoot(), "site_statistics.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void deletingAUnitKeepsOneWhoseIdItsUnderscoreMatches() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        // In an SQL LIKE pattern '_' matches any single character, so 'site_1' as a pattern would
        // also match 'site-1'; deleting site_1 must leave site-1 in place.
        site.su("site_1", "Negative", "Pit", "Roman");
        RecyclerView list = site.openList();
        // The row holding site_1 is looked up rather than assumed, because the test does not fix
        // how the two IDs sort.
        site.context(Excavation.cell(list, 0, R.id.listViewSuItemId).equals("site_1") ? 0 : 1, R.id.delete_item);
        Excavation.yes();
        assertEquals("site-1", site.query("SELECT group_concat(ID) FROM SU"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("site-1", Excavation.cell(list, 0, R.id.listViewSuItemId));
    }

    @Test
    public void listIsShownAgainWhenItsViewIsMadeAgain() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.openList();
        FragmentManager fragments = site.hub.getSupportFragmentManager();
        Fragment list = fragments.findFragmentById(R.id.container);
        // Detaching and reattaching the fragment destroys and rebuilds its view; the list must
        // then be filled again.
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        Excavation.idle();
        assertEquals(1, site.list().getAdapter().getItemCount());
        assertEquals("site-1", Excavation.cell(site.list(), 0, R.id.listViewSuItemId));
    }

    @Test
    public void orderingFiltersOnRelatedRowsPassOverEmptyValues() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.su("site-2", "Negative", "Pit", "Roman");
        SQLiteDatabase db = site.db();
        // site-1 has an empty length and a width of 1, site-2 a length of 5; only 5 exceeds 2, so
        // the empty value must not count as a match.
        db.execSQL("INSERT INTO DIMENSIONES_SU VALUES ('site-1', 'Length', 'Average', 'Top', 'cm', ''),"
                + " ('site-1', 'Width', 'Average', 'Top', 'cm', 1), ('site-2', 'Length', 'Average', 'Top', 'cm', 5)");
        // site-1 has an empty relation type and 'Is cut by', site-2 has 'Cuts'; an empty value
        // would compare less than 'D', so expecting only site-2 shows empty values are passed
        // over, while 'Cuts' < 'D' < 'Is cut by'.
        db.execSQL("INSERT INTO COLLIGATIONES_STRATIGRAPHICAE VALUES ('site-1', '', 'site-2'), ('site-1', 'Is cut by', 'site-2'), ('site-2', 'Cuts', 'site-1')");
        db.close();
        site.openList();

        assertEquals("site-2", filter(site, "Measurement value", "greater than", "2"));
        shadowOf(site.hub).clickMenuItem(R.id.action_reset_filter);
        Excavation.idle();
        assertEquals("site-2", filter(site, "Relation type", "less than", "D"));
    }

    /**
     * Applies one filter through DialogFilter and returns the IDs left in the list,
     * space-separated in list order.
     */
    private static String filter(Excavation site, String by, String condition, String value) {
        shadowOf(site.hub).clickMenuItem(R.id.action_filter);
        DialogFilter dialog = site.dialog(site.hub, DialogFilter.class);
        select(dialog.findViewById(R.id.filterFormSpinnerFilterBy), by);
        select(dialog.findViewById(R.id.filterFormSpinnerCondition), condition);
        ((EditText) dialog.findViewById(R.id.filterFormAutocompleteValue)).setText(value);
        dialog.findViewById(R.id.okButton).performClick();
        // The list is read only after answer hands the dialog's result back to the hub.
        site.answer(site.hub, dialog);
        RecyclerView list = site.list();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.append(Excavation.cell(list, i, R.id.listViewSuItemId)).append(' ');
        }
        // trim drops the separator after the last ID.
        return ids.toString().trim();
    }

    @Test
    public void statisticsTakeTheAverageDiameterOverAnEarlierMinimum() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Negative", "Pit", "Roman");
        SQLiteDatabase db = site.db();
        // The minimum-diameter row comes first. 0.785 m3 equals π × (1.0 m / 2)² × 1.0 m, from the
        // 100 cm average diameter and 100 cm depth; the 40 cm minimum would give about 0.126 m3,
        // so the average is the one used.
        db.execSQL("INSERT INTO DIMENSIONES_SU VALUES ('site-1', 'Diameter', 'Minimum', 'Top', 'cm', 40),"
                + " ('site-1', 'Diameter', 'Average', 'Top', 'cm', 100), ('site-1', 'Height or depth', 'Average', 'Top', 'cm', 100)");
        db.close();
        site.openList();
        shadowOf(site.hub).clickMenuItem(R.id.action_statistics);
        Excavation.idle();

        String stats = shadowOf(site.hub).getNextStartedActivity().getStringExtra("stats");
        assertTrue(stats, stats.contains("<b>Total volume</b>: 0.785 m3"));
    }
}

/*
 * Drives the journal list in the excavation hub through the shared RecordListFixture steps.
 * Entries are inserted into LIBELLUS and the Journal drawer row is opened. The tests then check
 * the row order, adding and editing through EntryFormMain, an ID change that survives recreation,
 * and search filtering. A form's result reaches the list only when answer passes it back, so each
 * test that saves checks the table first and the shown row after.
 */
package org.eu.archaeologica.ilium.journal;

import static org.eu.archaeologica.ilium.navigation.RecordListFixture.answer;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.dialogMessage;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.frame;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.insert;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.longPressFirstItem;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.openExcavation;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.row;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.rows;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.search;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.show;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.startRequested;
import static org.eu.archaeologica.ilium.navigation.RecordListFixture.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JournalListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Placeholders follow the column order ID, DIES, TITULUS, DESCRIPTIO, AUCTOR_SCHEDAE, GENUS,
     * the same order the rows() checks select.
     */
    private static final String ENTRY = "INSERT INTO LIBELLUS (ID, DIES, TITULUS, DESCRIPTIO, AUCTOR_SCHEDAE, GENUS) VALUES (?, ?, ?, ?, ?, ?)";

    @Test
    public void entriesShowShorterIdsFirst() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(ENTRY, "dig-10", "2024-05-03", "Section drawn", "North section", "Ann", "Note");
        insert(ENTRY, "dig-9", "2024-05-02", "Trench opened", "Topsoil removed", "Ann", "Daily report");
        ListView list = show(hub, R.string.Journal);
        assertEquals(2, list.getCount());
        assertEquals("dig-9 2024-05-02 Trench opened", row(list, 0));
        assertEquals("dig-10 2024-05-03 Section drawn", row(list, 1));
    }

    @Test
    public void addingAnEntryStoresIt() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(ENTRY, "dig-1", "2024-05-02", "Trench opened", "Topsoil removed", "Ann", "Daily report");
        ListView list = show(hub, R.string.Journal);
        // The floating button asks the hub to start a blank entry form for a result.
        hub.findViewById(R.id.fab).performClick();
        EntryFormMain form = startRequested(hub, EntryFormMain.class);
        type(form, R.id.Title, "Finds washed");
        type(form, R.id.AutocompleteDescription, "Sherds from SU 3");
        ((Spinner) form.findViewById(R.id.Type)).setSelection(1);
        // Spinner position 1, chosen above, is stored as the GENUS "Note", as the table check
        // below shows.
        type(form, R.id.suFormEditTextFilledByAuthor, "Ben");
        form.findViewById(R.id.formButtonSetDate).performClick();
        frame();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so month 4 is stored as "05" in DIES.
        picker.updateDate(2024, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();

        // Three tries in turn: a wrong prefix and an existing ID each raise a dialog and leave the
        // form open, and only the third ID is saved.
        type(form, R.id.EditTextFindId, "pit-2");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("The entry ID must start with 'dig-'", dialogMessage());
        type(form, R.id.EditTextFindId, "dig-1");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("The entry dig-1 already exists.", dialogMessage());
        type(form, R.id.EditTextFindId, "dig-2");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);

        assertEquals("dig-2|2024-05-17|Finds washed|Sherds from SU 3|Ben|Note;",
                rows("SELECT ID, DIES, TITULUS, DESCRIPTIO, AUCTOR_SCHEDAE, GENUS FROM LIBELLUS WHERE ID = 'dig-2'"));
        // The new entry reaches the list only once the form's result is passed back; dig-2 then
        // sorts after dig-1.
        answer(hub, form);
        assertEquals("dig-2 2024-05-17 Finds washed", row(list, 1));
    }

    @Test
    public void editingFromTheContextMenuStoresTheChange() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(ENTRY, "dig-1", "2024-05-02", "Trench opened", "Topsoil removed", "Ann", "Note");
        ListView list = show(hub, R.string.Journal);
        longPressFirstItem(list, 0);
        EntryFormMain form = startRequested(hub, EntryFormMain.class);
        // The context-menu edit opens the form with the stored type already selected.
        assertEquals("Note", ((Spinner) form.findViewById(R.id.Type)).getSelectedItem());
        type(form, R.id.Title, "Trench 1 opened");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);

        assertEquals("dig-1|2024-05-02|Trench 1 opened|Topsoil removed|Ann|Note;", rows("SELECT ID, DIES, TITULUS, DESCRIPTIO, AUCTOR_SCHEDAE, GENUS FROM LIBELLUS"));
        answer(hub, form);
        assertEquals("dig-1 2024-05-02 Trench 1 opened", row(list, 0));
    }

    @Test
    public void anIdChangedBeforeARotationIsSaved() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(ENTRY, "dig-1", "2024-05-02", "Trench opened", "Topsoil removed", "Ann", "Note");
        ListView list = show(hub, R.string.Journal);
        longPressFirstItem(list, 0);
        // The activity is built by hand here, not through startRequested, to keep its controller
        // for recreate(); peek leaves the request queued.
        ActivityController<EntryFormMain> controller = Robolectric.buildActivity(EntryFormMain.class,
                shadowOf(hub).peekNextStartedActivityForResult().intent).setup();
        frame();
        type(controller.get(), R.id.EditTextFindId, "dig-5");
        type(controller.get(), R.id.Title, "Trench 1 opened");
        // Recreates the form as a rotation does; the typed ID and title must survive it.
        controller.recreate();
        frame();
        shadowOf(controller.get()).clickMenuItem(R.id.action_ok_su);

        // The whole table reads back as one row, so the save renamed dig-1 to dig-5 instead of
        // adding a second entry.
        assertEquals("dig-5|2024-05-02|Trench 1 opened|Topsoil removed|Ann|Note;", rows("SELECT ID, DIES, TITULUS, DESCRIPTIO, AUCTOR_SCHEDAE, GENUS FROM LIBELLUS"));
    }

    @Test
    public void aShorterSearchAndAClearedOneShowEveryMatchingEntry() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(ENTRY, "dig-1", "2024-05-02", "Trench opened", "Topsoil removed", "Ann", "Note");
        insert(ENTRY, "dig-2", "2024-05-03", "Spoil sieved", "Topsoil sieved", "Ann", "Note");
        ListView list = show(hub, R.string.Journal);
        // Matching ignores case: "topsoil r" finds only "Topsoil removed".
        search(list, "topsoil r");
        assertEquals(1, list.getCount());
        // The shorter text must filter the full set again, not the one row left by the previous
        // search.
        search(list, "topsoil");
        assertEquals(2, list.getCount());

        // An entry added while the list is filtered must join the full set, so clearing the search
        // shows three entries.
        search(list, "removed");
        ((JournalEntryAdapter) list.getAdapter()).addEntry(new JournalEntry("dig-3", "2024-05-04", "Finds washed", "Sherds", "Ben", "Note"));
        search(list, "");
        assertEquals(3, list.getCount());
    }
}

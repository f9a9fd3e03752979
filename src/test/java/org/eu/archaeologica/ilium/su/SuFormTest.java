/*
 * Robolectric tests of the SU form, each run against a fresh Excavation that seeds units, opens
 * the list and drives the form through menu clicks and field edits. A unit goes from the list into
 * the form (new, edit or view) and back through save; each test then checks the database rows and
 * what the open list shows. withRows seeds one unit with rows in every linked table, and the edit
 * and delete tests expect those rows to follow the unit or vanish with it.
 */
package org.eu.archaeologica.ilium.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.archaeologica.ilium.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuFormTest {
    /**
     * JUnit makes a fresh directory before each test and removes it after; every Excavation in
     * this class is built on it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads any TextView subclass, so EditText and AutoCompleteTextView fields work alike;
     * SuTabsTest reuses it.
     */
    static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** site-1 with a relation to site-2, a measurement, a composition and an image link. */
    static Excavation withRows(TemporaryFolder folder) throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.su("site-2", "Positive", "Fill", "Roman");
        // Every linked row written below names site-1: two relation rows (one as subject, one as
        // object), one measurement, one composition and one image link, five in all. MATERIAE and
        // IMAGINES only hold the records those links point to.
        SQLiteDatabase db = site.db();
        db.execSQL("INSERT INTO COLLIGATIONES_STRATIGRAPHICAE VALUES ('site-1', 'Is above', 'site-2'), ('site-2', 'Is below', 'site-1')");
        db.execSQL("INSERT INTO DIMENSIONES_SU VALUES ('site-1', 'Width', 'Average', 'Top', 'cm', 20)");
        db.execSQL("INSERT INTO MATERIAE (ID, GENUS) VALUES ('M-1', 'Clay')");
        db.execSQL("INSERT INTO COMPOSITIO_SU VALUES ('site-1', 'M-1', '', '60')");
        db.execSQL("INSERT INTO IMAGINES (ID) VALUES ('IMG-1')");
        db.execSQL("INSERT INTO COLLIGATIONES_SU_IMAGINUM VALUES ('site-1', 'IMG-1', '')");
        db.close();
        // The list opens only after every row is written and the handle is closed.
        site.openList();
        return site;
    }

    @Test
    public void addsAUnitAfterRefusingWrongValues() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        // Trench, area and sector are stored in the 'SessionData' preferences before the form
        // opens; trench and sector are checked on screen, and all three in the saved row.
        site.app.getSharedPreferences("SessionData", Context.MODE_PRIVATE).edit()
                .putString("trench", "T1").putString("area", "A").putString("sector", "S2").commit();
        RecyclerView list = site.openList();
        SuFormMain form = site.newForm();

        // The ID field starts with the prefix 'site-', and the saved row gets 'site' in ACTIO; the
        // subtype suggestions already offer site-1's 'Floor'.
        assertEquals("site-", text(form, R.id.EditTextFindId));
        assertEquals("T1", text(form, R.id.suFormAutocompleteTrench));
        assertEquals("S2", text(form, R.id.suFormAutocompleteSector));
        assertEquals("Floor", ((AutoCompleteTextView) form.findViewById(R.id.subType)).getAdapter().getItem(0));

        // Faults are reported one at a time in this order: type first, with the spinner still at
        // position 0, then the ID prefix, then an ID already in use; each fix brings up the next
        // message.
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("Choose a valid value for 'Type'", Excavation.message());
        ((Spinner) form.findViewById(R.id.suFormSpinnerType)).setSelection(1);
        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("dig-3");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("The ID must start with 'site-'", Excavation.message());
        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("site-1");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("The SU site-1 already exists.", Excavation.message());

        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("site-3");
        ((EditText) form.findViewById(R.id.subType)).setText("Ash layer");
        ((Spinner) form.findViewById(R.id.suFormPeriod_spinner)).setSelection(6);
        // Type index 1 and period index 6 are stored as 'Positive' and 'Medieval', as the query
        // below shows.
        site.save(form);

        assertEquals("Positive|Ash layer|Medieval|site|T1|A|S2", site.query(
                "SELECT GENUS||'|'||DEFINITIO||'|'||AEVUM||'|'||ACTIO||'|'||FOSSA||'|'||REGIO||'|'||PARS FROM SU WHERE ID = 'site-3'"));
        // The open list shows the new unit without being reopened; site-3 sorts after site-1, so
        // it is row 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ash layer", Excavation.cell(list, 1, R.id.listViewSuItemDefinition));
    }

    @Test
    public void editingRenamesTheUnitWithItsRowsAndViewingIsReadOnly() throws Exception {
        Excavation site = withRows(folder);
        SuFormMain form = site.edit(0);
        assertEquals("Floor", text(form, R.id.subType));
        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("site-5");
        ((EditText) form.findViewById(R.id.subType)).setText("Beaten floor");
        site.save(form);

        // Excluding site-2 leaves exactly one unit, so the rename replaced site-1 rather than
        // adding a second row.
        assertEquals("site-5 Beaten floor", site.query("SELECT group_concat(ID || ' ' || DEFINITIO) FROM SU WHERE ID != 'site-2'"));
        // Both relation rows take the new ID, whether site-1 was their subject or their object.
        assertEquals("site-2 Is below site-5,site-5 Is above site-2", site.query(
                "SELECT group_concat(SUBIECTUS || ' ' || GENUS || ' ' || OBJECTUS) FROM (SELECT * FROM COLLIGATIONES_STRATIGRAPHICAE ORDER BY SUBIECTUS)"));
        assertEquals("site-5 site-5 site-5", site.query("SELECT (SELECT ID_US FROM DIMENSIONES_SU) || ' ' || "
                + "(SELECT ID_US FROM COMPOSITIO_SU) || ' ' || (SELECT ID_US FROM COLLIGATIONES_SU_IMAGINUM)"));
        // In the list site-2 now sorts before site-5.
        assertEquals("site-5", Excavation.cell(site.list(), 1, R.id.listViewSuItemId));

        // View mode shows the saved values but disables the fields and hides the OK action.
        form = site.view(1);
        assertEquals("Beaten floor", text(form, R.id.subType));
        assertFalse(form.findViewById(R.id.subType).isEnabled());
        assertFalse(((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_ok_su).isVisible());
    }

    @Test
    public void deletingRemovesTheUnitAndItsRows() throws Exception {
        Excavation site = withRows(folder);
        // Deleting from row 0's context menu asks for confirmation, which yes accepts.
        site.context(0, R.id.delete_item);
        Excavation.yes();

        assertEquals("site-2", site.query("SELECT group_concat(ID) FROM SU"));
        // Every row from withRows involves site-1, including the relation whose subject is site-2,
        // so the four counts must add up to 0.
        assertEquals("0", site.query("SELECT (SELECT COUNT(*) FROM COLLIGATIONES_STRATIGRAPHICAE) + (SELECT COUNT(*) FROM DIMENSIONES_SU)"
                + " + (SELECT COUNT(*) FROM COMPOSITIO_SU) + (SELECT COUNT(*) FROM COLLIGATIONES_SU_IMAGINUM)"));
        assertEquals(1, site.list().getAdapter().getItemCount());
        assertEquals("site-2", Excavation.cell(site.list(), 0, R.id.listViewSuItemId));
    }

    @Test
    public void newUnitGetsTheFieldsOfTheChosenType() throws Exception {
        Excavation site = new Excavation(folder);
        site.openList();
        SuFormMain form = site.newForm();
        Spinner type = form.findViewById(R.id.suFormSpinnerType);
        // Changing the type switches which fields are enabled; idle lets each selection take
        // effect before the check.
        type.setSelection(2);
        Excavation.idle();
        assertFalse(form.findViewById(R.id.suFormAutocompleteTexture).isEnabled());
        type.setSelection(1);
        Excavation.idle();
        assertTrue(form.findViewById(R.id.suFormAutocompleteTexture).isEnabled());
    }
}

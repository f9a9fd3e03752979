/*
 * Drives the materials list in the excavation hub with the RecordListFixture steps. Rows are put
 * into MATERIAE, the Materials drawer row is opened, and MaterialsFormMain is used to add, edit
 * and view a material. Adding also goes through DialogAddMeasurement, whose result the form must
 * receive before saving. The measurement then lands in DIMENSIONES_MATERIARUM_SU under the
 * material's final ID. Each shown row reads as ID, then GENUS, then SUBGENUS.
 */
package org.eu.archaeologica.ilium.materials;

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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.measurements.DialogAddMeasurement;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MaterialsListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Placeholders follow the order ID, ORIGO, GENUS, SUBGENUS, TEXTURA.
     */
    private static final String MATERIAL = "INSERT INTO MATERIAE (ID, ORIGO, GENUS, SUBGENUS, TEXTURA) VALUES (?, ?, ?, ?, ?)";

    @Test
    public void recordedMaterialsShowInNaturalIdOrder() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(MATERIAL, "dig-10", "Organic", "Bone", "Rib", "");
        insert(MATERIAL, "dig-9", "Artificial", "Pottery", "Sherd", "");
        ListView list = show(hub, R.string.Materials);
        assertEquals(2, list.getCount());
        assertEquals("dig-9 Pottery Sherd", row(list, 0));
        assertEquals("dig-10 Bone Rib", row(list, 1));
    }

    @Test
    public void addingAMaterialStoresItWithItsMeasurement() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(MATERIAL, "dig-1", "Organic", "Bone", "Rib", "");
        ListView list = show(hub, R.string.Materials);
        hub.findViewById(R.id.fab).performClick();
        MaterialsFormMain form = startRequested(hub, MaterialsFormMain.class);
        ((Spinner) form.findViewById(R.id.Type)).setSelection(3);
        // Type spinner position 3, chosen above, is saved as ORIGO "Artificial", per the table
        // check below.
        type(form, R.id.subType, "Pottery");
        type(form, R.id.AutocompleteSpecification, "Sherd");
        type(form, R.id.AutocompleteDescription, "Rim with slip");
        type(form, R.id.suFormAutocompleteTexture, "Fine");
        type(form, R.id.suFormEditTextColour, "5YR 6/6");
        type(form, R.id.suFormAutocompleteConsistency, "Hard");
        // The form's own floating button asks for a measurement dialog for a result.
        form.findViewById(R.id.fab).performClick();
        DialogAddMeasurement measurement = startRequested(form, DialogAddMeasurement.class);
        type(measurement, R.id.measurementSpinnerValue, "4.5");
        measurement.findViewById(R.id.okButton).performClick();
        // The measurement reaches the form only through this result.
        answer(form, measurement);

        // The ID is typed after the measurement was added, so the measurement must follow the ID
        // that is finally saved.
        type(form, R.id.EditTextFindId, "pit-2");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        // A wrong prefix and an existing ID are each refused with a dialog; dig-2 passes both
        // checks.
        assertEquals("The ID must start with 'dig-'", dialogMessage());
        type(form, R.id.EditTextFindId, "dig-1");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("The material dig-1 already exists.", dialogMessage());
        type(form, R.id.EditTextFindId, "dig-2");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);

        // PROVENIENS reads back empty, not "null": a NULL column would append the word null
        // through StringBuilder, so it is stored as empty text.
        assertEquals("dig-2|Artificial|Pottery|Sherd|Rim with slip|Fine|5YR 6/6|Hard|;", rows("SELECT ID, ORIGO, GENUS,"
                + " SUBGENUS, DESCRIPTIO, TEXTURA, COLOR, CONSISTENTIA, PROVENIENS FROM MATERIAE WHERE ID = 'dig-2'"));
        // Only the value was typed; Length, Average, Overall and m are what the dialog saved for
        // its other fields.
        assertEquals("dig-2|Length|Average|Overall|m|4.5;", rows("SELECT * FROM DIMENSIONES_MATERIARUM_SU"));
        answer(hub, form);
        assertEquals("dig-2 Pottery Sherd", row(list, 1));
    }

    @Test
    public void editingFromTheContextMenuStoresTheChange() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(MATERIAL, "dig-1", "Organic", "Bone", "Rib", "Porous");
        ListView list = show(hub, R.string.Materials);
        longPressFirstItem(list, 0);
        MaterialsFormMain form = startRequested(hub, MaterialsFormMain.class);
        // The edit form opens with the stored ORIGO selected in the type spinner.
        assertEquals("Organic", ((Spinner) form.findViewById(R.id.Type)).getSelectedItem());
        type(form, R.id.AutocompleteSpecification, "Vertebra");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);

        assertEquals("dig-1|Organic|Bone|Vertebra|Porous;", rows("SELECT ID, ORIGO, GENUS, SUBGENUS, TEXTURA FROM MATERIAE"));
        answer(hub, form);
        assertEquals("dig-1 Bone Vertebra", row(list, 0));
    }

    @Test
    public void tappingAMaterialShowsItReadOnly() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(MATERIAL, "dig-1", "Organic", "Bone", "Rib", "Porous");
        ListView list = show(hub, R.string.Materials);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tap, unlike the long-press edit, opens the form read-only.
        MaterialsFormMain form = Robolectric.buildActivity(MaterialsFormMain.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        frame();
        assertEquals("Porous", ((TextView) form.findViewById(R.id.suFormAutocompleteTexture)).getText().toString());
        assertFalse(form.findViewById(R.id.EditTextFindId).isEnabled());
        assertFalse(form.findViewById(R.id.suFormAutocompleteTexture).isEnabled());
        // The options menu is built into a RoboMenu to check that the OK action is hidden in view
        // mode.
        RoboMenu menu = new RoboMenu(form);
        form.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_ok_su).isVisible());
    }

    @Test
    public void anIdChangedBeforeARotationIsSavedOnTheMaterialAndItsMeasurements() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(MATERIAL, "dig-1", "Organic", "Bone", "Rib", "Porous");
        // With no column list, the values follow the table's own column order, the same order
        // SELECT * reads back.
        insert("INSERT INTO DIMENSIONES_MATERIARUM_SU VALUES ('dig-1', 'Length', 'Average', 'Overall', 'm', 4.5)");
        ListView list = show(hub, R.string.Materials);
        longPressFirstItem(list, 0);
        ActivityController<MaterialsFormMain> controller = Robolectric.buildActivity(MaterialsFormMain.class,
                shadowOf(hub).peekNextStartedActivityForResult().intent).setup();
        frame();
        type(controller.get(), R.id.EditTextFindId, "dig-5");
        type(controller.get(), R.id.AutocompleteSpecification, "Vertebra");
        // Recreates the form as a rotation does; the new ID must survive, be saved on the material
        // and be carried over to its measurement row.
        controller.recreate();
        frame();
        shadowOf(controller.get()).clickMenuItem(R.id.action_ok_su);

        assertEquals("dig-5|Organic|Bone|Vertebra|Porous;", rows("SELECT ID, ORIGO, GENUS, SUBGENUS, TEXTURA FROM MATERIAE"));
        // The measurement inserted for dig-1 now belongs to dig-5, and none is left under dig-1.
        assertEquals("dig-5|Length|Average|Overall|m|4.5;", rows("SELECT * FROM DIMENSIONES_MATERIARUM_SU"));
    }

    @Test
    public void aShorterSearchAndAClearedOneShowEveryMatchingMaterial() throws Exception {
        ExcavationMain hub = openExcavation(folder);
        insert(MATERIAL, "dig-1", "Organic", "Bone", "Rib", "");
        insert(MATERIAL, "dig-2", "Artificial", "Bronze", "Pin", "");
        ListView list = show(hub, R.string.Materials);
        // "bon" matches only Bone, while "b" also matches Bronze; the shorter text must widen the
        // list again from the full set.
        search(list, "bon");
        assertEquals(1, list.getCount());
        search(list, "b");
        assertEquals(2, list.getCount());

        // Added while the "bone" filter is on, dig-3 must still appear once the search is cleared,
        // giving three materials.
        search(list, "bone");
        ((MaterialsAdapter) list.getAdapter()).addMaterial(new Material("dig-3", "", "", "Artificial", "Pottery", "Sherd", "", "", "", "", ""));
        search(list, "");
        assertEquals(3, list.getCount());
    }
}

/*
 * Robolectric tests of the tabs inside the SU form: measurements, composition, stratigraphic
 * relations, images, and the orientation and dip fields filled from the compass and level. Most
 * tests open a unit from the list with edit or view, press a tab's floating button, fill the
 * dialog it opens, pass the dialog's result back with answer and save the form, then query the
 * tables. The site helper seeds three units and any extra SQL before the list opens, and editing
 * keeps the ActivityController so a test can pause and resume the form. Sensor readings are pushed
 * through the shadow SensorManager that sensors prepares, and async loading is held back by
 * overriding the AsyncTask executor.
 */
package org.eu.archaeologica.ilium.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.globalsData.LanguageSelection;
import org.eu.archaeologica.ilium.images.ImagesFormMain;
import org.eu.archaeologica.ilium.materials.DialogAddMaterialRelations;
import org.eu.archaeologica.ilium.measurements.DialogAddMeasurement;
import org.eu.archaeologica.ilium.utilities.compass.CompassActivity;
import org.eu.archaeologica.ilium.utilities.help_activity;
import org.eu.archaeologica.ilium.utilities.level.LevelActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuTabsTest {
    /**
     * JUnit makes a fresh directory for each test; each Excavation here is built on it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Seeds site-1 and site-2 as positive and site-3 as negative units, runs each extra statement
     * in order before the list opens, and returns the helper with the list showing.
     */
    private Excavation site(String... sql) throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.su("site-2", "Positive", "Fill", "Medieval");
        site.su("site-3", "Negative", "Pit", "Modern");
        SQLiteDatabase db = site.db();
        for (String line : sql) db.execSQL(line);
        db.close();
        site.openList();
        return site;
    }

    /** A device with an accelerometer and a magnetometer. */
    private SensorManager sensors() throws Exception {
        // An Excavation is built here for its app context; the shadow manager is then given both
        // sensors so getDefaultSensor finds them when the form asks.
        SensorManager sensors = (SensorManager) new Excavation(folder).app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return sensors;
    }

    /**
     * Delivers one reading for the default sensor of that type to every listener registered on the
     * shadow manager.
     */
    private static void send(SensorManager sensors, int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    /**
     * Clicks the view with the given id inside the named tab fragment's view, such as its floating
     * add button.
     */
    private static void fab(SuFormMain form, Class<? extends Fragment> tab, int id) {
        Excavation.tab(form, tab).getView().findViewById(id).performClick();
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

    /** Picks item in the context menu of the first row of the relations tab. */
    private static void relationMenu(SuFormMain form, int item) {
        ((ViewPager) form.findViewById(R.id.pager)).setCurrentItem(7);
        // The pager was just turned to page 7, the relations tab; idle lets the change settle
        // before the tab's list is read.
        Excavation.idle();
        final View row = Excavation.tab(form, SuFormStratigraphicRelations.class).getView()
                .<ListView>findViewById(R.id.relationshipList).getChildAt(0);
        // Calls the form's menu handler directly with an item whose menu info names row 0 at
        // position 0, so a handler reading the clicked position from the menu info sees the first
        // relation.
        form.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
    }

    /**
     * Ordered by subject and then object so group_concat yields a fixed text to compare against.
     */
    private static final String RELATIONS =
            "SELECT group_concat(SUBIECTUS || ' ' || GENUS || ' ' || OBJECTUS, ', ') FROM (SELECT * FROM COLLIGATIONES_STRATIGRAPHICAE ORDER BY SUBIECTUS, OBJECTUS)";

    @Test
    public void measurementIsAddedAndRemoved() throws Exception {
        Excavation site = site();
        SuFormMain form = site.edit(0);
        fab(form, SuFormMeasurements.class, R.id.fab);
        // Type index 1 and unit index 1 are stored as 'Width' and 'cm', with subclass 'Average'
        // and position 'Overall'; the value is stored as a real, hence 35.0.
        DialogAddMeasurement dialog = site.dialog(form, DialogAddMeasurement.class);
        ((Spinner) dialog.findViewById(R.id.measurementSpinnerType)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.measurementSpinnerUnity)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.measurementSpinnerValue)).setText("35");
        dialog.findViewById(R.id.okButton).performClick();
        // answer passes the dialog's result back to the form; DIMENSIONES_SU is queried only after
        // the form is saved.
        site.answer(form, dialog);
        site.save(form);
        assertEquals("site-1 Width Average Overall cm 35.0", site.query(
                "SELECT ID_US||' '||CLASSIS||' '||SUBCLASSIS||' '||POSITIO||' '||UNITATES||' '||NUMERUS FROM DIMENSIONES_SU"));

        form = site.edit(0);
        // Long-pressing the first measurement asks for confirmation; yes accepts it, and after
        // saving no rows remain.
        Excavation.tab(form, SuFormMeasurements.class).getListView().getChildAt(0).performLongClick();
        Excavation.yes();
        site.save(form);
        assertEquals("0", site.query("SELECT COUNT(*) FROM DIMENSIONES_SU"));
    }

    @Test
    public void compositionTakesTwoMaterialsAndANegativeUnitRefusesIt() throws Exception {
        Excavation site = site("INSERT INTO MATERIAE (ID, GENUS) VALUES ('M-1', 'Clay'), ('M-2', 'Sand')");
        SuFormMain form = site.edit(0);
        fab(form, SuFormComposition.class, R.id.fab);
        DialogAddMaterialRelations dialog = site.dialog(form, DialogAddMaterialRelations.class);
        ListView materials = dialog.findViewById(R.id.materialsList);
        // Both listed materials are ticked and given 70 and 30 percent; the query orders rows by
        // material so M-1 comes first.
        for (int i = 0; i < 2; i++) {
            materials.getChildAt(i).findViewById(R.id.checkBox).performClick();
            ((EditText) materials.getChildAt(i).findViewById(R.id.editTextPercentile)).setText(i == 0 ? "70" : "30");
        }
        dialog.findViewById(R.id.okButton).performClick();
        site.answer(form, dialog);
        site.save(form);
        assertEquals("site-1 M-1 70, site-1 M-2 30", site.query(
                "SELECT group_concat(ID_US||' '||ID_MATERIAE||' '||PORTIO, ', ') FROM (SELECT * FROM COMPOSITIO_SU ORDER BY ID_MATERIAE)"));

        // Row 2 is site-3, the negative unit; pressing its composition button shows a refusal
        // message.
        form = site.edit(2);
        fab(form, SuFormComposition.class, R.id.fab);
        assertEquals("Only a positive SU can have a composition.", Excavation.message());
    }

    @Test
    public void relationsAreStoredWithTheirReverseAndForbiddenOnesRefused() throws Exception {
        Excavation site = site();
        SuFormMain form = site.edit(0);
        // site-1 Is above site-2 is accepted and stored together with site-2 Is below site-1.
        site.answer(form, relate(site, form, "Is above", "site-2"));

        DialogAddStratigraphicRelations dialog = relate(site, form, "Cuts", "site-2");
        // 'Cuts' between two positive units is refused while the dialog stays open, so the type
        // and the other unit can be changed in place; 'Is cut by' with the negative site-3 is then
        // accepted and gets the reverse 'Cuts'.
        assertEquals("Two positive SUs cannot cut or fill each other.", Excavation.message());
        assertFalse(dialog.isFinishing());
        select(dialog.findViewById(R.id.relationsFormType), "Is cut by");
        select(dialog.findViewById(R.id.relationsFormSuObject), "site-3");
        dialog.findViewById(R.id.okButton).performClick();
        site.answer(form, dialog);
        site.save(form);

        // Four rows in all: each accepted relation plus its reverse, and nothing from the refused
        // one.
        assertEquals("site-1 Is above site-2, site-1 Is cut by site-3, site-2 Is below site-1, site-3 Cuts site-1", site.query(RELATIONS));
    }

    /** Opens the relation dialog from the relations tab, picks the type and the other SU, and taps OK. */
    private static DialogAddStratigraphicRelations relate(Excavation site, SuFormMain form, String type, String su) {
        // The dialog is returned without being answered, so a caller can check a refusal before
        // passing the result on.
        fab(form, SuFormStratigraphicRelations.class, R.id.fabRelations);
        DialogAddStratigraphicRelations dialog = site.dialog(form, DialogAddStratigraphicRelations.class);
        select(dialog.findViewById(R.id.relationsFormType), type);
        select(dialog.findViewById(R.id.relationsFormSuObject), su);
        dialog.findViewById(R.id.okButton).performClick();
        return dialog;
    }

    @Test
    public void spanishRelationIsStoredWithItsSpanishReverse() throws Exception {
        LanguageSelection languages = Robolectric.buildActivity(LanguageSelection.class).setup().get();
        ((Spinner) languages.findViewById(R.id.languageSpinner)).setSelection(4);
        // Language index 4 is chosen before the excavation is built; relation names then come in
        // Spanish, and 'Cubre' is stored with the reverse 'Cubierta por'.
        Excavation.idle();
        Excavation site = new Excavation(folder);
        // Type, definition and period values are given in the same language.
        site.su("site-1", "Positiva", "Suelo", "Romano");
        site.su("site-2", "Positiva", "Relleno", "Medieval");
        site.openList();
        SuFormMain form = site.edit(0);
        site.answer(form, relate(site, form, "Cubre", "site-2"));
        site.save(form);
        assertEquals("site-1 Cubre site-2, site-2 Cubierta por site-1", site.query(RELATIONS));
    }

    @Test
    public void relationsTabListsNeighboursShowsInfoAndRemoves() throws Exception {
        Excavation site = site("INSERT INTO COLLIGATIONES_STRATIGRAPHICAE VALUES ('site-1', 'Is above', 'site-2'),"
                + " ('site-2', 'Is below', 'site-1'), ('site-1', 'Is cut by', 'site-3'), ('site-3', 'Cuts', 'site-1')");
        SuFormMain form = site.view(0);
        View tab = Excavation.tab(form, SuFormStratigraphicRelations.class).getView();
        // site-1 Is above site-2 puts site-2 in suFormListAfterTo, and site-1 Is cut by site-3
        // puts site-3 in suFormListBeforeOf.
        assertEquals("site-2", ((ListView) tab.findViewById(R.id.suFormListAfterTo)).getItemAtPosition(0).toString());
        assertEquals("site-3", ((ListView) tab.findViewById(R.id.suFormListBeforeOf)).getItemAtPosition(0).toString());
        ListView relations = tab.findViewById(R.id.relationshipList);
        // Tapping the first relation, the one with site-2, shows that unit's definition and
        // period.
        relations.performItemClick(relations.getChildAt(0), 0, 0);
        assertEquals("Definition: Fill\nPeriod: Medieval", Excavation.message());

        form = site.edit(0);
        // Deleting the first relation removes both it and its reverse; the pair with site-3 stays.
        relationMenu(form, R.id.delete_item);
        site.save(form);
        assertEquals("site-1 Is cut by site-3, site-3 Cuts site-1", site.query(RELATIONS));
    }

    @Test
    public void relatedUnitEditedFromTheRelationsTabIsStoredByItsOwnForm() throws Exception {
        Excavation site = site("INSERT INTO COLLIGATIONES_STRATIGRAPHICAE VALUES ('site-1', 'Is above', 'site-2'), ('site-2', 'Is below', 'site-1')");
        SuFormMain form = site.edit(0);
        // Edit on a relation row starts a separate form for site-2; that form's own OK writes the
        // new definition, and the relation pair with site-1 is left as it was.
        relationMenu(form, R.id.edit_item);
        SuFormMain related = Robolectric.buildActivity(SuFormMain.class, shadowOf(form).getNextStartedActivity()).setup().get();
        Excavation.idle();
        ((EditText) related.findViewById(R.id.subType)).setText("Burnt fill");
        shadowOf(related).clickMenuItem(R.id.action_ok_su);

        assertEquals("Burnt fill", site.query("SELECT DEFINITIO FROM SU WHERE ID = 'site-2'"));
        assertEquals("site-1 Is above site-2, site-2 Is below site-1", site.query(RELATIONS));
    }

    @Test
    public void imageIsLinkedAndOpensItsRecord() throws Exception {
        Excavation site = site("INSERT INTO IMAGINES (ID) VALUES ('IMG-1')");
        SuFormMain form = site.edit(0);
        fab(form, SuFormImages.class, R.id.fab);
        // OK is pressed with no choice made in the test, and IMG-1, the only image, ends up
        // linked.
        DialogAddImagesRelations dialog = site.dialog(form, DialogAddImagesRelations.class);
        dialog.findViewById(R.id.okButton).performClick();
        site.answer(form, dialog);
        site.save(form);
        assertEquals("site-1 IMG-1", site.query("SELECT ID_US||' '||ID_IMAGINIS FROM COLLIGATIONES_SU_IMAGINUM"));

        form = site.view(0);
        ListView images = Excavation.tab(form, SuFormImages.class).getListView();
        // In view mode, tapping the linked image starts ImagesFormMain in 'view' mode for IMG-1.
        images.performItemClick(images.getChildAt(0), 0, 0);
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(ImagesFormMain.class.getName(), opened.getComponent().getClassName());
        assertEquals("view IMG-1", opened.getStringExtra("image_form_mode") + " " + opened.getStringExtra("image_id"));
    }

    @Test
    public void physicalTabReadsCompassAndLevelAndMenuOpensTools() throws Exception {
        SensorManager sensors = sensors();
        Excavation site = site();
        SuFormMain form = site.edit(0);
        View orientation = form.findViewById(R.id.suFormButtonSetOrientation);
        // For the orientation a tap starts reading the sensors and a long press stores the result;
        // with these readings the field reads 'O-E (90.0°)'.
        orientation.performClick();
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, -22f, 0f, -40f);
        Excavation.idle();
        orientation.performLongClick();
        assertEquals("O-E (90.0°)", SuFormTest.text(form, R.id.suFormAutocompleteOrientation));

        View dip = form.findViewById(R.id.suFormButtonSetSlope);
        // For the dip a second tap stores the result; here the magnetic reading arrives before the
        // accelerometer one, the reverse of the orientation case, and the field reads 'O-E 45°'.
        dip.performClick();
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, -22f, -28.3f, -28.3f);
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 6.94f, 6.94f);
        Excavation.idle();
        dip.performClick();
        assertEquals("O-E 45°", SuFormTest.text(form, R.id.suFormAutocompleteDip));

        // The menu opens the compass, the level, and help with the topic 'su_form'.
        shadowOf(form).clickMenuItem(R.id.action_compass);
        assertEquals(CompassActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        shadowOf(form).clickMenuItem(R.id.action_level);
        assertEquals(LevelActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        shadowOf(form).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(form).getNextStartedActivity();
        assertEquals(help_activity.class.getName() + " su_form", help.getComponent().getClassName() + " " + help.getStringExtra("topic"));
    }

    @Test
    public void linkDialogsWithNothingToChooseCloseWithoutAResult() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.openList();
        SuFormMain form = site.edit(0);
        fab(form, SuFormImages.class, R.id.fab);
        DialogAddImagesRelations images = site.dialog(form, DialogAddImagesRelations.class);
        // With no images to choose, OK finishes the dialog with RESULT_CANCELED, so nothing is
        // linked.
        images.findViewById(R.id.okButton).performClick();
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(images).getResultCode());

        // The relation dialog is started directly with the unit and its type as extras; site-1 is
        // the only unit, so there is no other unit to pick and OK again cancels.
        DialogAddStratigraphicRelations relations = Robolectric.buildActivity(DialogAddStratigraphicRelations.class,
                new Intent(site.app, DialogAddStratigraphicRelations.class).putExtra("su", "site-1").putExtra("suType", "Positive")).setup().get();
        select(relations.findViewById(R.id.relationsFormType), "Is above");
        relations.findViewById(R.id.okButton).performClick();
        assertTrue(relations.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(relations).getResultCode());
    }

    /** Opens the unit of the list row for editing, with the controller that pauses and resumes the form. */
    private static ActivityController<SuFormMain> editing(Excavation site, int position) {
        // Opens the row's edit item from the context menu and builds the form from the intent the
        // hub started for a result.
        site.context(position, R.id.edit_item);
        ActivityController<SuFormMain> form = Robolectric.buildActivity(SuFormMain.class,
                shadowOf(site.hub).getNextStartedActivityForResult().intent).setup();
        Excavation.idle();
        return form;
    }

    @Test
    public void valuesStillLoadingWhenTheFormPausesAreLoadedWhenItResumes() throws Exception {
        Excavation site = site("UPDATE SU SET FOSSA = 'T1' WHERE ID = 'site-1'");
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected in tasks instead of running, so the pause and resume below
        // happen while the form's loads are still pending.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<SuFormMain> form = editing(site, 0);
        form.pause().resume();
        while (!tasks.isEmpty()) tasks.remove(0).run();
        // The queued tasks were run in order, including any queued while running; the loaded
        // definition and trench then show and the trench field is enabled.
        Excavation.idle();
        assertEquals("Floor T1", SuFormTest.text(form.get(), R.id.subType) + " " + SuFormTest.text(form.get(), R.id.suFormAutocompleteTrench));
        assertTrue(form.get().findViewById(R.id.suFormAutocompleteTrench).isEnabled());
    }

    @Test
    public void compassAndLevelShareTheSensorsGoOnAfterAPauseAndTakeAnEarlySecondTap() throws Exception {
        SensorManager sensors = sensors();
        ActivityController<SuFormMain> controller = editing(site(), 0);
        SuFormMain form = controller.get();
        View orientation = form.findViewById(R.id.suFormButtonSetOrientation);
        View dip = form.findViewById(R.id.suFormButtonSetSlope);
        // Two quick taps on the dip button with no sensor reading in between store '0°'.
        dip.performClick();
        dip.performClick();
        assertEquals("0°", SuFormTest.text(form, R.id.suFormAutocompleteDip));

        // Both tools are started together, then the form is paused and resumed; readings sent
        // after that must still reach them.
        orientation.performClick();
        dip.performClick();
        controller.pause().resume();
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, -22f, -28.3f, -28.3f);
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 6.94f, 6.94f);
        Excavation.idle();
        // Tapping dip and then orientation stops both, and afterwards no sensor listener stays
        // registered.
        dip.performClick();
        orientation.performClick();
        assertEquals("O-E 45°", SuFormTest.text(form, R.id.suFormAutocompleteDip));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void unitOpensWithAnEmptyCompositionWhenItsTableIsMissing() throws Exception {
        // With COMPOSITIO_SU dropped, the unit still opens in view mode and its composition list
        // is empty.
        SuFormMain form = site("DROP TABLE COMPOSITIO_SU").view(0);
        assertEquals(0, Excavation.tab(form, SuFormComposition.class).getListView().getCount());
    }
}

/*
 * Runs a four-page form for creating, editing or viewing one material record and writes it to the
 * project SQLite database. onCreate takes the mode and id from the starting intent, or every field
 * value from saved state, then builds a ViewPager whose adapter creates the general, physical,
 * measurements and administration fragments and keeps a reference to each one as it is
 * instantiated. The OK menu item runs ValidateMaterial, then ValidateUniqueMaterial, then
 * CreateMaterial, each reading the current input straight from those fragment references.
 * CreateMaterial inserts or updates the MATERIAE row and its DIMENSIONES_MATERIARUM_SU measurement
 * rows, returns a Material in the result intent and finishes. The measurement and Munsell colour
 * dialogs are started for a result, and their replies are routed back into the matching fragment.
 */
package org.eu.archaeologica.ilium.materials;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.measurements.DialogAddMeasurement;
import org.eu.archaeologica.ilium.measurements.MedidaDeMaterial;
import org.eu.archaeologica.ilium.utilities.munsellColorPicker.DialogColorPicker;
import org.eu.archaeologica.ilium.utilities.munsellColorPicker.DialogColorScan;

/**
 * The four fragment fields below start null and are assigned only in
 * AppSectionsPagerAdapter.instantiateItem, so saving state, validating and writing to the database
 * all require the pager to have created all four pages first.
 */
public class MaterialsFormMain extends LocalizationActivity {
    private MaterialsFormAdministration materialsFormAdministrationRegisteredFragment;
    private MaterialsFormGeneral materialsFormGeneralRegisteredFragment ;
    private MaterialsFormPhysical materialsFormPhysicalRegisteredFragment ;
    private MaterialFormMeasurements materialsFormMeasurementsRegisteredFragment;


    /**
     * Page to show on resume: restored from the "index" key, updated by the page listener and by
     * onStop, and applied in onResume.
     */
    private int currentTabIndex;
    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will display the four sections of the form, one at a
     * time.
     */
    ViewPager mViewPager;
    Toolbar toolbar;
    /**
     * Set only when onCreate receives a saved bundle; the adapter then passes the restored values
     * to the general, physical and administration fragments as arguments, and in a fresh start
     * those fragments get no arguments.
     */
    private boolean instanceSaved = false;

    //for saving purposes
    private String materialFilledByAuthor;
    /**
     * This and the field above hold administration values only after a restore, and reach the
     * administration fragment solely through getItem.
     */
    private String materialDate;

    /**
     * Physical values restored from saved state, passed to the physical fragment as arguments.
     */
    private String materialTexture;
    private String materialColour;
    private String materialConsistency;

    /**
     * Null unless restored from saved state; when set, getItem hands it to the measurements
     * fragment. CreateMaterial reads the fragment's own list, not this field.
     */
    private ArrayList<MedidaDeMaterial> arrayOfMeasurements;

    /**
     * Evaluated per instance at construction, so it holds the runtime class's simple name; used as
     * the log tag in CreateMaterial.
     */
    private final String TAG  = getClass().getSimpleName();

    @Override
    public String toString() {
        return super.toString();
    }

    //for which action?
    private String mode = "";

    //getting extra
    private int materialNatureSpinnerPosition = 0;
    /**
     * These defaults of "" are replaced by saved-state values on a restore; only materialId also
     * comes from the intent in a fresh start.
     */
    private  String materialDefinition = "";
    private String materialSubType = "";
    private String materialDescription = "";
    /**
     * From the intent in a fresh start, or from the id field's text at save time after a restore;
     * shown in the title and attached as the material id to each measurement added through
     * onActivityResult.
     */
    private String materialId = "";
    /**
     * Holds the id the form was opened with, taken from the intent or restored from state. In edit
     * mode it selects which measurement rows to delete and which row to update, and it lets an
     * unchanged id pass the uniqueness check.
     */
    private String materialIdModified = "";

    //constants to return results
    public static final int ASK_FOR_MEASUREMENTS = 2;
    /**
     * Both colour dialogs use this same request code, so onActivityResult handles a reply from the
     * picker and from the scanner identically.
     */
    public static final int ASK_FOR_COLOR = 3;

    /**
     * Returns the platform fragment manager, which the pager does not use; the adapter is built
     * with getSupportFragmentManager.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return super.getFragmentManager();
    }

    /**
     * Reads the live values from the four fragments rather than from this activity's fields, so
     * unsaved typing survives recreation; every key written here must match a key read in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("material_form_mode", mode);
        savedInstanceState.putString("materialIdModified", materialIdModified);

        //general props
        savedInstanceState.putInt("spinnerNaturePosition", materialsFormGeneralRegisteredFragment.spinnerNature.getSelectedItemPosition());
        savedInstanceState.putString("material_definition", materialsFormGeneralRegisteredFragment.getEditTextDefinition());
        savedInstanceState.putString("material_subType", materialsFormGeneralRegisteredFragment.getEditTextSubtype());
        savedInstanceState.putString("material_description", materialsFormGeneralRegisteredFragment.getEditTextDescription());
        savedInstanceState.putString("material_id", materialsFormGeneralRegisteredFragment.getEditTextId());

        //Physical props
        savedInstanceState.putString("material_texture", materialsFormPhysicalRegisteredFragment.getEditTextTexture());
        savedInstanceState.putString("material_color", materialsFormPhysicalRegisteredFragment.getEditTextColour());
        savedInstanceState.putString("material_consistency", materialsFormPhysicalRegisteredFragment.getEditTextConsistency());

        //Up and filled by
        savedInstanceState.putString("filledBy", materialsFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
        savedInstanceState.putString("date", materialsFormAdministrationRegisteredFragment.getEditTextDate());

        //METRIC
        savedInstanceState.putParcelableArrayList("measurements", materialsFormMeasurementsRegisteredFragment.getRelationsList());
        // The page shown now, read back into currentTabIndex so onResume can reopen the same tab.
        savedInstanceState.putInt("index", this.mViewPager.getCurrentItem());

    }
    /**
     * Restores the tab after recreation (value from "index") or after a stop (value captured in
     * onStop).
     */
    @Override
    public void onResume() {
        super.onResume();

        //This resumes in the proper tab
        this.mViewPager.setCurrentItem(this.currentTabIndex);
    }

    /**
     * Reads its state before the adapter is created, because getItem reads instanceSaved and the
     * restored fields when the pager first asks for pages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_form_main);

        // A restore takes every form value from the bundle, so the fragments are refilled from
        // what was on screen, not from the intent or the database.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("material_form_mode");
            materialIdModified = savedInstanceState.getString("materialIdModified");
            currentTabIndex = savedInstanceState.getInt("index");

            //GEnerals
            materialNatureSpinnerPosition = savedInstanceState.getInt("spinnerNaturePosition");
            materialDefinition = savedInstanceState.getString("material_definition");
            materialSubType = savedInstanceState.getString("material_subType");
            materialDescription = savedInstanceState.getString("material_description");
            materialId = savedInstanceState.getString("material_id");

            //Physical props
            materialTexture = savedInstanceState.getString("material_texture");
            materialColour = savedInstanceState.getString("material_color");
            materialConsistency = savedInstanceState.getString("material_consistency");

            //Up and filled by
            materialFilledByAuthor = savedInstanceState.getString("filledBy");
            materialDate = savedInstanceState.getString("date");

            //MEtrics
            arrayOfMeasurements = savedInstanceState.getParcelableArrayList("measurements");

            // Must be set before the adapter creates fragments; it switches getItem to pass
            // restored arguments.
            instanceSaved = true;
        } else {
            //Intent that starts the activity
            Intent i = getIntent();

            //Setting mode var;
            mode = i.getStringExtra("material_form_mode");
            // Only the mode and id are read from the intent. materialIdModified gets the same id
            // so that, in edit mode, keeping the id unchanged passes the uniqueness check and the
            // update finds the original row.
            materialId = i.getStringExtra("material_id");
            materialIdModified = i.getStringExtra("material_id");
        }

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        // The toolbar becomes the action bar so the title, the up arrow and the options menu
        // appear in it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //showing back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Handling MODE
        switch (getMode()) {
            // The title is the mode label followed by materialId; a mode outside these three cases
            // leaves the default title.
            case "new":
                getSupportActionBar().setTitle(getResources().getString(R.string.new_material) + " " + materialId);
                break;
            case "edit":
                getSupportActionBar().setTitle(getResources().getString(R.string.Edit_Material) + " " + materialId);
                break;
            case "view":
                getSupportActionBar().setTitle(getResources().getString(R.string.View_Material) + " " + materialId);
                break;
        }

        // Set up the ViewPager, attaching the adapter.
        mViewPager = findViewById(R.id.pager);
        // With four pages, a limit of 4 keeps every page within range of any selected page, so all
        // four fragments stay created and the fragment fields stay usable from whichever tab is
        // open.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Only onPageSelected does work; it keeps currentTabIndex in step with the visible page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                //GEtting current tab index
                currentTabIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tabs take their labels from getPageTitle and switch pages when tapped.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

    }

    //save current page on stop and keep it enabled
    @Override
    protected void onStop() {
        super.onStop();

        // Captures the visible page so that onResume can restore it when the activity returns.
        currentTabIndex = this.mViewPager.getCurrentItem();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forms_main_menu, menu);

        // Hiding OK in view mode leaves the menu with no way to start validation or saving for a
        // read-only record.
        MenuItem mi = menu.findItem(R.id.action_ok_su);

        if (this.getMode().equals("view"))
            mi.setVisible(false);
        else
            mi.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // OK starts the validation chain, which saves and finishes only if both checks pass.
            case R.id.action_ok_su:
                this.ValidateMaterial();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads a string from the private "SessionData" preferences, returning "" when the key is
     * absent.
     */
    public String getSessionData(String key) {
        SharedPreferences settings = getSharedPreferences(SESSION_PREFS, MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Returns the mode read in onCreate, such as "new", "edit" or "view"; the save and uniqueness
     * logic branch on it.
     */
    public String getMode(){
        return mode;
    }

    /**
     * Returns the id taken from the intent or saved state, not the id field's current text.
     */
    public String getIdMaterial(){
        return materialId;
    }

    /**
     * The dialog's reply arrives in onActivityResult under ASK_FOR_MEASUREMENTS.
     */
    public void addMeasurement() {

        //Creates new dialog intent
        Intent i = new Intent(this, DialogAddMeasurement.class);

        //Starts activity for result
        startActivityForResult(i, ASK_FOR_MEASUREMENTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Replies are matched by request code; any result other than RESULT_OK is ignored, so a
        // cancelled dialog changes nothing.
        switch (requestCode) {
            case ASK_FOR_MEASUREMENTS:
                if (resultCode == RESULT_OK) {

                    // These extra keys must match the ones the measurement dialog puts in its
                    // result intent.
                    String measurementType = intent.getStringExtra("measurementType");
                    String measurementRange = intent.getStringExtra("measurementRange");
                    String measurementPosition = intent.getStringExtra("measurementPosition");
                    String measurementUnits = intent.getStringExtra("measurementUnits");
                    // The new entry is added to the measurements fragment under materialId;
                    // CreateMaterial later writes each entry under the id field's text instead.
                    String value = intent.getStringExtra("value");

                    //Adding it to the measurements list
                    materialsFormMeasurementsRegisteredFragment.addRelationToList(materialId, measurementType, measurementRange, measurementPosition, measurementUnits, value);

                }
                break;
            // The "notation" extra from either colour dialog replaces the colour field's text.
            case ASK_FOR_COLOR:
                if (resultCode == RESULT_OK) {
                    //setting the chosen colour notation
                    materialsFormPhysicalRegisteredFragment.editTextColour.setText(intent.getStringExtra("notation"));
                }
        }
    }

    /**
     * Opens the Munsell picker; the chosen notation comes back through ASK_FOR_COLOR.
     */
    public void getMunsellColor() {

        //Creates new dialog intent
        Intent i = new Intent(this, DialogColorPicker.class);

        //Starts activity for result
        startActivityForResult(i, ASK_FOR_COLOR);
    }

    /**
     * Opens the colour scanning dialog; it shares ASK_FOR_COLOR with the picker, so its notation
     * fills the same field.
     */
    public void getCompareMunsellColor() {

        //Creates new dialog intent
        Intent i = new Intent(this, DialogColorScan.class);

        //Starts activity for result
        startActivityForResult(i, ASK_FOR_COLOR);
    }

    /**
     * First validation step: checks only that the id field is non-empty and starts with
     * Globals.dbNameWithoutExtension. For example, if that value were "site", then "site-12"
     * passes, and so does "site12", since the hyphen shown in the message is not checked; "12"
     * fails.
     */
    public void ValidateMaterial() {

        //Material id must not be empty and must start with the database name
        if (materialsFormGeneralRegisteredFragment.getEditTextId().length() > 0 && materialsFormGeneralRegisteredFragment.getEditTextId().startsWith(Globals.dbNameWithoutExtension))
            ValidateUniqueMaterial();
        else {

            // On failure only a dialog is shown; nothing is written, and the form stays open for
            // correction.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.Request_valid_material_id_format) + " '" + Globals.dbNameWithoutExtension + "-'");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Second validation step: saves only when materialAlreadyExists reports no clash for the id
     * field's current text.
     */
    public void ValidateUniqueMaterial() {

        //Checking that this does not exist in db
        if (!materialAlreadyExists(materialsFormGeneralRegisteredFragment.getEditTextId()))
            CreateMaterial();
        else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.The_material) + " " + materialsFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.su_already_exists));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Combines three checks in order: id format on the field text, no existing MATERIAE row for
     * the id passed in (in any mode), and a nature selected. Each failure shows its own dialog and
     * returns false.
     */
    public boolean isValidMaterial(String id) {

        //Material must unique and valid
        if (materialsFormGeneralRegisteredFragment.getEditTextId().length() > 0 && materialsFormGeneralRegisteredFragment.getEditTextId().startsWith(Globals.dbNameWithoutExtension)) {

            //Conecting to our brand new database, creating connection
            DatabaseHelper myDbHelper = new DatabaseHelper(getApplicationContext(), Globals.dbName);
            SQLiteDatabase db = myDbHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM MATERIAE WHERE ID =?", new String[]{id});

            // Any existing row with this id fails, so an edit that keeps its own id would also
            // fail here.
            if (cursor.moveToFirst()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getResources().getString(R.string.Invalid_data));
                builder.setMessage(getResources().getString(R.string.Request_unique_su));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                //closes
                cursor.close();
                db.close();
                return false;
            }
            //closes
            cursor.close();
            // The cursor and connection are closed before the type check, so the later return
            // paths have nothing to close.
            db.close();

            //Material type must be selected
            if ((materialsFormGeneralRegisteredFragment.getSpinnerNaturePosition() == 0)) {
                // Spinner position 0 counts as no type selected.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getResources().getString(R.string.Invalid_data));
                builder.setMessage(getResources().getString(R.string.Request_valid) + " '" + getResources().getString(R.string.Type) + "'");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.Request_valid_su_id_format) + " '" + Globals.dbNameWithoutExtension + "-'");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            return false;
        }

        // Reached only when the format, uniqueness and type checks all pass.
        return true;
    }

    /**
     * In new mode, any row with this id is a clash. In other modes, a row found for the id is
     * accepted when the id equals materialIdModified, the id the form was opened with. Example: an
     * edit opened on "site-5" may keep "site-5", fails if changed to an existing "site-6", and
     * passes if changed to an unused "site-7".
     */
    public boolean materialAlreadyExists(String id) {

        //Conecting to our brand new database, creating connection
        DatabaseHelper myDbHelper = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase db = myDbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM MATERIAE WHERE ID =?", new String[]{id});

        if (this.mode.equals("new")) {
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
            db.close();
            return false;
        } else {
            //moveToNext returns false when there is nothing to read
            if (cursor.moveToNext()) {

                // The matching row is the record being edited, so the id counts as free.
                if (id.equals(materialIdModified)) {
                    //cerramos esto y lo dejamos ir
                    cursor.close();
                    db.close();
                    return false;
                } else {
                    //cerramos esto y retornamos true
                    cursor.close();
                    db.close();
                    return true;
                }
            }
            cursor.close();
            db.close();
            return false;
        }

    }

    /**
     * Writes the form to the database by mode, then always builds the result and finishes. Any
     * exception inside either branch is logged and the connection closed; the Material is still
     * returned. In a mode other than new or edit, nothing is written, but the result is still
     * returned.
     */
    public void CreateMaterial() {

        //Conecting to our brand new database, creating connection
        DatabaseHelper myDbHelper = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase db = myDbHelper.getWritableDatabase();

        //delete every relation where ID === this id
        if (this.mode.equals("edit")) {

            //Deleting all relationships, so we insert all once again
            String deleteRelations = "DELETE FROM DIMENSIONES_MATERIARUM_SU WHERE ID_MATERIAE = ?";
            // Runs before the try block and uses the original id, so every old measurement row is
            // cleared and the loop below can rewrite the current list, including entries the user
            // removed.
            db.execSQL(deleteRelations, new Object[]{String.valueOf(materialIdModified)});

            // ID is set from the form, but the row is looked up by materialIdModified, so an edit
            // can rename the record.
            try {
                //ContentValues for table MATERIAE UPDATING
                ContentValues args = new ContentValues();

                //getting material values
                args.put("ID", materialsFormGeneralRegisteredFragment.getEditTextId());
                args.put("DIES", materialsFormAdministrationRegisteredFragment.getEditTextDate());
                args.put("AUCTOR_SCHEDAE", materialsFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
                args.put("ORIGO", materialsFormGeneralRegisteredFragment.getSpinnerNature());
                args.put("GENUS", materialsFormGeneralRegisteredFragment.getEditTextDefinition());
                args.put("SUBGENUS", materialsFormGeneralRegisteredFragment.getEditTextSubType());
                args.put("DESCRIPTIO", materialsFormGeneralRegisteredFragment.getEditTextDescription());
                args.put("TEXTURA", materialsFormPhysicalRegisteredFragment.getEditTextTexture());
                args.put("COLOR", materialsFormPhysicalRegisteredFragment.getEditTextColour());
                args.put("CONSISTENTIA", materialsFormPhysicalRegisteredFragment.getEditTextConsistency());
                // The provenance column is always written as an empty string by this form.
                args.put("PROVENIENS", "");

                // The row is looked up by materialIdModified, the id the form was opened with, while
                // the ID column is set from the form field, so an edit can change the stored id.
                db.update("MATERIAE", args, "ID=?", new String[]{String.valueOf(this.materialIdModified)});

                //Adding each of the measurements to DB
                for (int i = 0; i < materialsFormMeasurementsRegisteredFragment.arrayOfMeasurements.size(); i++) {

                    // The six values are selected as a single literal row and kept only if no
                    // identical row already exists, so two equal entries in the list produce one
                    // stored row; OR IGNORE also skips a row that breaks a table constraint. The
                    // loop counts arrayOfMeasurements but reads items from the adapter, so the
                    // adapter must hold at least that many items.
                    String insertNewMeasurement = "INSERT OR IGNORE INTO DIMENSIONES_MATERIARUM_SU" +
                            " (ID_MATERIAE, CLASSIS, SUBCLASSIS, POSITIO, UNITATES, NUMERUS) " +
                            "SELECT * FROM (SELECT ?, ?, ?, ?, ?, ?) AS tmp " +
                            "WHERE NOT EXISTS (SELECT * FROM DIMENSIONES_MATERIARUM_SU WHERE ID_MATERIAE = ? AND CLASSIS = ? AND SUBCLASSIS = ? AND POSITIO = ? AND UNITATES = ? AND NUMERUS = ? ) " +
                            "LIMIT 1";

                    //Values are bound as text, once for the new row and once for the duplicate check
                    String measurementMaterialId = String.valueOf(materialsFormGeneralRegisteredFragment.getEditTextId());
                    // Each field is read from the adapter item at the same index the loop is
                    // counting.
                    String tipo = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getTipo());
                    String subtipo = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getSubtipo());
                    String posicion = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getPosicion());
                    String unidades = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getUnidades());
                    String valor = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getValor());

                    // The twelve arguments are the six values twice: first for the new row, then
                    // for the NOT EXISTS check.
                    db.execSQL(insertNewMeasurement, new Object[]{measurementMaterialId, tipo, subtipo, posicion, unidades, valor,
                            measurementMaterialId, tipo, subtipo, posicion, unidades, valor});
                }

                // Shown only if every statement in the try block completed without throwing.
                Toast.makeText(this, getResources().getString(R.string.The_material) + " " + materialsFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.been_modified), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                // The error is logged with its stack trace, and control continues to the result
                // and finish below.
                Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));

            } finally {
                //closing connection
                db.close();
            }
        }

        //for creating new
        if (this.mode.equals("new")) {

            try {

                //ContentValues for table MATERIAE INSERTING
                ContentValues values = new ContentValues();

                //getting material values
                values.put("ID", materialsFormGeneralRegisteredFragment.getEditTextId());
                values.put("DIES", materialsFormAdministrationRegisteredFragment.getEditTextDate());
                values.put("AUCTOR_SCHEDAE", materialsFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
                values.put("ORIGO", materialsFormGeneralRegisteredFragment.getSpinnerNature());
                values.put("GENUS", materialsFormGeneralRegisteredFragment.getEditTextDefinition());
                values.put("SUBGENUS", materialsFormGeneralRegisteredFragment.getEditTextSubType());
                values.put("DESCRIPTIO", materialsFormGeneralRegisteredFragment.getEditTextDescription());
                values.put("TEXTURA", materialsFormPhysicalRegisteredFragment.getEditTextTexture());
                values.put("COLOR", materialsFormPhysicalRegisteredFragment.getEditTextColour());
                values.put("CONSISTENTIA", materialsFormPhysicalRegisteredFragment.getEditTextConsistency());
                values.put("PROVENIENS", "");

                // SQLiteDatabase.insert reports a failed insert by returning -1 rather than
                // throwing, so this path reaches the measurement loop and the toast either way.
                db.insert("MATERIAE", null, values);

                //Adding each of the measurements to DB
                for (int i = 0; i < materialsFormMeasurementsRegisteredFragment.arrayOfMeasurements.size(); i++) {

                    // Same duplicate-skipping insert as in edit mode; the rows are tied to the id
                    // field's text.
                    String insertNewMeasurement = "INSERT OR IGNORE INTO DIMENSIONES_MATERIARUM_SU" +
                            " (ID_MATERIAE, CLASSIS, SUBCLASSIS, POSITIO, UNITATES, NUMERUS) " +
                            "SELECT * FROM (SELECT ?, ?, ?, ?, ?, ?) AS tmp " +
                            "WHERE NOT EXISTS (SELECT * FROM DIMENSIONES_MATERIARUM_SU WHERE ID_MATERIAE = ? AND CLASSIS = ? AND SUBCLASSIS = ? AND POSITIO = ? AND UNITATES = ? AND NUMERUS = ? ) " +
                            "LIMIT 1";

                    //Values are bound as text, once for the new row and once for the duplicate check
                    String measurementMaterialId = String.valueOf(materialsFormGeneralRegisteredFragment.getEditTextId());
                    String tipo = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getTipo());
                    String subtipo = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getSubtipo());
                    String posicion = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getPosicion());
                    String unidades = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getUnidades());
                    String valor = String.valueOf(materialsFormMeasurementsRegisteredFragment.adapter.getItem(i).getValor());

                    db.execSQL(insertNewMeasurement, new Object[]{measurementMaterialId, tipo, subtipo, posicion, unidades, valor,
                            measurementMaterialId, tipo, subtipo, posicion, unidades, valor});
                }

                // Confirms the insert by naming the id that was typed.
                Toast.makeText(this, getResources().getString(R.string.The_material) + " " + materialsFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.been_inserted), Toast.LENGTH_LONG).show();

            } catch (Exception e) {

                Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));


            } finally {
                //closing connection
                db.close();
            }
        }

        //Returning the material POJO to the caller
        Material materialIntentPojo = new Material(materialsFormGeneralRegisteredFragment.getEditTextId(), materialsFormAdministrationRegisteredFragment.getEditTextDate(), materialsFormAdministrationRegisteredFragment.getEditTextFilledByAuthor(), materialsFormGeneralRegisteredFragment.getSpinnerNature(), materialsFormGeneralRegisteredFragment.getEditTextDefinition(), materialsFormGeneralRegisteredFragment.getEditTextSubType(), materialsFormPhysicalRegisteredFragment.getEditTextColour(), "", materialsFormPhysicalRegisteredFragment.getEditTextConsistency(), materialsFormPhysicalRegisteredFragment.getEditTextTexture(), materialsFormGeneralRegisteredFragment.getEditTextDescription());

        // The Material is put under "MATERIAL_NUEVO" with RESULT_FIRST_USER rather than RESULT_OK,
        // so the caller must test for that code. The constructor receives the colour, then an
        // empty string, then consistency and texture.
        Intent data = new Intent();

        //Adding material object to intent
        data.putExtra("MATERIAL_NUEVO", materialIntentPojo);

        // Activity finished, return the data
        setResult(RESULT_FIRST_USER, data);

        //Finishing this
        finish();

    }

    /**
     * Returns the restored measurement list, or null when the activity did not start from saved
     * state.
     */
    public ArrayList<MedidaDeMaterial> getArrayOfMeasurements() {
        return arrayOfMeasurements;
    }

    /**
     * Name of the preferences file read by getSessionData.
     */
    public static final String SESSION_PREFS = "SessionData";

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections of the form.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Uses the support fragment manager passed from onCreate, the same one that holds the
         * fragments across recreation.
         */
        public AppSectionsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position. After
         * recreation, the manager reattaches the old fragments, so these arguments affect only
         * newly built ones.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    Fragment fragment0 = new MaterialsFormGeneral();
                    Bundle args0 = new Bundle();
                    // Arguments are set only after a restore; in a fresh start the fragment gets
                    // none.
                    if (instanceSaved) {
                        //general props
                        args0.putInt("spinnerNaturePosition", materialNatureSpinnerPosition);
                        args0.putString("material_definition", materialDefinition);
                        args0.putString("material_subType", materialSubType);
                        args0.putString("material_description", materialDescription);
                        args0.putString("material_id", materialId);
                        fragment0.setArguments(args0);
                    }
                    return fragment0;
                case 1:
                    Fragment fragment1 = new MaterialsFormPhysical();
                    Bundle args1 = new Bundle();
                    if (instanceSaved) {
                        //Physical props
                        args1.putString("material_texture", materialTexture);
                        args1.putString("material_color", materialColour);
                        args1.putString("material_consistency", materialConsistency);
                        fragment1.setArguments(args1);
                    }
                    return fragment1;
                case 2:
                    Fragment fragment2 = new MaterialFormMeasurements();
                    Bundle args2 = new Bundle();
                    // Depends on a non-null restored list rather than instanceSaved, so a restore
                    // without a saved list gives the fragment no arguments.
                    if (getArrayOfMeasurements() != null) {
                        args2.putParcelableArrayList("measurements", getArrayOfMeasurements());
                        fragment2.setArguments(args2);
                    }
                    return fragment2;
                case 3:
                    Fragment fragment3 = new MaterialsFormAdministration();
                    Bundle args3 = new Bundle();
                    if (instanceSaved) {
                        //Up and filled by
                        args3.putString("filledBy", materialFilledByAuthor);
                        args3.putString("date", materialDate);
                        fragment3.setArguments(args3);
                    }
                    return fragment3;
                // Never reached in practice, since getCount limits positions to 0 through 3.
                default:
                    Fragment fragment = new DummySectionFragment();
                    Bundle args = new Bundle();
                    args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i + 1);
                    fragment.setArguments(args);
                    return fragment;
            }
        }

        /**
         * super returns either a fragment just built by getItem or one reattached by the manager,
         * so capturing the references here covers both cases. Each cast assumes the same position
         * order as getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position
            switch (position) {
                case 0:
                    materialsFormGeneralRegisteredFragment = (MaterialsFormGeneral) fragment;
                    break;
                case 1:
                    materialsFormPhysicalRegisteredFragment = (MaterialsFormPhysical) fragment;
                    break;
                case 2:
                    materialsFormMeasurementsRegisteredFragment = (MaterialFormMeasurements) fragment;
                    break;
                case 3:
                    materialsFormAdministrationRegisteredFragment = (MaterialsFormAdministration) fragment;
                    break;
            }
            return fragment;
        }

        /**
         * Tab labels in the same order as getItem's pages; other positions fall back to a numbered
         * label.
         */
        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.general);
                case 1:
                    return getResources().getString(R.string.analytical_data);
                case 2:
                    return getResources().getString(R.string.Analytical_II_Measurements);
                case 3:
                    return getResources().getString(R.string.administrative_data);
            }
            return "Section " + (position + 1);
        }

        @Override
        public int getCount() {
            // Must match the four cases in getItem and instantiateItem; the offscreen limit in
            // onCreate is sized to keep all of them alive.
            return 4;
        }
    }

    /**
     * A dummy fragment representing a section of the app, but that simply displays dummy text.
     */
    public static class DummySectionFragment extends Fragment {

        /**
         * Argument key for the one-based section number set by getItem's default case.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Reads ARG_SECTION_NUMBER from its arguments, which the default case in getItem always
         * sets, and shows it in the dummy text.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_section_dummy, container, false);
            Bundle args = getArguments();
            ((TextView) rootView.findViewById(android.R.id.text1)).setText(
                    getString(R.string.dummy_section_text, args.getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }


}

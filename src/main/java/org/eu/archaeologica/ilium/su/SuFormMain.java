/*
 * Runs the entry form for one SU record as a nine-tab pager and then validates the record and
 * either stores it or hands it back to the caller. The launching intent supplies a mode ("new",
 * "edit" or "view") and an SU id, and images for that id are loaded before the tabs exist. On
 * rotation every tab's widget values are copied into the saved Bundle, read back into the
 * activity's fields, and handed to each newly built tab as fragment arguments. The ok menu item
 * starts a chain of checks: type, then id format, then id uniqueness. The chain ends in a database
 * write or a result intent. Helper dialogs return through onActivityResult, which routes each
 * result to the tab it belongs to by request code.
 */
package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.app.FragmentManager;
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
import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.images.DAOdb;
import org.eu.archaeologica.ilium.images.Image;
import org.eu.archaeologica.ilium.materials.DialogAddMaterialRelations;
import org.eu.archaeologica.ilium.measurements.DialogAddMeasurement;
import org.eu.archaeologica.ilium.measurements.MedidaDeUe;
import org.eu.archaeologica.ilium.relationships.RelacionConMaterial;
import org.eu.archaeologica.ilium.relationships.StratigraphicRelationship;
import org.eu.archaeologica.ilium.utilities.DialogCreator;
import org.eu.archaeologica.ilium.utilities.compass.CompassActivity;
import org.eu.archaeologica.ilium.utilities.help_activity;
import org.eu.archaeologica.ilium.utilities.level.LevelActivity;
import org.eu.archaeologica.ilium.utilities.munsellColorPicker.DialogColorPicker;
import org.eu.archaeologica.ilium.utilities.munsellColorPicker.DialogColorScan;

/**
 * Acts as its own VariableChangeListener, so onVariableChanged can re-apply the field enable rules
 * to every tab that has reported itself loaded.
 */
public class SuFormMain extends LocalizationActivity implements VariableChangeListener {
    /**
     * Name of the private preferences file read by getSessionData. It is separate from PREFS_NAME,
     * which holds the database location.
     */
    public static final String SESSION_PREFS = "SessionData";

    /**
     * Static, so setMaxFields changes the value for every instance of this form. The initial 29
     * equals the sum of the five per-tab maxima declared further down: 8 + 4 + 8 + 6 + 3.
     */
    private static int MAX_FIELDS = 29;
    /**
     * Filled in onCreate from the saved Bundle and again in every onStart from PREFS_NAME. Because
     * onStart runs after onCreate, the preference values replace the restored ones.
     */
    String dbName;
    String dbFullPath = "";
    SharedPreferences settings;
    /**
     * Preferences file holding the keys "db", "dbFullPath" and "dbDir", which onStart copies into
     * Globals.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";
    /**
     * Compared against the literals "new", "edit" and "view". It must be non-null, because
     * setUpFragmentsData switches on it and the menu and enable methods call equals on it.
     */
    private String mode = ""; //Current form mode (new SU, edit SU or just viewing SU)
    /**
     * setEnableEnterButton stores this flag and then calls invalidateOptionsMenu, which makes the
     * framework call onCreateOptionsMenu again.
     */
    private boolean enableEnterButton = false;

    /**
     * Image DAO, created anew before each image lookup. It is closed right after use, and onStop
     * closes it as well if one is still referenced.
     */
    private DAOdb daOdb;

    /**
     * These timing values are only stored and returned through their getters and setters. The one
     * computed value is the total, which is built from the five per-tab times.
     */
    private long executionStartTime;
    private long executionEndTime;
    private long timeOfExecutionGeneral;
    private long timeOfExecutionLocalization;
    private long timeOfExecutionPhysical;
    private long timeOfExecutionChrono;
    private long timeOfExecutionAdministration;
    private long timeOfExecutionTotal;
    private long timeOfExecutionAsyncronous;


    //General
    private String suId = "";
    /**
     * suIdModified keeps the id the SU had when the form opened. Edit-mode uniqueness checks and
     * the database write use it to find the original row, even after the user changes the id
     * field. The other General fields below only carry restored Bundle values into the General
     * tab's arguments.
     */
    private String suIdModified = "";
    private String suDefinition = "";
    private String suSubType;
    private int suTypeSpinnerPosition=0;
    private int suSpinnerGenesisPosition;
    private String suConservation;
    private String suDistinctionCriterion;
    private int suSpinnerAnthropicPosition = 0;
    private String suInterpretation = "";
    private String suObservations = "";

    //Localization
    private String suTrench = "";
    /**
     * Restored localization values. They reach the Localization tab only when instanceSaved is
     * true.
     */
    private String suArea = "";
    private String suSector = "";


    //Physical
    private String suDip;
    /**
     * Restored physical values, passed to the Physical tab under the same keys they were saved
     * with, for example "CLIVUS" for dip and "ARS" for technique.
     */
    private String suOrientation;
    private String suTexture;
    private String suColour;
    private String suConsistency;
    private String suPlan;
    private String suSection;
    private String suTechnique;


    //Analytical Data I
    private ArrayList<MedidaDeUe> arrayOfMeasurements;

    //Analytical Data II
    ArrayList<RelacionConMaterial> arrayOfMaterialRelations;
    /**
     * Created fresh for each composition result before IsCompositionDuplicate runs, because that
     * method appends to it without checking for null.
     */
    ArrayList<String> arrayOfMaterialsDuplicates; //Used to store the material types that are already loaded on relation with SU, in order to show an Alert with all duplicates at once

    //Chronology
    private String suChrono;
    /**
     * Spinner position saved as an int rather than the displayed text, so restoring it depends on
     * the spinner keeping the same item order.
     */
    private int suSpinnerPeriodPosition;
    private String suTPQ;
    private String suTAQ;
    private String suDatationCriterion;
    private String suReliabilityIndex;

    //Stratigraphic Relations
    private ArrayList<StratigraphicRelationship> arrayOfStratigraphicRelations;
    /**
     * Only ever incremented by addToPopulatedFields; nothing in this class resets it during the
     * activity's life.
     */
    private int populatedFields = 0;


    //Administration
    private int suAffectedSpinnerPosition;
    /**
     * Restored administration values for the Administration tab: spinner position, author and
     * date.
     */
    private String suFilledByAuthor;
    private String suDate;

    //Fragments
    private SuFormGeneral suFormGeneralRegisteredFragment;
    /**
     * These tab references are assigned in AppSectionsPagerAdapter.instantiateItem and stay null
     * until the pager creates each position. Most methods here dereference them without a null
     * check, so they assume all nine tabs exist.
     */
    private SuFormLocalization suFormLocalizationRegisteredFragment;
    private SuFormPhysical suFormPhysicalRegisteredFragment;
    private SuFormMeasurements suFormMeasurementsRegisteredFragment;
    private SuFormChronology suFormChronologyRegisteredFragment;
    private SuFormAdministration suFormAdministrationRegisteredFragment;
    private SuFormStratigraphicRelations suFormStratigraphicRelationsRegisteredFragment;
    private SuFormImages suFormImagesRegisteredFragment;
    private SuFormComposition suFormCompositionRegisteredFragment;


    /**
     * Set to true only when onCreate restores from a Bundle. getItem reads it to decide whether
     * the General, Localization, Physical, Chronology and Administration tabs receive restored
     * arguments.
     */
    private boolean instanceSaved=false;
    private VariableChangeListener variableChangeListener;
    /**
     * Log tag built from the runtime class name, used by the "iliumcontrol" debug messages.
     */
    private final String TAG = getClass().getSimpleName();


    public static int getMaxFields() {
        return MAX_FIELDS;
    }

    public static void setMaxFields(int maxFields) {
        MAX_FIELDS = maxFields;
    }


    /**
     * Returns the string stored under the given key in SESSION_PREFS, or "" when that key has
     * never been written.
     */
    public String getSessionData(String action){
        SharedPreferences sharedPreferences = getSharedPreferences(SESSION_PREFS, MODE_PRIVATE);
        return sharedPreferences.getString(action, "");
    }



    @Override
    public String toString() {
        return super.toString();
    }
    @Override
    public FragmentManager getFragmentManager(){
        return super.getFragmentManager();
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //Save the current state of the activity
        super.onSaveInstanceState(savedInstanceState);



        savedInstanceState.putString("db", dbName);
        savedInstanceState.putString("dbFullPath",dbFullPath);
        savedInstanceState.putString("mode", mode);
        savedInstanceState.putString("suIdModified",suIdModified);

        //General
        savedInstanceState.putString("definition",suFormGeneralRegisteredFragment.getEditTextDefinition());
        // Everything is read straight from the live tab widgets, so every tab fragment must
        // already be instantiated when the state is saved. Each key here must match the key
        // onCreate reads and the key getItem puts into the tab arguments.
        savedInstanceState.putInt("spinnerTypePosition", suFormGeneralRegisteredFragment.spinnerType.getSelectedItemPosition());
        savedInstanceState.putString("SUBGENUS",suFormGeneralRegisteredFragment.getEditTextSubType());
        savedInstanceState.putInt("GENESIS",suFormGeneralRegisteredFragment.spinnerGenesis.getSelectedItemPosition());
        savedInstanceState.putString("CONSERVATIO",suFormGeneralRegisteredFragment.getEditTextConservation());
        savedInstanceState.putString("AGNITIONIS_PROBATIO",suFormGeneralRegisteredFragment.getEditTextDistinctionCriterion());
        savedInstanceState.putString("interpretation",suFormGeneralRegisteredFragment.getEditTextInterpretation());
        savedInstanceState.putString("observations", suFormGeneralRegisteredFragment.getEditTextObservations());
        savedInstanceState.putString("id",suFormGeneralRegisteredFragment.getEditTextId());

        //Localization
        savedInstanceState.putString("trench",suFormLocalizationRegisteredFragment.getEditTextTrench());
        // Localization values, restored under the same three keys in onCreate and passed under
        // them to the Localization tab.
        savedInstanceState.putString("area",suFormLocalizationRegisteredFragment.getEditTextArea());
        savedInstanceState.putString("sector",suFormLocalizationRegisteredFragment.getEditTextSector());

        //Physical
        savedInstanceState.putString("CLIVUS",suFormPhysicalRegisteredFragment.getEditTextDip());
        // Physical values use the same keys as the Physical tab arguments, so getItem can pass the
        // restored strings through unchanged.
        savedInstanceState.putString("DIRECTIO",suFormPhysicalRegisteredFragment.getEditTextOrientation());
        savedInstanceState.putString("ARS",suFormPhysicalRegisteredFragment.getEditTextTechnic());
        savedInstanceState.putString("texture",suFormPhysicalRegisteredFragment.getEditTextTexture());
        savedInstanceState.putString("color",suFormPhysicalRegisteredFragment.getEditTextColour());
        savedInstanceState.putString("consistency",suFormPhysicalRegisteredFragment.getEditTextConsistency());
        savedInstanceState.putString("plan",suFormPhysicalRegisteredFragment.getEditTextPlan());
        savedInstanceState.putString("section",suFormPhysicalRegisteredFragment.getEditTextSection());

        //Analytical I

        savedInstanceState.putParcelableArrayList("measurements",suFormMeasurementsRegisteredFragment.getRelationsList());

        //Analytical II
        savedInstanceState.putParcelableArrayList("composition",suFormCompositionRegisteredFragment.getRelationsList());

        //Chronology
        savedInstanceState.putInt("spinnerPeriodPosition",suFormChronologyRegisteredFragment.spinnerPeriod.getSelectedItemPosition());
        // Chronology saves the period spinner as a position and the other five values as text.
        savedInstanceState.putString("chrono",suFormChronologyRegisteredFragment.getEditTextChronology());
        savedInstanceState.putString("tpq",suFormChronologyRegisteredFragment.getEditTextTPQ());
        savedInstanceState.putString("taq",suFormChronologyRegisteredFragment.getEditTextTAQ());
        savedInstanceState.putString("criterion",suFormChronologyRegisteredFragment.getEditTextDatationCriterion());
        savedInstanceState.putString("reliability",suFormChronologyRegisteredFragment.getEditTextReliabilityIndex());

        //StratigraphicRelations
        savedInstanceState.putParcelableArrayList("relations",suFormStratigraphicRelationsRegisteredFragment.getRelationsList());

        //Images
        savedInstanceState.putParcelableArrayList("images",suFormImagesRegisteredFragment.getImages());

        //Administration
        savedInstanceState.putInt("spinnerAffectedPosition",suFormAdministrationRegisteredFragment.spinnerAffected.getSelectedItemPosition());
        // Administration saves the affected spinner position plus the author and date text. The
        // current pager page is saved next under "index".
        savedInstanceState.putString("filledBy",suFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
        savedInstanceState.putString("date",suFormAdministrationRegisteredFragment.getEditTextDate());


        //Current tab
        savedInstanceState.putInt("index", mViewPager.getCurrentItem());

    }

    /**
     * Re-selects the last known tab, because the pager can otherwise come back showing its default
     * page. currentTabIndex is kept current by onPageSelected, onStop and the Bundle restore.
     */
    @Override
    public void onResume() {
        super.onResume();

        mViewPager.setCurrentItem(getCurrentTabIndex());
    }

    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;
    Toolbar toolbar;
    /**
     * Each flag records whether a tab has reported itself loaded. onVariableChanged applies enable
     * rules only to tabs whose flag is true.
     */
    private boolean generalTabFieldsLoaded=false;
    private boolean localizationTabFieldsLoaded=false;
    private boolean physicalTabFieldsLoaded=false;
    private boolean chronologyTabFieldsLoaded=false;
    private boolean administrationTabFieldsLoaded=false;
    private int currentTabIndex;

    public void setVariableChangeListener(VariableChangeListener variableChangeListener) {
        this.variableChangeListener = variableChangeListener;
    }

    /**
     * Setters for the per-tab loaded flags. They only store the value; the enable rules run later,
     * in onVariableChanged.
     */
    public void SetGeneralTabFieldsLoaded(boolean generalTabFieldsLoaded) {
        this.generalTabFieldsLoaded = generalTabFieldsLoaded;
    }

    public void SetLocalizationTabFieldsLoaded(boolean localizationTabFieldsLoaded) {
        this.localizationTabFieldsLoaded = localizationTabFieldsLoaded;
    }

    public void SetPhysicalTabFieldsLoaded(boolean physicalTabFieldsLoaded) {
        this.physicalTabFieldsLoaded = physicalTabFieldsLoaded;
    }

    public void SetChronologyTabFieldsLoaded(boolean chronologyTabFieldsLoaded) {
        this.chronologyTabFieldsLoaded = chronologyTabFieldsLoaded;
    }

    public void SetAdministrationTabFieldsLoaded(boolean administrationTabFieldsLoaded) {
        this.administrationTabFieldsLoaded = administrationTabFieldsLoaded;
    }

    /**
     * Builds the form on one of two paths. The first restores every field from a saved Bundle and
     * sets instanceSaved. The second reads mode and id from the launching intent and preloads
     * images. Either path then wires the pager, toolbar and tabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_main);

        if(savedInstanceState != null){
            //If is orientation change, we load stored data
            mode = savedInstanceState.getString("mode");
            // Restore path: the original id and the database location come back first, so Globals
            // point at the same database before any tab is built.
            suIdModified = savedInstanceState.getString("suIdModified");
            dbName = savedInstanceState.getString("db");
            dbFullPath = savedInstanceState.getString("dbFullPath");
            // Globals are shared statically with the rest of the app, so these assignments affect
            // every later database helper call that uses Globals.dbName.
            Globals.dbPath = dbFullPath;
            Globals.dbName = dbName;
            //dbNameWithoutExtension trims the filename extension, to get the name of the database as user sees it
            Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

            // getInt returns 0 when the key is missing, so a Bundle without "index" reopens the
            // first tab.
            currentTabIndex = savedInstanceState.getInt("index");

            //General
            suDefinition = savedInstanceState.getString("definition");
            // Spinner positions come back as ints. A missing key yields 0, which for the type
            // spinner is the "no type" position that DisableAllFields and ValidarTipo treat
            // specially.
            suTypeSpinnerPosition = savedInstanceState.getInt("spinnerTypePosition");
            suSubType = savedInstanceState.getString("SUBGENUS");
            suSpinnerGenesisPosition = savedInstanceState.getInt("GENESIS");
            suConservation = savedInstanceState.getString("CONSERVATIO");
            suDistinctionCriterion = savedInstanceState.getString("AGNITIONIS_PROBATIO");

            // Read with getInt, so the position is 0 whenever the Bundle does not contain
            // "spinnerAnthropicPosition".
            suSpinnerAnthropicPosition = savedInstanceState.getInt("spinnerAnthropicPosition");
            suInterpretation= savedInstanceState.getString("interpretation");
            suObservations = savedInstanceState.getString("observations");
            suId = savedInstanceState.getString("id");

            //Localization
            suTrench = savedInstanceState.getString("trench");
            suArea = savedInstanceState.getString("area");
            suSector = savedInstanceState.getString("sector");

            //Physical
            suDip = savedInstanceState.getString("CLIVUS");
            suOrientation = savedInstanceState.getString("DIRECTIO");
            suTechnique = savedInstanceState.getString("ARS");
            suTexture = savedInstanceState.getString("texture");
            suColour= savedInstanceState.getString("color");
            suConsistency = savedInstanceState.getString("consistency");
            suPlan = savedInstanceState.getString("plan");
            suSection = savedInstanceState.getString("section");

            //Analytical I
            arrayOfMeasurements = savedInstanceState.getParcelableArrayList("measurements");


            //Analytical II
            arrayOfMaterialRelations= savedInstanceState.getParcelableArrayList("composition");

            //Chronology
            suChrono = savedInstanceState.getString("chrono");
            // Chronology values are restored here. The lists that follow may come back null if
            // their keys are absent, and getItem checks each list for null before passing it.
            suSpinnerPeriodPosition=savedInstanceState.getInt("spinnerPeriodPosition");
            suTPQ = savedInstanceState.getString("tpq");
            suTAQ = savedInstanceState.getString("taq");
            suDatationCriterion = savedInstanceState.getString("criterion");
            suReliabilityIndex = savedInstanceState.getString("reliability");

            //StratigraphicRelations
            arrayOfStratigraphicRelations= savedInstanceState.getParcelableArrayList("relations");

            //Images
            arrayOfImages= savedInstanceState.getParcelableArrayList("images");

            //Administration
            suAffectedSpinnerPosition =savedInstanceState.getInt("spinnerAffectedPosition");
            // Administration values restored into fields. getItem reads them only while
            // instanceSaved is true.
            suFilledByAuthor = savedInstanceState.getString("filledBy");
            suDate = savedInstanceState.getString("date");


            // From here on getItem builds tab arguments from the restored fields instead of
            // leaving the tabs without arguments.
            instanceSaved=true;
        }else{
            //If is not orientation change, we load passed data from last activity
            Intent intent=getIntent();
            // Fresh-start path: the same intent extra "suId" initialises both suId and
            // suIdModified. Both hold the original id until the user edits the id field.
            mode = intent.getStringExtra("mode");
            suId = intent.getStringExtra("suId");
            suIdModified = intent.getStringExtra("suId");

            // Loads the image list for edit or view mode before the adapter is created, so the
            // Images tab receives it as an argument when getItem builds it.
            setUpFragmentsData();
        }


        // The adapter uses the support fragment manager, so tab fragments are restored by that
        // manager on recreation.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        // Set up the action bar.
        setSupportActionBar(toolbar=findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        // With nine pages and an offscreen limit of nine, the pager keeps every tab alive. The
        // stored fragment references and their widgets therefore stay valid while the user moves
        // between tabs.
        mViewPager.setOffscreenPageLimit(9);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Only onPageSelected does any work: it records the page index and logs the load state of
        // several tabs.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int currentPosition, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int currentPosition) {

                // Stores the page so that onResume and the saved state can return to it.
                currentTabIndex = currentPosition;
                //Cases fall through, so each tab also checks the state of the following form tabs
                switch (currentTabIndex){
                    // Positions 3, 4, 7 and 8 have no label, so selecting the measurements,
                    // composition, relations or images tab only updates currentTabIndex. Selecting
                    // position 0 logs for General and then falls into the checks that follow.
                    case 0:
                        if(suFormGeneralRegisteredFragment.fieldsLoaded) {
                            Log.d(TAG, "iliumcontrol suFormGeneralRegisteredFragment.fieldsLoaded");
                        }

                    case 1:


                        if(suFormLocalizationRegisteredFragment!=null){
                            if(suFormLocalizationRegisteredFragment.fieldsLoaded) {
                                Log.d(TAG, "iliumcontrol suFormLocalizationRegisteredFragment.fieldsLoaded");
                            }else{
                                Log.d(TAG, "iliumcontrol NOT YET suFormLocalizationRegisteredFragment.fieldsLoaded");
                            }
                        }else{
                            Log.d(TAG, "iliumcontrol suFormLocalizationRegisteredFragment is null");
                        }

                    case 2:
                        if(suFormLocalizationRegisteredFragment!=null){
                            boolean fieldsLoaded = suFormPhysicalRegisteredFragment.fieldsLoaded;
                        }else{
                            Log.d(TAG, "iliumcontrol suFormPhysicalRegisteredFragment is null");
                        }

                    case 5:
                        if(suFormChronologyRegisteredFragment!=null){
                            boolean fieldsLoaded = suFormChronologyRegisteredFragment.fieldsLoaded;
                        }else{
                            Log.d(TAG, "iliumcontrol suFormChronologyRegisteredFragment is null");
                        }

                    case 6:
                        if(suFormAdministrationRegisteredFragment!=null){
                            boolean fieldsLoaded = suFormAdministrationRegisteredFragment.fieldsLoaded;
                        }else{
                            Log.d(TAG, "iliumcontrol suFormAdministrationRegisteredFragment is null");
                        }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



        // Tab labels come from AppSectionsPagerAdapter.getPageTitle once the layout is linked to
        // the pager.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);


        setVariableChangeListener(variableChangeListener);



    }


    /**
     * Applies the type rules to the Administration tab in "new" or "edit" mode only, so view mode
     * keeps whatever state the tab set. Position 0 disables the fields, 1 applies the positive set
     * and 2 the negative set; any other position changes nothing.
     */
    public void EnableAdministrationFieldsWhenLoaded() {

        // getMode returns the field directly, so this equals call requires the mode extra to have
        // been supplied.
        if (getMode().equals("edit") || getMode().equals("new")) {
            if (getSpinnerTypePosition() == 0) {
                suFormAdministrationRegisteredFragment.DisableAllFieldsForView();
                setEnabledFieldsMode(0);
            } else if (getSpinnerTypePosition() == 1) {
                suFormAdministrationRegisteredFragment.EnablePositiveFields();
                setEnabledFieldsMode(1);
            } else if (getSpinnerTypePosition() == 2) {
                setEnabledFieldsMode(2);
                suFormAdministrationRegisteredFragment.EnableNegativeFields();

            }
        }


    }

    /**
     * Same mode and type rule as for Administration, applied to the Chronology tab. It also
     * records the chosen rule through setEnabledFieldsMode.
     */
    public void EnableChronologyFieldsWhenLoaded() {
        if (getMode().equals("edit") || getMode().equals("new")) {
            if (getSpinnerTypePosition() == 0) {
                suFormChronologyRegisteredFragment.DisableAllFieldsForView();
                setEnabledFieldsMode(0);
            } else if (getSpinnerTypePosition() == 1) {
                suFormChronologyRegisteredFragment.EnablePositiveFields();
                setEnabledFieldsMode(1);
            } else if (getSpinnerTypePosition() == 2) {
                setEnabledFieldsMode(2);
                suFormChronologyRegisteredFragment.EnableNegativeFields();

            }
        }

    }

    /**
     * Localization differs from the other tabs: positions 1 and 2 both call EnableAllFields, so
     * positive and negative types edit the same localization fields.
     */
    public void EnableLocalizationFieldsWhenLoaded() {
        if (getMode().equals("edit") || getMode().equals("new")) {
            if (getSpinnerTypePosition() == 0) {
                suFormLocalizationRegisteredFragment.DisableAllFieldsForView();
                setEnabledFieldsMode(0);
            } else if (getSpinnerTypePosition() == 1) {
                suFormLocalizationRegisteredFragment.EnableAllFields();
                setEnabledFieldsMode(1);
            } else if (getSpinnerTypePosition() == 2) {
                setEnabledFieldsMode(2);
                suFormLocalizationRegisteredFragment.EnableAllFields();
            }
        }
    }

    /**
     * For type position 0 the General tab calls DisableAllFields, not DisableAllFieldsForView like
     * the other tabs, so the General tab keeps its own rule for what stays usable before a type is
     * chosen.
     */
    public void EnableGeneralFieldsAfterLoaded(){


        if (getMode().equals("edit") || getMode().equals("new")) {
            if (getSpinnerTypePosition() == 0) {
                suFormGeneralRegisteredFragment.DisableAllFields();
                setEnabledFieldsMode(0);
            } else if (getSpinnerTypePosition() == 1) {
                suFormGeneralRegisteredFragment.EnablePositiveFields();
                setEnabledFieldsMode(1);
            } else if (getSpinnerTypePosition() == 2) {
                setEnabledFieldsMode(2);
                suFormGeneralRegisteredFragment.EnableNegativeFields();
            }
        }
    }

    /**
     * Physical tab version of the type rule: disable for position 0, the positive set for 1, the
     * negative set for 2. This applies only in "new" or "edit" mode.
     */
    public void EnablePhysicalFieldsWhenLoaded(){
        if (getMode().equals("edit") || getMode().equals("new")) {
            if (getSpinnerTypePosition() == 0) {
                suFormPhysicalRegisteredFragment.DisableAllFieldsForView();
                setEnabledFieldsMode(0);
            } else if (getSpinnerTypePosition() == 1) {
                suFormPhysicalRegisteredFragment.EnablePositiveFields();
                setEnabledFieldsMode(1);
            } else if (getSpinnerTypePosition() == 2) {
                setEnabledFieldsMode(2);
                suFormPhysicalRegisteredFragment.EnableNegativeFields();

            }
        }
    }

    //Used to manipulate images from the suFormImages class
    private ArrayList<Image> arrayOfImages= new ArrayList<>();


    /**
     * Appends every image related to the given id to the existing arrayOfImages instead of
     * replacing it, so calling it twice would list each image twice. The DAO is left open here for
     * onStop to close.
     */
    private void initDB(String id){
        daOdb= new DAOdb(this);
        List<Image> images = daOdb.getImagesRelatedToSU(id);
        for  (Image i: images ) {
            arrayOfImages.add(i);
        }



    }

    /**
     * Chooses the starting image list by mode. "new" starts empty. "edit" and "view" replace the
     * list with the DAO's images for the SU id and close the DAO straight away. Any other mode
     * string leaves the list created by the field initialiser.
     */
    private void setUpFragmentsData(){
        // A switch on a null String throws NullPointerException, so the mode extra must be present
        // on a fresh start.
        switch(getMode()){
            case "new":
                arrayOfImages =  new ArrayList<>();
                break;
            case "edit":
                String id = getIdSu();
                arrayOfImages =  new ArrayList<>();
                daOdb = new DAOdb(this);
                arrayOfImages = daOdb.getImagesRelatedToSU(id);
                if(daOdb!=null){
                    daOdb.close();
                }
                break;
            case "view":
                String idSu = getIdSu();
                arrayOfImages =  new ArrayList<>();
                daOdb = new DAOdb(this);
                arrayOfImages = daOdb.getImagesRelatedToSU(idSu);
                if(daOdb!=null){
                    daOdb.close();
                }
                break;
        }
    }









    /**
     * Remembers the visible page so onResume can restore it, and closes the image DAO if one is
     * still referenced.
     */
    @Override
    protected void onStop() {
        super.onStop();
        currentTabIndex = mViewPager.getCurrentItem();
        if(daOdb!=null){
            daOdb.close();
        }

    }

    /**
     * Runs on every start, so Globals always reflect the stored preferences before any validation
     * or database access. Missing keys give "".
     */
    @Override
    protected void onStart() {
        super.onStart();

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        dbName = settings.getString("db","");
        dbFullPath = settings.getString("dbFullPath","");
        Globals.dbDir = settings.getString("dbDir", "");
        Globals.dbPath = dbFullPath;
        // The extension is removed with the regex "[.][^.]+$": "site.db" becomes "site" and
        // "a.b.db" becomes "a.b". "site" and "site." have no match and stay as they are.
        Globals.dbName = dbName;

        //dbNameWithoutExtension trims the filename extension, to get the name of the database as user sees it
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
    }


    /**
     * Inflates the form menu. The ok item is hidden in view mode, so a viewed SU never enters the
     * validation chain from the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forms_main_menu, menu);

        // The item is looked up after inflation because its visibility depends on the current
        // mode.
        MenuItem item = menu.findItem(R.id.action_ok_su);
        if(getMode().equals("view")){
            item.setVisible(false);
        }else{
            item.setVisible(true);
        }
        return true;

    }

    /**
     * Help, compass and level open their own screens. Ok starts validation; unknown items go to
     * the superclass so that the up arrow keeps working.
     */
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()) {

            case R.id.action_help:

                Intent myIntent = new Intent(this, help_activity.class);
                myIntent.putExtra("topic", "su_form");
                startActivity(myIntent);
                return true;
            case R.id.action_compass:
                Intent compassIntent = new Intent(this, CompassActivity.class);
                startActivity(compassIntent);
                return true;
            case R.id.action_level:
                Intent levelIntent = new Intent(this, LevelActivity.class);
                startActivity(levelIntent);
                return true;
            // ValidarTipo is the first step of the chain that ends in CreateUe or sendSU. Each
            // failed step shows an alert and stops the chain there.
            case R.id.action_ok_su:
                ValidarTipo();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }


    /**
     * Returns the id the SU had when the form opened, not the current text of the id field.
     */
    public String getSuIdModified() {
        return suIdModified;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Returns the id from the intent or the Bundle. The user's edits to the id field are read
     * through the General tab instead.
     */
    public String getIdSu() {
        return suId;
    }

    //addMeasurement

    public void addMeasurement (){

        // The dialog's values arrive in onActivityResult under ASK_FOR_MEASUREMENTS and are added
        // to the Measurements tab.
        Intent intent = new Intent(this, DialogAddMeasurement.class);
        startActivityForResult(intent, ASK_FOR_MEASUREMENTS);
    }


    // Data is returned when click "Ok" or back button inside DialogAddStratigraphicRelations
    // Also when click "Ok" or back button inside DialogAddMaterialRelations
    // Also DialogColorPicker, both as setColour or getColour

    public static final int ASK_FOR_STRATIGRAPHIC_RELATION = 1, ASK_FOR_COMPOSITION_RELATIONS = 2, ASK_FOR_COLOR = 3, ASK_FOR_MEASUREMENTS = 4, ASK_FOR_IMAGES_RELATIONS = 5;
    /**
     * Routes each helper screen's result by request code. Every branch reads data only when the
     * result is RESULT_OK, so cancelling a dialog adds nothing. The five codes declared above must
     * stay distinct for this routing to work.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 to 5 are stratigraphic relation, composition, colour, measurement and image.
        // Both colour screens share code 3.
        switch(requestCode) {
            case ASK_FOR_STRATIGRAPHIC_RELATION:
                if(resultCode == Activity.RESULT_OK){
                    // The relation's subject is the id currently typed in the General tab, so a
                    // renamed SU is related under its new id.
                    String id = suFormGeneralRegisteredFragment.getEditTextId();
                    String relationType = data.getStringExtra("RelationType");
                    String idObject = data.getStringExtra("RelationObject");

                    // The Relations tab decides whether the related object is acceptable. On
                    // rejection the alert names the object id and nothing is added.
                    if(!suFormStratigraphicRelationsRegisteredFragment.IsValidSu (idObject)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.Invalid_data));
                        builder.setMessage(getResources().getString(R.string.Request_unique_relation)+ " " + idObject);
                        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        suFormStratigraphicRelationsRegisteredFragment.addRelationToList(id, relationType, idObject);
                    }
                }
                break;

            case ASK_FOR_COMPOSITION_RELATIONS:
                if(resultCode == Activity.RESULT_OK){
                    // The two lists are parallel: entry i of the ids pairs with entry i of the
                    // percentiles, so they must have the same length.
                    ArrayList<String> arrayOfMaterialsIds = data.getStringArrayListExtra("arrayOfMaterialsIds");
                    ArrayList<String> arrayOfMaterialsPercentiles = data.getStringArrayListExtra("arrayOfMaterialsPercentiles");

                    //Check if is the unique relation. If it is not, its material type is stored to then show the user all duplicates in a single Alert.
                    arrayOfMaterialsDuplicates = new ArrayList<>();
                    // Example: the tab already has material A and the dialog returns A and B. B is
                    // added, A's material type is recorded as a duplicate, and a single alert
                    // follows the loop.
                    for(int i=0; i<arrayOfMaterialsIds.size(); i++){
                        if(!IsCompositionDuplicate(arrayOfMaterialsIds.get(i))){
                            // Percentiles are passed as strings with an empty third value; the
                            // application context is used for any lookups the tab makes.
                            suFormCompositionRegisteredFragment.addRelationToList(arrayOfMaterialsIds.get(i), arrayOfMaterialsPercentiles.get(i), "", this.getApplicationContext());

                        }
                    }
                    // One alert covers every duplicate in this batch, instead of one dialog per
                    // rejected material.
                    if(arrayOfMaterialsDuplicates.size()>0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.Invalid_data));
                        builder.setMessage(getResources().getString(R.string.Request_unique_relation_material));
                        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                break;
            case ASK_FOR_COLOR:
                if(resultCode == Activity.RESULT_OK){
                    // Both DialogColorPicker and DialogColorScan return a "notation" extra, and it
                    // is written straight into the colour field.
                    suFormPhysicalRegisteredFragment.editTextColour.setText(data.getStringExtra("notation"));
                }
                break;
            case ASK_FOR_MEASUREMENTS:

                if(resultCode == Activity.RESULT_OK){
                    // The measurement is keyed to suId, the id the form was opened with, rather
                    // than to the current id text.
                    String Tipo = data.getStringExtra("measurementType");
                    String Subtipo = data.getStringExtra("measurementRange");
                    String Posicion = data.getStringExtra("measurementPosition");
                    String Unidades = data.getStringExtra("measurementUnits");
                    String Valor = data.getStringExtra("value");

                    // The Measurements tab owns the list; this activity only forwards the five
                    // extras from the dialog.
                    suFormMeasurementsRegisteredFragment.addRelationToList(suId, Tipo, Subtipo, Posicion, Unidades, Valor);

                }
                break;
            // The image dialog returns the chosen image id under the extra name "suId".
            case ASK_FOR_IMAGES_RELATIONS:
                //Images
                if(resultCode == Activity.RESULT_OK){

                    // The id must exist in the images table and must not already be attached
                    // before it reaches addImageToList.
                    if(IsValidImage(data.getStringExtra("suId"))){

                        CheckIfDuplicate(data.getStringExtra("suId"));

                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.Invalid_data));
                        builder.setMessage(getResources().getString(R.string.Inexistent_Image) +" ("+data.getStringExtra("suId")+")");
                        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
                break;
        }

    }

    /**
     * Reads every ID in the IMAGINES table into a list, closes the database, then tests
     * membership. A missing or unknown id returns false.
     */
    public boolean IsValidImage(String imageId) {
        DatabaseHelper db_helper = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase database = db_helper.getReadableDatabase();
        // getSuIds runs the given query and returns its ID column as strings, which lets contains
        // compare them with the incoming id.
        List<String> imageIds = db_helper.getSuIds("SELECT ID FROM IMAGINES", database);
        database.close();
        return imageIds.contains(imageId);
    }


    /**
     * Scans the whole image list without stopping early. Any image whose getId equals the id marks
     * the selection as a duplicate; otherwise the image is fetched and attached.
     */
    public void CheckIfDuplicate(String id){

        boolean duplicate = false;
        for(int i=0; i< arrayOfImages.size(); i++){

            if(arrayOfImages.get(i).getId().equals(id)){
                duplicate = true;
            }
        }
        // A duplicate only triggers an alert, leaving arrayOfImages and the Images tab unchanged.
        if(duplicate){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.Duplicated_Image) );
            builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            addImageToList(id);
        }
    }

    /**
     * Fetches the full Image for the id, appends it, and pushes the updated list to the Images tab
     * so the tab shows the new entry.
     */
    public void addImageToList(String idImage) {

        daOdb = new DAOdb(this);

        arrayOfImages.add(daOdb.getImageFromId(idImage));
        // The tab receives this activity's list object, so the activity and the tab refer to the
        // same image collection afterwards.
        suFormImagesRegisteredFragment.setImages(arrayOfImages);
        if(daOdb!=null) {
            daOdb.close();
        }
    }
    /**
     * Removes by List.remove, which relies on Image.equals, then refreshes the Images tab with the
     * shortened list.
     */
    public void RemoveImageFromList(Image Element) {

        arrayOfImages.remove(Element);
        suFormImagesRegisteredFragment.setImages(arrayOfImages);

    }




    /**
     * Returns true when any existing composition relation already uses this material id. As a side
     * effect it adds that relation's material type to arrayOfMaterialsDuplicates, so that list
     * must already exist.
     */
    public boolean IsCompositionDuplicate (String id) {

        boolean duplicate = false;
        for(int i=0; i< suFormCompositionRegisteredFragment.arrayOfMaterialsRelations.size(); i++){

            // The call is made on the incoming id, so a null id from the dialog would throw here.
            if(id.equals(suFormCompositionRegisteredFragment.arrayOfMaterialsRelations.get(i).getIdMaterial())){

                arrayOfMaterialsDuplicates.add(suFormCompositionRegisteredFragment.arrayOfMaterialsRelations.get(i).getTipoMaterial(this.getApplicationContext()));
                duplicate = true;
            }
        }
        return duplicate;
    }


    //Button Set Colour


    public void getMunsellColor (){
        // Both colour screens report back under ASK_FOR_COLOR, so onActivityResult handles their
        // results in the same way.
        Intent intent = new Intent(this, DialogColorPicker.class );
        startActivityForResult(intent, ASK_FOR_COLOR);
    }

    /**
     * Opens the colour comparison screen. Its "notation" result also fills the colour field.
     */
    public void getCompareMunsellColor() {
        Intent intent = new Intent(this, DialogColorScan.class);
        startActivityForResult(intent, ASK_FOR_COLOR);
    }



    //addStratigraphicRelation


    public void addStratigraphicRelation(){


        // We check that other SUs exist on database before asking for a relation, since a SU cannot be related to itself
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        // Checks against the id currently typed in the General tab. If the database has no other
        // SU, relations are refused before the type is checked.
        boolean moreThanOneSu = helper.CheckIfMoreSuExist(suFormGeneralRegisteredFragment.getEditTextId());

        if(moreThanOneSu){
            // A type must be chosen before the dialog opens, because the dialog receives the type
            // text as "suType" along with the SU id.
            if(HasType()) {
                Intent intent = new Intent(this, DialogAddStratigraphicRelations.class);
                intent.putExtra("su", suFormGeneralRegisteredFragment.getEditTextId());
                // getSpinnerType sends the selected type text, while HasType tests only the
                // spinner position.
                intent.putExtra("suType", suFormGeneralRegisteredFragment.getSpinnerType());
                startActivityForResult(intent, ASK_FOR_STRATIGRAPHIC_RELATION);
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.Invalid_data));
                builder.setMessage(getResources().getString(R.string.Request_valid) + " '" + getResources().getString(R.string.Type) + "'");
                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.no_data_in_table_su));
            builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //addMaterialRelationship


    public void addMaterialRelationship(){

        // Composition is offered only to a positive type (spinner position 1); other types get the
        // alert below. TypeIsPositive also requires the Relations tab reference to be set.
        if(TypeIsPositive()){

            Intent submitFormIntent = new Intent(this, DialogAddMaterialRelations.class);
            startActivityForResult(submitFormIntent, ASK_FOR_COMPOSITION_RELATIONS);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Invalid_action));
            builder.setMessage(getResources().getString(R.string.negative_type_cannot_have_composition));
            builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * First validation step: type position 0 means no type is selected, so an alert is shown and
     * the chain stops.
     */
    public void ValidarTipo () {
        if (suFormGeneralRegisteredFragment.getSpinnerTypePosition() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.Request_valid) + " '" + getResources().getString(R.string.Type) + "'");
            builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            ValidarUe();
        }
    }

    /**
     * Second step: the id must be non-empty and begin with the database name without its
     * extension. With "site.db", "site-12" passes and "trench-12" fails. The alert shows the
     * expected prefix followed by a dash.
     */
    public void ValidarUe(){

        // ID must start with the database name

        if (suFormGeneralRegisteredFragment.getEditTextId().length() <= 0 || !suFormGeneralRegisteredFragment.getEditTextId().startsWith(Globals.dbNameWithoutExtension)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.Request_valid_su_id_format) + " '" + Globals.dbNameWithoutExtension+"-" + "'");
            builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Format accepted; uniqueness is checked next.
            ValidarUeUnica();
        }
    }

    /**
     * Last step: rejects an id that would clash with another stored SU, and otherwise ends the
     * form. An activity started without a result request stores the SU itself; an activity started
     * for a result returns it to the caller.
     */
    public void ValidarUeUnica(){

        // Validate unique SU


        //If SU already exists
        if(suAlreadyExists(suFormGeneralRegisteredFragment.getEditTextId())){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.The_su) + " " + suFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.su_already_exists) );
            builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }else if (getCallingActivity() == null){
            // Opened with a plain startActivity (an SU edited from a relation): nobody waits for
            // the result, so the form stores the SU itself.
            CreateUe();
        }else{
            // The caller started this form for a result, so the SU and its lists are handed back
            // and the caller decides how to store them.
            sendSU();

        }



    }

    /**
     * In "new" mode any row with this id counts as a clash. In other modes a matching row counts
     * only when the id differs from the original one. Example: editing "site-3" and keeping that
     * id returns false; renaming it to an existing "site-4" returns true.
     */
    public boolean suAlreadyExists(String id){
        boolean Check = false;

        // A fresh helper and database are opened for each call and closed in every branch below.
        SQLiteDatabase db = new DatabaseHelper(getApplicationContext(), Globals.dbName).getWritableDatabase();

        String sql = "SELECT * FROM SU WHERE ID =?";
        Cursor SUCursor = db.rawQuery(sql, new String[] {id});

        // A new SU has no original row, so any match means the id is taken.
        if(mode.equals("new")) {
            Check = SUCursor.moveToFirst(); // True if the SU is already on database
            SUCursor.close();
            db.close();
        }else{
            if(SUCursor.moveToNext()) {
                // The matching row is the SU being edited, so keeping its own id is not a clash.
                if (id.equals(suIdModified)) {
                    Check = false;
                    SUCursor.close();
                    db.close();

                } else {
                    Check = true;
                    SUCursor.close();
                    db.close();

                }
            }else{
                Check = false;
                SUCursor.close();
                db.close();

            }
            return Check;
        }

        return Check;

    }

    /**
     * These Has* checks read the live tab widgets and lists at the moment of the call, not the
     * values stored in this activity's fields.
     */
    public boolean HasRelations(){

        return suFormStratigraphicRelationsRegisteredFragment.arrayOfRelations.size() > 0;
    }

    public boolean HasDefinition(){

        return ( !suFormGeneralRegisteredFragment.getEditTextDefinition().equals("") );
    }

    public boolean HasSubType(){

        return ( !suFormGeneralRegisteredFragment.getEditTextSubType().equals("") );
    }

    public boolean HasDip(){

        return ( !suFormPhysicalRegisteredFragment.getEditTextDip().equals("") );
    }

    public boolean HasConsistency() {

        return ( !suFormPhysicalRegisteredFragment.getEditTextConsistency().equals("") );
    }

    public boolean HasColor() {

        return ( !suFormPhysicalRegisteredFragment.getEditTextColour().equals("") );

    }

    public boolean HasTexture(){

        return ( !suFormPhysicalRegisteredFragment.getEditTextTexture().equals("") );
    }

    /**
     * Position 0 is the empty choice, so any other selection counts as having a type.
     */
    public boolean HasType(){
        return suFormGeneralRegisteredFragment.getSpinnerTypePosition() != 0;
    }

    public boolean HasStratigraphicRelation(){
        return suFormStratigraphicRelationsRegisteredFragment.arrayOfRelations.size() > 0;
    }

    public boolean HasComposition(){
        return suFormCompositionRegisteredFragment.arrayOfMaterialsRelations.size() > 0;
    }



    /**
     * Position 1 is treated as the positive type. The null check applies to the Relations tab,
     * while the position is read from the General tab.
     */
    public boolean TypeIsPositive(){
        return suFormStratigraphicRelationsRegisteredFragment != null && suFormGeneralRegisteredFragment.getSpinnerTypePosition() == 1 ;
    }
    /**
     * Holds the last rule applied by the enable methods: 0 for disabled, 1 for positive, 2 for
     * negative.
     */
    private int enabledFields=0;
    public void setEnabledFieldsMode(int enabledFieldsModeInt) {
        enabledFields=enabledFieldsModeInt;

    }

    /**
     * Locks the form for viewing by disabling every General widget, including the id and type
     * spinner, plus every field of the other tabs. The orientation and slope buttons are not
     * touched here.
     */
    public void DisableAllFieldsForView() {
        //GENERAL
        suFormGeneralRegisteredFragment.editTextId.setEnabled(false);
        suFormGeneralRegisteredFragment.spinnerType.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextSubType.setEnabled(false);
        suFormGeneralRegisteredFragment.spinnerGenesis.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextConservation.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextDistinctionCriterion.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextDefinition.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextInterpretation.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextObservations.setEnabled(false);
        //LOCALIZATION
        suFormLocalizationRegisteredFragment.editTextArea.setEnabled(false);
        suFormLocalizationRegisteredFragment.editTextTrench.setEnabled(false);
        suFormLocalizationRegisteredFragment.editTextSector.setEnabled(false);
        //PHYSICAL
        suFormPhysicalRegisteredFragment.editTextTechnic.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextDip.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextOrientation.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextPlan.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextSection.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextTexture.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextColour.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextConsistency.setEnabled(false);
        suFormPhysicalRegisteredFragment.btnSetColor.setEnabled(false);
        suFormPhysicalRegisteredFragment.btnCompareColor.setEnabled(false);
        //CHRONOLOGY
        suFormChronologyRegisteredFragment.spinnerPeriod.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextChrono.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextTPQ.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextTAQ.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextDatationCriterion.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextReliabilityIndex.setEnabled(false);
        //ADMINISTRATION
        suFormAdministrationRegisteredFragment.spinnerAffected.setEnabled(false);
        suFormAdministrationRegisteredFragment.editTextFilledByAuthor.setEnabled(false);
        suFormAdministrationRegisteredFragment.editTextDate.setEnabled(false);
        suFormAdministrationRegisteredFragment.buttonSetDate.setEnabled(false);


    }

    /**
     * Unlike DisableAllFieldsForView, this leaves the id field and type spinner usable so a type
     * can still be chosen. It also disables the orientation and slope buttons.
     */
    public void DisableAllFields() {
        //GENERAL

        suFormGeneralRegisteredFragment.editTextSubType.setEnabled(false);
        suFormGeneralRegisteredFragment.spinnerGenesis.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextConservation.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextDistinctionCriterion.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextDefinition.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextInterpretation.setEnabled(false);
        suFormGeneralRegisteredFragment.editTextObservations.setEnabled(false);
        //LOCALIZATION
        suFormLocalizationRegisteredFragment.editTextArea.setEnabled(false);
        suFormLocalizationRegisteredFragment.editTextTrench.setEnabled(false);
        suFormLocalizationRegisteredFragment.editTextSector.setEnabled(false);
        //PHYSICAL
        suFormPhysicalRegisteredFragment.editTextTechnic.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextDip.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextOrientation.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextPlan.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextSection.setEnabled(false);
        suFormPhysicalRegisteredFragment.btnSetOrientation.setEnabled(false);
        suFormPhysicalRegisteredFragment.btnSetSlope.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextTexture.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextColour.setEnabled(false);
        suFormPhysicalRegisteredFragment.editTextConsistency.setEnabled(false);
        suFormPhysicalRegisteredFragment.btnSetColor.setEnabled(false);
        suFormPhysicalRegisteredFragment.btnCompareColor.setEnabled(false);
        //CHRONOLOGY
        suFormChronologyRegisteredFragment.spinnerPeriod.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextChrono.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextTPQ.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextTAQ.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextDatationCriterion.setEnabled(false);
        suFormChronologyRegisteredFragment.editTextReliabilityIndex.setEnabled(false);
        //ADMINISTRATION
        suFormAdministrationRegisteredFragment.spinnerAffected.setEnabled(false);
        suFormAdministrationRegisteredFragment.editTextFilledByAuthor.setEnabled(false);
        suFormAdministrationRegisteredFragment.editTextDate.setEnabled(false);
        suFormAdministrationRegisteredFragment.buttonSetDate.setEnabled(false);

    }

    /**
     * Negative types keep General, Localization, Chronology and Administration editable, as well
     * as dip, orientation, plan and section. Texture, colour, consistency, technique and both
     * colour buttons are switched off; the orientation and slope buttons are left as they are.
     */
    public void EnableNegativeFields(){

        //GENERAL

            suFormGeneralRegisteredFragment.editTextId.setEnabled(true);
            suFormGeneralRegisteredFragment.spinnerType.setEnabled(true);
            suFormGeneralRegisteredFragment.editTextDefinition.setEnabled(true);
            suFormGeneralRegisteredFragment.editTextInterpretation.setEnabled(true);
            suFormGeneralRegisteredFragment.editTextObservations.setEnabled(true);
            suFormGeneralRegisteredFragment.editTextSubType.setEnabled(true);
            suFormGeneralRegisteredFragment.spinnerGenesis.setEnabled(true);
            suFormGeneralRegisteredFragment.editTextConservation.setEnabled(true);
            suFormGeneralRegisteredFragment.editTextDistinctionCriterion.setEnabled(true);
            //LOCALIZATION
            suFormLocalizationRegisteredFragment.editTextArea.setEnabled(true);
            suFormLocalizationRegisteredFragment.editTextTrench.setEnabled(true);
            suFormLocalizationRegisteredFragment.editTextSector.setEnabled(true);
            //PHYSICAL
            suFormPhysicalRegisteredFragment.editTextDip.setEnabled(true);
            suFormPhysicalRegisteredFragment.editTextOrientation.setEnabled(true);
            suFormPhysicalRegisteredFragment.editTextPlan.setEnabled(true);
            suFormPhysicalRegisteredFragment.editTextSection.setEnabled(true);
            suFormPhysicalRegisteredFragment.editTextTexture.setEnabled(false);
            suFormPhysicalRegisteredFragment.editTextColour.setEnabled(false);
            suFormPhysicalRegisteredFragment.editTextConsistency.setEnabled(false);
            suFormPhysicalRegisteredFragment.btnSetColor.setEnabled(false);
            suFormPhysicalRegisteredFragment.btnCompareColor.setEnabled(false);
            suFormPhysicalRegisteredFragment.editTextTechnic.setEnabled(false);
            //CHRONOLOGY
            suFormChronologyRegisteredFragment.spinnerPeriod.setEnabled(true);
            suFormChronologyRegisteredFragment.editTextChrono.setEnabled(true);
            suFormChronologyRegisteredFragment.editTextTPQ.setEnabled(true);
            suFormChronologyRegisteredFragment.editTextTAQ.setEnabled(true);
            suFormChronologyRegisteredFragment.editTextDatationCriterion.setEnabled(true);
            suFormChronologyRegisteredFragment.editTextReliabilityIndex.setEnabled(true);
            //ADMINISTRATION
            suFormAdministrationRegisteredFragment.spinnerAffected.setEnabled(true);
            suFormAdministrationRegisteredFragment.editTextFilledByAuthor.setEnabled(true);
            suFormAdministrationRegisteredFragment.editTextDate.setEnabled(true);
            suFormAdministrationRegisteredFragment.buttonSetDate.setEnabled(true);

    }

    /**
     * Positive types get every widget on these five tabs enabled, including the orientation, slope
     * and colour buttons.
     */
    public void EnablePositiveFields(){
        //GENERAL
        suFormGeneralRegisteredFragment.editTextId.setEnabled(true);
        suFormGeneralRegisteredFragment.spinnerType.setEnabled(true);
        suFormGeneralRegisteredFragment.editTextDefinition.setEnabled(true);
        suFormGeneralRegisteredFragment.editTextInterpretation.setEnabled(true);
        suFormGeneralRegisteredFragment.editTextObservations.setEnabled(true);
        suFormGeneralRegisteredFragment.editTextSubType.setEnabled(true);
        suFormGeneralRegisteredFragment.spinnerGenesis.setEnabled(true);
        suFormGeneralRegisteredFragment.editTextConservation.setEnabled(true);
        suFormGeneralRegisteredFragment.editTextDistinctionCriterion.setEnabled(true);
        //LOCALIZATION
        suFormLocalizationRegisteredFragment.editTextArea.setEnabled(true);
        suFormLocalizationRegisteredFragment.editTextTrench.setEnabled(true);
        suFormLocalizationRegisteredFragment.editTextSector.setEnabled(true);
        //PHYSICAL
        suFormPhysicalRegisteredFragment.editTextDip.setEnabled(true);
        suFormPhysicalRegisteredFragment.editTextOrientation.setEnabled(true);
        suFormPhysicalRegisteredFragment.editTextPlan.setEnabled(true);
        suFormPhysicalRegisteredFragment.editTextSection.setEnabled(true);
        suFormPhysicalRegisteredFragment.btnSetOrientation.setEnabled(true);
        suFormPhysicalRegisteredFragment.btnSetSlope.setEnabled(true);
        suFormPhysicalRegisteredFragment.editTextTexture.setEnabled(true);
        suFormPhysicalRegisteredFragment.editTextColour.setEnabled(true);
        suFormPhysicalRegisteredFragment.editTextConsistency.setEnabled(true);
        suFormPhysicalRegisteredFragment.btnSetColor.setEnabled(true);
        suFormPhysicalRegisteredFragment.btnCompareColor.setEnabled(true);
        suFormPhysicalRegisteredFragment.editTextTechnic.setEnabled(true);
        //CHRONOLOGY
        suFormChronologyRegisteredFragment.spinnerPeriod.setEnabled(true);
        suFormChronologyRegisteredFragment.editTextChrono.setEnabled(true);
        suFormChronologyRegisteredFragment.editTextTPQ.setEnabled(true);
        suFormChronologyRegisteredFragment.editTextTAQ.setEnabled(true);
        suFormChronologyRegisteredFragment.editTextDatationCriterion.setEnabled(true);
        suFormChronologyRegisteredFragment.editTextReliabilityIndex.setEnabled(true);
        //ADMINISTRATION
        suFormAdministrationRegisteredFragment.spinnerAffected.setEnabled(true);
        suFormAdministrationRegisteredFragment.editTextFilledByAuthor.setEnabled(true);
        suFormAdministrationRegisteredFragment.editTextDate.setEnabled(true);
        suFormAdministrationRegisteredFragment.buttonSetDate.setEnabled(true);
    }

    public void addImage (){

        // The chosen image id comes back under ASK_FOR_IMAGES_RELATIONS and goes through
        // IsValidImage and CheckIfDuplicate.
        Intent intent = new Intent(this, DialogAddImagesRelations.class);
        startActivityForResult(intent, ASK_FOR_IMAGES_RELATIONS);

    }


    /**
     * Packs the SU read from the tabs, its relation, measurement, material and image lists, the
     * mode and the original id into the result. It then sets RESULT_OK and closes the form.
     */
    public void sendSU(){


        SU su = readSU();

        Intent intent = new Intent();
        intent.putExtra("SU", su);
        // The lists are the tabs' own fields, so the result carries whatever the tabs hold at this
        // moment.
        intent.putParcelableArrayListExtra("arrayOfRelations", suFormStratigraphicRelationsRegisteredFragment.arrayOfRelations);
        intent.putParcelableArrayListExtra("arrayOfMeasurements", suFormMeasurementsRegisteredFragment.arrayOfMeasurements);
        intent.putParcelableArrayListExtra("arrayOfMaterials", suFormCompositionRegisteredFragment.arrayOfMaterialsRelations);
        intent.putParcelableArrayListExtra("arrayOfImages", arrayOfImages);
        // "accessType" and "suIdModified" tell the caller whether to insert a new row or replace
        // the row stored under the original id.
        intent.putExtra("accessType", mode);
        intent.putExtra("suIdModified", suIdModified);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The SU as the tabs hold it.
     */
    private SU readSU(){
        // The arguments are positional, so their order must match the SU constructor's parameters.
        // Swapping two String getters would still compile but would store values in the wrong
        // fields.
        return new SU(suFormGeneralRegisteredFragment.getEditTextId(),

                suFormGeneralRegisteredFragment.getSpinnerType(),
                suFormGeneralRegisteredFragment.getEditTextSubType(),
                suFormGeneralRegisteredFragment.getEditTextDefinition(),
                suFormGeneralRegisteredFragment.getSpinnerGenesis(),
                suFormGeneralRegisteredFragment.getEditTextConservation(),
                suFormGeneralRegisteredFragment.getEditTextDistinctionCriterion(),
                suFormPhysicalRegisteredFragment.getEditTextTexture(),
                suFormPhysicalRegisteredFragment.getEditTextColour(),
                suFormPhysicalRegisteredFragment.getEditTextConsistency(),
                suFormPhysicalRegisteredFragment.getEditTextTechnic(),
                suFormPhysicalRegisteredFragment.getEditTextPlan(),
                suFormPhysicalRegisteredFragment.getEditTextSection(),
                suFormPhysicalRegisteredFragment.getEditTextOrientation(),
                suFormPhysicalRegisteredFragment.getEditTextDip(),
                suFormLocalizationRegisteredFragment.getEditTextIntervention(),
                suFormLocalizationRegisteredFragment.getEditTextTrench(),
                suFormLocalizationRegisteredFragment.getEditTextArea(),
                suFormLocalizationRegisteredFragment.getEditTextSector(),
                suFormChronologyRegisteredFragment.getSpinnerPeriod(),
                suFormChronologyRegisteredFragment.getEditTextChronology(),
                suFormChronologyRegisteredFragment.getEditTextTPQ(),
                suFormChronologyRegisteredFragment.getEditTextTAQ(),
                suFormChronologyRegisteredFragment.getEditTextDatationCriterion(),
                suFormChronologyRegisteredFragment.getEditTextReliabilityIndex(),
                suFormGeneralRegisteredFragment.getEditTextObservations(),
                suFormGeneralRegisteredFragment.getEditTextInterpretation(),
                suFormAdministrationRegisteredFragment.getSpinnerAffected(),
                suFormAdministrationRegisteredFragment.getEditTextDate(),
                suFormAdministrationRegisteredFragment.getEditTextFilledByAuthor()
        );
    }

    /**
     * Writes the SU and its related rows into the database through SUDataSource and then closes the activity.
     * In "edit" mode the old row is deleted by the original id and a fresh row is inserted. This
     * lets an SU be renamed without leaving the old row behind.
     */
    public void CreateUe (){

        // The data source is opened for this single write and closed right after. The mode and
        // original id let it replace the old row when editing.
        SUDataSource suDataSource = new SUDataSource(getApplicationContext());
        suDataSource.open();
        suDataSource.CreateUe(mode, suIdModified, readSU(), suFormStratigraphicRelationsRegisteredFragment.arrayOfRelations,
                suFormMeasurementsRegisteredFragment.arrayOfMeasurements, suFormCompositionRegisteredFragment.arrayOfMaterialsRelations, arrayOfImages);
        suDataSource.close();

        // A confirmation toast is shown for "new" and "edit"; no other mode produces a message.
        // finish then closes the form in every case.
        if(mode.equals("new")){
            Toast.makeText(SuFormMain.this, getResources().getString(R.string.The_su)+ " " + suFormGeneralRegisteredFragment.getEditTextId()+
                    " " + getResources().getString(R.string.been_inserted), Toast.LENGTH_LONG).show();
        }

        if(mode.equals("edit")){
            Toast.makeText(SuFormMain.this, getResources().getString(R.string.The_su)+ " " + suFormGeneralRegisteredFragment.getEditTextId() +
                    " " + getResources().getString(R.string.been_modified), Toast.LENGTH_LONG).show();
        }


        finish();

    }


    /**
     * Delegates to DialogCreator, passing this activity as the context for the dialog.
     */
    public void createDialog(String title, String message){
        DialogCreator.CreateDialog(title, message, this);
    }

    //Getters
    public ArrayList<MedidaDeUe> getArrayOfMeasurements(){
        // These getters return the lists restored from the Bundle. They stay null on a fresh
        // start, and getItem checks for that before passing them to a tab.
        return arrayOfMeasurements;
    }

    public  ArrayList<StratigraphicRelationship> getArrayOfRelations(){
        return arrayOfStratigraphicRelations;
    }

    public ArrayList<RelacionConMaterial> getArrayOfMaterialRelations(){
        return arrayOfMaterialRelations;
    }

    public ArrayList<Image> getArrayOfImages(){
        return arrayOfImages;
    }

    public int getPopulatedFields() {
        return populatedFields;
    }

    /**
     * Adds one to the running count; there is no matching decrement or reset.
     */
    public void addToPopulatedFields(){
        this.populatedFields++;
    }

    public long getExecutionStartTime() {
        return executionStartTime;
    }

    public void setExecutionStartTime(long executionStartTime) {
        this.executionStartTime = executionStartTime;
    }

    public long getExecutionEndTime() {
        return executionEndTime;
    }

    public void setExecutionEndTime(long executionEndTime) {
        this.executionEndTime = executionEndTime;
    }

    public long getTimeOfExecutionGeneral() {
        return timeOfExecutionGeneral;
    }

    public void setTimeOfExecutionGeneral(long timeOfExecutionGeneral) {
        this.timeOfExecutionGeneral = timeOfExecutionGeneral;
    }

    public long getTimeOfExecutionLocalization() {
        return timeOfExecutionLocalization;
    }

    public void setTimeOfExecutionLocalization(long timeOfExecutionLocalization) {
        this.timeOfExecutionLocalization = timeOfExecutionLocalization;
    }

    public long getTimeOfExecutionPhysical() {
        return timeOfExecutionPhysical;
    }

    public void setTimeOfExecutionPhysical(long timeOfExecutionPhysical) {
        this.timeOfExecutionPhysical = timeOfExecutionPhysical;
    }

    public long getTimeOfExecutionChrono() {
        return timeOfExecutionChrono;
    }

    public void setTimeOfExecutionChrono(long timeOfExecutionChrono) {
        this.timeOfExecutionChrono = timeOfExecutionChrono;
    }

    public long getTimeOfExecutionAdministration() {
        return timeOfExecutionAdministration;
    }

    public void setTimeOfExecutionAdministration(long timeOfExecutionAdministration) {
        this.timeOfExecutionAdministration = timeOfExecutionAdministration;
    }

    public long getTimeOfExecutionTotal() {
        return timeOfExecutionTotal;
    }

    /**
     * The stored total is always the sum of the five per-tab times. For example, 10 + 5 + 20 + 3 +
     * 2 gives 40.
     */
    public void setTimeOfExecutionTotal(long timeOfExecutionTotal) {
        this.timeOfExecutionTotal = (getTimeOfExecutionGeneral() + getTimeOfExecutionLocalization() + getTimeOfExecutionPhysical() + getTimeOfExecutionChrono()+ getTimeOfExecutionAdministration());
    }

    public long getTimeOfExecutionAsyncronous() {
        return timeOfExecutionAsyncronous;
    }

    public void setTimeOfExecutionAsyncronous(long timeOfExecutionAsyncronous) {
        this.timeOfExecutionAsyncronous = timeOfExecutionAsyncronous;
    }

    public boolean isEnableEnterButton() {
        return enableEnterButton;
    }

    public void setEnableEnterButton(boolean enableEnterButton) {
        this.enableEnterButton = enableEnterButton;
        // Forces the options menu to be rebuilt, which re-runs onCreateOptionsMenu.
        invalidateOptionsMenu();
    }



    /**
     * Reads the General tab's spinner directly, so the result always reflects the current
     * selection. The General tab must therefore already exist.
     */
    public int getSpinnerTypePosition() {
        return suFormGeneralRegisteredFragment.spinnerType.getSelectedItemPosition();

    }

    //General tab maximum fields
    private int populatedGeneralFields = 0;
    /**
     * Per-tab field maxima: 8 general, 4 localization, 8 physical, 6 chronology and 3
     * administration, which add up to MAX_FIELDS (29).
     */
    private int MAX_GENERAL_FIELDS = 8;

    //Localization tab maximum fields
    private int populatedLocalizationFields = 0;
    private int MAX_LOCALIZATION_FIELDS = 4;

    //Physical tab maximum fields
    private int populatedPhysicalFields = 0;
    private int MAX_PHYSICAL_FIELDS = 8;

    //Chrono tab maximum fields
    private int populatedChronoFields = 0;
    private int MAX_CHRONO_FIELDS = 6;

    //Administration tab maximum fields
    private int populatedAdministrationFields = 0;
    private int MAX_ADMINISTRATION_FIELDS = 3;

    /**
     * Getters for the per-tab maxima; nothing in this class changes these values.
     */
    public int getMAX_GENERAL_FIELDS() {
        return MAX_GENERAL_FIELDS;
    }

    public int getMAX_LOCALIZATION_FIELDS() {
        return MAX_LOCALIZATION_FIELDS;
    }

    public int getMAX_PHYSICAL_FIELDS() {
        return MAX_PHYSICAL_FIELDS;
    }

    public int getMAX_CHRONO_FIELDS() {
        return MAX_CHRONO_FIELDS;
    }

    public int getMAX_ADMINISTRATION_FIELDS() {
        return MAX_ADMINISTRATION_FIELDS;
    }


    /**
     * The page to show on resume, kept current by onPageSelected, onStop and the Bundle restore.
     */
    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Re-applies the type rules to each tab whose loaded flag is set, in order: General,
     * Localization, Physical, Chronology, Administration. Tabs that have not reported loading are
     * left alone.
     */
    @Override
    public void onVariableChanged(boolean newValue) {
        //variable changed
            if(generalTabFieldsLoaded) {
                // Each call to an enable method also updates enabledFields, so the tab processed
                // last in this sequence decides the value that remains.
                Log.d(TAG, "iliumcontrol. variable changed. General tab loaded:" + generalTabFieldsLoaded);
                EnableGeneralFieldsAfterLoaded();
            }
            if(localizationTabFieldsLoaded){
                Log.d(TAG, "iliumcontrol. variable changed. Localization tab loaded:" + localizationTabFieldsLoaded);
                EnableLocalizationFieldsWhenLoaded();
            }
            if(physicalTabFieldsLoaded){
                Log.d(TAG, "iliumcontrol. variable changed. Physical tab loaded:" + physicalTabFieldsLoaded);
                EnablePhysicalFieldsWhenLoaded();
            }
            if(chronologyTabFieldsLoaded){
                Log.d(TAG, "iliumcontrol. variable changed. Chronology tab loaded:" + chronologyTabFieldsLoaded);
                EnableChronologyFieldsWhenLoaded();
            }
            if(administrationTabFieldsLoaded){
                Log.d(TAG, "iliumcontrol. variable changed. Administration tab loaded:" + administrationTabFieldsLoaded);
                EnableAdministrationFieldsWhenLoaded();

            }


    }


    /**
     * Supplies the nine tab fragments and their titles. getItem builds a new tab with its starting
     * arguments, and instantiateItem stores each tab's reference for the activity's use.
     */
    private class AppSectionsPagerAdapter extends FragmentPagerAdapter {


        Bundle argsFragments;

        /**
         * Uses the legacy FragmentPagerAdapter constructor that takes only a fragment manager.
         */
        public AppSectionsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }


        /**
         * Called only when no fragment exists yet for a position. After recreation the fragment
         * manager reuses restored fragments instead, and they keep their previous arguments.
         */
        @Override
        public Fragment getItem(int i) {

            DummySectionFragment dummyFragment;
            switch (i) {
                case 0:
                    SuFormGeneral generalTab =  new SuFormGeneral();
                    Bundle argsGeneral = new Bundle();
                    // Arguments are attached only after a restore. On a fresh start the General
                    // tab is created without a Bundle at all.
                    if(instanceSaved) {
                        //GENERAL
                        argsGeneral.putString("mode",mode);
                        argsGeneral.putString("definition", suDefinition);
                        argsGeneral.putInt("spinnerTypePosition", suTypeSpinnerPosition);
                        argsGeneral.putString("interpretation", suInterpretation);
                        argsGeneral.putString("observations", suObservations);
                        // The spinner position is taken from suSpinnerAnthropicPosition, which the
                        // Bundle restore may have left at 0.
                        argsGeneral.putInt("spinnerAnthropicPosition", suSpinnerAnthropicPosition);
                        argsGeneral.putString("id", suId);
                        argsGeneral.putString("SUBGENUS", suSubType);
                        argsGeneral.putInt("GENESIS",suSpinnerGenesisPosition);
                        argsGeneral.putString("CONSERVATIO",suConservation);
                        argsGeneral.putString("AGNITIONIS_PROBATIO",suDistinctionCriterion);
                        generalTab.setArguments(argsGeneral);
                    }
                    return generalTab;




                case 1:
                    SuFormLocalization localizationTab =  new SuFormLocalization();
                    Bundle argsLocalization = new Bundle();
                    // Localization receives trench, area and sector only after a restore.
                    if(instanceSaved) {
                        //Localization
                        argsLocalization.putString("trench", suTrench);
                        argsLocalization.putString("area", suArea);
                        argsLocalization.putString("sector", suSector);
                        localizationTab.setArguments(argsLocalization);
                    }
                    return localizationTab;



                case 2:
                    SuFormPhysical physicalTab =  new SuFormPhysical();
                    Bundle argsPhysical = new Bundle();
                    // Physical receives its eight values under the keys used in
                    // onSaveInstanceState.
                    if(instanceSaved) {
                        //Physical
                        argsPhysical.putString("CLIVUS", suDip);
                        argsPhysical.putString("DIRECTIO", suOrientation);
                        argsPhysical.putString("texture", suTexture);
                        argsPhysical.putString("color", suColour);
                        argsPhysical.putString("consistency", suConsistency);
                        argsPhysical.putString("plan", suPlan);
                        argsPhysical.putString("section",suSection);
                        argsPhysical.putString("ARS",suTechnique);
                        physicalTab.setArguments(argsPhysical);
                    }
                    return physicalTab;



                case 3:
                    SuFormMeasurements measurementsTab =  new SuFormMeasurements();
                    Bundle argsMeasurements = new Bundle();
                    // The list tabs receive data whenever their list is non-null, not only after a
                    // restore. Their lists are set only by the Bundle restore, so in practice this
                    // happens after recreation.
                    if(getArrayOfMeasurements() != null) {
                        //AD I
                        argsMeasurements.putParcelableArrayList("measurements", getArrayOfMeasurements());
                        measurementsTab.setArguments(argsMeasurements);
                    }
                    return measurementsTab;


                case 4:
                    SuFormComposition compositionTab =  new SuFormComposition();
                    Bundle argsComposition = new Bundle();
                    // Composition gets the restored material relations so that later additions
                    // from DialogAddMaterialRelations extend the same list.
                    if(arrayOfMaterialRelations != null) {
                        //AD II
                        //Populate Array of materials, to add relations via DialogAddMaterialRelations
                        argsComposition.putParcelableArrayList("composition", arrayOfMaterialRelations);
                        compositionTab.setArguments(argsComposition);
                    }
                    return compositionTab;


                case 5:
                    SuFormChronology chronologyTab =  new SuFormChronology();
                    Bundle argsChronology = new Bundle();
                    // Chronology receives six values after a restore, including the period spinner
                    // position.
                    if(instanceSaved) {
                        //Chronology
                        argsChronology.putString("chrono", suChrono);
                        argsChronology.putInt("spinnerPeriodPosition",suSpinnerPeriodPosition);
                        argsChronology.putString("tpq", suTPQ);
                        argsChronology.putString("taq", suTAQ);
                        argsChronology.putString("criterion", suDatationCriterion);
                        argsChronology.putString("reliability", suReliabilityIndex);
                        chronologyTab.setArguments(argsChronology);
                    }
                    return chronologyTab;


                case 6:
                    SuFormAdministration administrationTab =  new SuFormAdministration();
                    Bundle argsAdministration = new Bundle();
                    // Administration receives the affected spinner position, author and date after
                    // a restore.
                    if(instanceSaved) {
                        //Administration
                        argsAdministration.putInt("affectedSpinnerPosition",suAffectedSpinnerPosition);
                        argsAdministration.putString("filledBy",suFilledByAuthor);
                        argsAdministration.putString("date",suDate);
                        administrationTab.setArguments(argsAdministration);
                    }
                    return administrationTab;

                case 7:
                    SuFormStratigraphicRelations StatRelTab =  new SuFormStratigraphicRelations();
                    Bundle argsStatRel = new Bundle();
                    // Relations get the restored list so that additions from
                    // DialogAddStratigraphicRelations extend it.
                    if(arrayOfStratigraphicRelations != null) {
                        //Populate Array of relations, to add relations via DialogAddStratigraphicRelations
                        argsStatRel.putParcelableArrayList("relations", arrayOfStratigraphicRelations);
                        StatRelTab.setArguments(argsStatRel);
                    }
                    return StatRelTab;



                case 8:
                    SuFormImages imagesTab =  new SuFormImages();
                    Bundle argsImages = new Bundle();
                    // On a fresh start in edit or view mode this carries the images loaded by
                    // setUpFragmentsData; after a restore it carries the list from the Bundle.
                    if(arrayOfImages != null) {
                        //Images
                        argsImages.putParcelableArrayList("images", arrayOfImages);
                        imagesTab.setArguments(argsImages);
                    }
                    return imagesTab;


                // getCount returns 9 and positions 0 to 8 all have cases, so this branch is not
                // reached by the pager.
                default:
                    // The other sections of the app are dummy placeholders.
                    dummyFragment = new DummySectionFragment();
                    Bundle args = new Bundle();
                    // The placeholder shows a one-based section number: position 9 would display
                    // 10.
                    args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i + 1);
                    dummyFragment.setArguments(args);


                    return dummyFragment;
            }
        }

        /**
         * Stores a typed reference to each tab, whether the fragment was just built by getItem or
         * restored by the fragment manager. This is the only place the nine tab fields are
         * assigned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass looks up an existing fragment for the position before calling
            // getItem, so the casts below also cover restored fragments.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position
            switch (position) {
                case 0:
                    suFormGeneralRegisteredFragment = (SuFormGeneral) createdFragment;
                    break;
                case 1:
                    suFormLocalizationRegisteredFragment = (SuFormLocalization) createdFragment;
                    break;
                case 2:
                    suFormPhysicalRegisteredFragment = (SuFormPhysical) createdFragment;
                    break;
                case 3:
                    suFormMeasurementsRegisteredFragment = (SuFormMeasurements) createdFragment;
                    break;
                case 4:
                    suFormCompositionRegisteredFragment= (SuFormComposition) createdFragment;
                    break;
                case 5:
                    suFormChronologyRegisteredFragment = (SuFormChronology) createdFragment;
                    break;
                case 6:
                    suFormAdministrationRegisteredFragment = (SuFormAdministration) createdFragment;
                    break;
                case 7:
                    suFormStratigraphicRelationsRegisteredFragment = (SuFormStratigraphicRelations) createdFragment;
                    break;
                case 8:
                    suFormImagesRegisteredFragment = (SuFormImages) createdFragment;
                    break;


            }
            return createdFragment;
        }

        /**
         * Must stay in step with the cases in getItem, instantiateItem and getPageTitle, and with
         * the pager's offscreen limit of nine.
         */
        @Override
        public int getCount() {
            return 9;
        }




        /**
         * Supplies the tab strip labels for positions 0 to 8. Any other position would get a
         * generic "Section n" label.
         */
        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.general);
                case 1:
                    return getResources().getString(R.string.localization);
                case 2:
                    return getResources().getString(R.string.analytical_data);
                case 3:
                    return getResources().getString(R.string.Analytical_II_Measurements);
                case 4:
                    return getResources().getString(R.string.Composition_title);
                case 5:
                    return getResources().getString(R.string.chronology);
                case 6:
                    return getResources().getString(R.string.administrative_data);
                case 7:
                    return getResources().getString(R.string.Stratigraphic_relations);
                case 8:
                    return getResources().getString(R.string.Images);
                default:
                    return "Section " + (position + 1);
            }
        }
    }
    /**
     * A dummy fragment representing a section of the app, but that simply displays dummy text.
     */
    public static class DummySectionFragment extends Fragment {

        /**
         * Argument key holding the section number, which onCreateView formats into the placeholder
         * text.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {
        }

        /**
         * Inflates the placeholder layout and fills its text view using the section number from
         * the arguments. The arguments are therefore required, and getItem always supplies them
         * for this fragment.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager attaches the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_section_dummy, container, false);
            Bundle args = getArguments();
            ((TextView) rootView.findViewById(android.R.id.text1)).setText(
                    getString(R.string.dummy_section_text, args.getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

}

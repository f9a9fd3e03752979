package org.eu.archaeologica.ilium.su;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.listeners.OnPopulateFieldsListener;
import org.eu.archaeologica.ilium.listeners.OnSuggestionsListener;
import org.eu.archaeologica.ilium.utilities.compass.CompassAssistant;
import org.eu.archaeologica.ilium.utilities.level.LevelAssistant;

/**
 * Fragment holding the physical fields of an SU form. The host activity must be SuFormMain.
 * Results from the background tasks and from the sensor assistants arrive through the listener
 * interfaces implemented here.
 */
public class SuFormPhysical extends Fragment implements CompassAssistant.CompassAssistantListener, LevelAssistant.LevelAssistantListener, OnSuggestionsListener, OnPopulateFieldsListener {
    /**
     * getClass() makes subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();
    private int populatedFields = 0;
    Activity mActivity;
    AutoCompleteTextView editTextTechnic, editTextDip, editTextOrientation, editTextTexture, editTextColour,
            editTextConsistency, editTextPlan, editTextSection;
    Button btnSetColor, btnCompareColor, btnSetOrientation, btnSetSlope;
    private Context mContext;
    private TextView suFormCompassForSlope;
    private AsyncTask suggestionsOrientationTask, suggestionsTechniqueTask, suggestionsDipTask, suggestionsTextureTask,
            suggestionsConsistencyTask, suggestionsPlanTask, suggestionsSectionTask, suggestionsColorTask;
    private AsyncTask valueRetrievedTechniqueTask, valueRetrievedDipTask, valueRetrievedOrientationTask,
            valueRetrievedTextureTask, valueRetrievedColorTask, valueRetrievedConsistencyTask, valueRetrievedPlanTask,
            valueRetrievedSectionTask;
    private float currentDegree;
    private CompassAssistant compassAssistant;
    private LevelAssistant levelAssistant;
    boolean fieldsLoaded = false;
    /**
     * Reset to 0 each time a dip reading is written.
     */
    private int slope = 0; //stores slope acquired from LevelAssistant
    private boolean compassForSlopeActive = false; //to properly disable auxiliary compass after having used it for slope
    private boolean levelActive = false; //to properly disable levelmeter
    private boolean compassActive = false; //to properly disable compass
    SharedPreferences settings;
    public static final String PREFS_NAME = "iliumPreferencesFile";


    /**
     * Asynchronous suggestions fetching for population of
     * dip, orientation, texture, consistency, plan and section text views.
     */
    private class ChargeSuggestionsTask extends AsyncTask<String, Void, TreeSet<String>> {
        /**
         * Each statement replaces this set, so with several statements only the last one's values
         * are delivered.
         */
        TreeSet<String> suggestions = new TreeSet<>();
        private final OnSuggestionsListener mListener;
        private AutoCompleteTextView targetTextView;

        //Constructor to initialize listener so that the result will
        //be delivered on the listener using Interface
        ChargeSuggestionsTask(OnSuggestionsListener listener, AutoCompleteTextView textView) {
            mListener = listener;
            targetTextView = textView;
        }

        @SuppressLint("WrongThread")
        @Override
        protected TreeSet<String> doInBackground(String... sqlSentence) {
            // First create a new SQLiteOpenHelper
            Context context = getActivity().getApplicationContext();
            // getActivity() is read on the worker thread, so the fragment must still be attached
            // when the task starts running.
            DatabaseHelper dbh = new DatabaseHelper(
                    context, Globals.dbName);

            // Open the database for reading
            SQLiteDatabase db = dbh.getReadableDatabase();

            for (int i = 0; i < sqlSentence.length; i++) {
                // Calls the method to get the unique values
                suggestions = dbh.getValoresUnicos(sqlSentence[i], db);

                // Stop if the task has been cancelled
                if (this.isCancelled()){
                    // Cancellation is checked only between queries, so a query already running
                    // finishes first.
                    break;
                }
            }

            db.close();
            dbh.close();
            // Return the populated Treeset
            return suggestions;
        }

        // Deliver the event once the task has been completed
        // check if the listener has been initialized
        // call the Interface Method with the result screen
        @Override
        protected void onPostExecute(TreeSet<String> result) {

            if (mListener != null){
                // This is the same set that doInBackground returned as result.
                mListener.onLoadSuggestionsCompleted(suggestions, targetTextView);
            }
        }
    }

    /**
     * Asynchronous fetching for population of
     * dip, orientation, texture, consistency, plan and section text views.
     */
    private class PopulateTextFields extends AsyncTask<String, Integer, String> {
        /**
         * Typed as View; onPopulateTextViewsCompleted decides how the text is set.
         */
        private View targetTextView;
        String valueRetrievedFromDatabase;
        private final OnPopulateFieldsListener mListener;

        //Constructor to initialize listener so that the result will
        //be delivered on the listener using Interface
        PopulateTextFields(Context context, OnPopulateFieldsListener listener, View textView) {
            mListener = listener;
            targetTextView = textView;
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... sqlSentence) {
            // First create a new SQLiteOpenHelper
            Context context = getActivity().getApplicationContext();
            DatabaseHelper dbh = new DatabaseHelper(
                    context, Globals.dbName);

            // Open the database for reading
            SQLiteDatabase db = dbh.getReadableDatabase();

            // Each statement overwrites the value, so only the last statement's result is
            // delivered.
            for (String s : sqlSentence) {
                // Calls the method to get a single Result
                valueRetrievedFromDatabase = dbh.getValor(s, db);

                // Stop if the task has been cancelled
                if (this.isCancelled()) {
                    break;
                }
            }

            db.close();
            dbh.close();
            // Return the populated string
            return valueRetrievedFromDatabase;
        }


        // Deliver the event once the task has been completed
        // check if the listener has been initialized
        // call the Interface Method with the result screen
        @Override
        protected void onPostExecute(String result) {

            if (mListener != null) {
                // AsyncTask calls onPostExecute only for tasks that were not cancelled. A task
                // cancelled in onPause never reaches the listener and never counts toward the
                // populated-field total.
                mListener.onPopulateTextViewsCompleted(valueRetrievedFromDatabase, targetTextView);
            }
        }
    }

    @Override
    public void onNewSlope(final int slope) {
        // The slope is stored even when the label is not updated, because the slope button reads
        // it when it writes the dip.
        this.slope = slope;

        if (levelAssistant != null) {
            // Views are touched only through runOnUiThread, so this callback may come from any
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the runnable runs, so a reading queued just before the
                    // level stops does not overwrite the reset label.
                    if (levelActive) {
                        btnSetSlope.setText(String.valueOf(slope));
                    }
                }
            });
        }
    }

    @Override
    public void onNewDegreesToNorth(float degrees) {
    }

    @Override
    public void onNewSmoothedDegreesToNorth(float degrees) {
        // The reading is negated and then normalised below into 0 to 360. For 30 the stored value
        // is -30; Java's % keeps the sign of the dividend, so -30 % 360 is -30, and adding 360
        // gives 330.
        currentDegree = -degrees;

        // The null check drops readings that arrive after onPause has stopped the sensors.
        if (compassAssistant != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float compassRotation = (currentDegree + 0f) % 360;
                    if (compassRotation < 0) {
                        compassRotation += 360;
                    }

                    // see if compass has been activated for this purpose
                    if (compassActive) {
                        btnSetOrientation.setText(String.format(Locale.US, "%.1f", compassRotation));
                        // dynamically show cardinal directions as text
                        editTextOrientation.setText(CompassAssistant.convertDegreesToText(compassRotation));
                    }
                    // see if compass has been activated for level meter aid
                    if (compassForSlopeActive) {
                        // Locale.US forces a dot as the decimal separator. The slope button later
                        // passes this label to Float.parseFloat, which would reject a comma.
                        suFormCompassForSlope.setText(String.format(Locale.US, "%.1f", compassRotation));
                    }
                }
            });
        }
    }

    @Override
    public void onCompassStarted() {
    }

    @Override
    public void onCompassStopped() {
    }

    @Override
    public void onLevelStarted() {

    }

    @Override
    public void onLevelStopped() {

    }

    @Override
    public void onSuggestionsError(String s) {

    }


    /**
     * Sets mActivity to the passed activity.
     *
     * @param context the activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity stays null for a non-Activity context. Every cast to SuFormMain in this class
        // assumes the host is that activity.
        if (context instanceof Activity){
            mActivity =(Activity) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (compassAssistant != null) {
            compassAssistant.stop();
            compassAssistant = null;
        }

        if (levelAssistant != null) {
            levelAssistant.stop();
            levelAssistant = null;
        }

        // kill any open process
        if (suggestionsOrientationTask != null) {
            suggestionsOrientationTask.cancel(true);
        }
        if (suggestionsTechniqueTask != null) {
            suggestionsTechniqueTask.cancel(true);
        }
        if (suggestionsDipTask != null) {
            suggestionsDipTask.cancel(true);
        }
        if (suggestionsTextureTask != null) {
            suggestionsTextureTask.cancel(true);
        }
        if (suggestionsConsistencyTask != null) {
            suggestionsConsistencyTask.cancel(true);
        }
        if (suggestionsPlanTask != null) {
            suggestionsPlanTask.cancel(true);
        }
        if (suggestionsSectionTask != null) {
            suggestionsSectionTask.cancel(true);
        }
        if (suggestionsColorTask != null) {
            suggestionsColorTask.cancel(true);
        }
        if (valueRetrievedTechniqueTask != null) {
            valueRetrievedTechniqueTask.cancel(true);
        }
        if (valueRetrievedDipTask != null) {
            valueRetrievedDipTask.cancel(true);
        }
        if (valueRetrievedOrientationTask != null) {
            valueRetrievedOrientationTask.cancel(true);
        }
        if (valueRetrievedTextureTask != null) {
            valueRetrievedTextureTask.cancel(true);
        }
        if (valueRetrievedColorTask != null) {
            valueRetrievedColorTask.cancel(true);
        }
        if (valueRetrievedConsistencyTask != null) {
            valueRetrievedConsistencyTask.cancel(true);
        }
        if (valueRetrievedPlanTask != null) {
            valueRetrievedPlanTask.cancel(true);
        }
        if (valueRetrievedSectionTask != null) {
            valueRetrievedSectionTask.cancel(true);
        }
    }

    /**
     * Starts again the sensors of a reading still open, and the loading of the values, that
     * onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (compassActive || compassForSlopeActive) {
            compassAssistant = new CompassAssistant(mActivity);
            compassAssistant.addListener(this);
            compassAssistant.start();
        }
        if (levelActive) {
            levelAssistant = new LevelAssistant(mActivity);
            levelAssistant.addListener(this);
            levelAssistant.start();
        }
        if (!fieldsLoaded && valueRetrievedTechniqueTask != null && valueRetrievedTechniqueTask.isCancelled()) {
            populatedFields = 0;
            RetrieveValues(((SuFormMain)mActivity).getIdSu());
        }
    }


    /**
     * A new activity is being created and the check for new instance is performed here.
     * If new instance, then populate interface field objects.
     * @param savedInstanceState state of previously activity for orientation change.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If this is a new activity, populate fields.
        if (savedInstanceState == null) {
            PopulateFields();
        }
        else {
            Log.d(TAG, "iliumcontrol. OnActivityCreated savedInstance not null");
            String mode = ((SuFormMain)mActivity).getMode();
            // disable all fields if current mode is view
            if (mode.equals("view")) {
                DisableAllFieldsForView();
            }
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * Inflates the layout of the fragment and
     * updates the interface element objects.
     * Populates lookup tables for suggestions at autocomplete views.
     *
     * @param inflater  the layout inflater.
     * @param container  the parent container.
     * @param savedInstanceState if the activity is being re-created from a previous
     *                           saved state, this is the state.
     * @return the fragment view, top most container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // This must run before the tasks below, which open the database named by Globals.dbName.
        // The replaceFirst two lines down strips only the last extension: "site.db" gives "site",
        // "a.b.db" gives "a.b", and a name without a dot is unchanged.
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // Get the db name without the db file extension.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

        // Inflate the layout for this fragment and bind the elements to variables.
        View appView = inflater.inflate(R.layout.su_form_physical, container, false);
        this.editTextTechnic = appView.findViewById(R.id.suFormAutocompleteTechnic);
        this.editTextDip = appView.findViewById(R.id.suFormAutocompleteDip);
        this.editTextOrientation = appView.findViewById(R.id.suFormAutocompleteOrientation);
        this.editTextTexture = appView.findViewById(R.id.suFormAutocompleteTexture);
        this.editTextColour = appView.findViewById(R.id.suFormEditTextColour);
        this.editTextConsistency = appView.findViewById(R.id.suFormAutocompleteConsistency);
        this.editTextPlan = appView.findViewById(R.id.suFormAutocompletePlan);
        this.editTextSection = appView.findViewById(R.id.suFormAutocompleteSection);
        this.btnSetColor = appView.findViewById(R.id.suFormButtonSetColor);
        this.btnCompareColor = appView.findViewById(R.id.suFormButtonCompareColor);
        this.btnSetOrientation = appView.findViewById(R.id.suFormButtonSetOrientation);
        this.btnSetSlope = appView.findViewById(R.id.suFormButtonSetSlope);
        this.suFormCompassForSlope = appView.findViewById(R.id.suFormCompassForSlope);

        // Start new threads to populate suggestion lookup tables in autocomplete views.
        suggestionsDipTask = new ChargeSuggestionsTask(this, this.editTextDip).execute("SELECT CLIVUS FROM SU");
        suggestionsTextureTask = new ChargeSuggestionsTask(this, this.editTextTexture).execute("SELECT TEXTURA FROM SU");
        suggestionsConsistencyTask = new ChargeSuggestionsTask(this, this.editTextConsistency).execute("SELECT CONSISTENTIA FROM SU");
        suggestionsPlanTask = new ChargeSuggestionsTask(this, this.editTextPlan).execute("SELECT FORMA FROM SU");
        suggestionsSectionTask = new ChargeSuggestionsTask(this, this.editTextSection).execute("SELECT SECTIO FROM SU");
        suggestionsColorTask = new ChargeSuggestionsTask(this, this.editTextColour).execute("SELECT COLOR FROM SU");
        suggestionsTechniqueTask = new ChargeSuggestionsTask(this, this.editTextTechnic).execute("SELECT ARS FROM SU");

        // Set the color as Munsell standard hue, chroma and value
        this.btnSetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the device has a camera
                if (mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    ((SuFormMain)mActivity).getMunsellColor();
                }
            }
        });

        // Compare the color with Munsell manual
        btnCompareColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the device has a camera
                if (mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    ((SuFormMain)mActivity).getCompareMunsellColor();
                }
            }
        });

        // Set the direction by means of an electronic compass
        btnSetOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compassAssistant is shared with the slope button: one running compass serves
                // both readings, and it stops when neither uses it any more.
                if (!compassActive) {
                    if (!compassForSlopeActive) {
                        compassAssistant = new CompassAssistant(mActivity);
                        compassAssistant.addListener(SuFormPhysical.this);
                        compassAssistant.start();
                    }
                    compassActive = true;
                }
                else {
                    if (!compassForSlopeActive) compassAssistant.stop();
                    compassActive = false;
                    btnSetOrientation.setText(getResources().getString(R.string.get_orientation));
                }
            }
        });

        // Appends the current compass reading in degrees to the orientation text
        // and stops the compass
        btnSetOrientation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Appends the button label, already formatted with "%.1f", in the form " (45.0°)".
                // Returning true consumes the long press, so the plain click does not also toggle
                // the compass.
                if (compassActive) {
                    // show the orientation text as degrees (e.g. 45º)
                    editTextOrientation.append(" (" + btnSetOrientation.getText() + "°)");
                    if (!compassForSlopeActive) compassAssistant.stop();
                    compassActive = false;

                    btnSetOrientation.setText(getResources().getString(R.string.get_orientation));
                }
                return true;
            }
        });


        // Set the dip by means of an electronic compass for the purpose
        // of showing dip direction and finding vertical to level gauge
        btnSetSlope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!compassForSlopeActive) {
                    // The orientation compass, when running, serves the slope reading too.
                    if (!compassActive) {
                        compassAssistant = new CompassAssistant(mActivity);
                        // listen for data (onNewSmoothedDegreesToNorth)
                        compassAssistant.addListener(SuFormPhysical.this);
                        compassAssistant.start();
                    }
                    compassForSlopeActive = true; //so as to only show the reading for the dip direction
                } else {
                    if (compassAssistant != null && !compassActive) {
                        compassAssistant.removeListener(SuFormPhysical.this);
                        compassAssistant.stop();
                    }
                    compassForSlopeActive = false;
                }

                // The first press starts both the compass and the level. The second press turns
                // the compass label into a direction, adds the slope, and stops everything. The
                // result reads as the direction text followed by " 12°", for example; a second
                // press before any compass reading has arrived gives the slope alone.
                if (!levelActive) {
                    levelAssistant = new LevelAssistant(mActivity);
                    levelAssistant.addListener(SuFormPhysical.this);
                    levelAssistant.start();
                    levelActive = true;
                } else {
                    // Although we use CompassAssistant.convertDegreesToText() to convert to
                    // cardinal directions in text, we need to pass here the number of degrees
                    // as String so that Float.parseFloat can parse it.
                    String degrees = suFormCompassForSlope.getText().toString();
                    editTextDip.setText(degrees.isEmpty() ? "" :
                            CompassAssistant.convertDegreesToText(Float.parseFloat(degrees)) + " ");

                    // append the slope in degrees
                    editTextDip.append(slope + "°");
                    levelAssistant.removeListener(SuFormPhysical.this);
                    levelAssistant.stop();
                    levelActive = false;
                    // reset slope variable
                    slope = 0;
                    // reset button label
                    btnSetSlope.setText(getResources().getString(R.string.get_slope));
                    suFormCompassForSlope.setText("");
                }
            }
        });

        // Set the text of the fields from the parent class if any
        Bundle bundleFromParentFragment = this.getArguments();
        // These values are set before onActivityCreated calls PopulateFields. PopulateFields
        // clears them in "new" mode and overwrites them when the queries finish in "edit" and
        // "view" mode. The keys mix upper-case column names with lower-case words and must match
        // what the parent puts in. A missing key yields null, which shows as empty text.
        if (bundleFromParentFragment != null) {
            editTextTechnic.setText(bundleFromParentFragment.getString("ARS"));
            editTextDip.setText(bundleFromParentFragment.getString("CLIVUS"));
            editTextOrientation.setText(bundleFromParentFragment.getString("DIRECTIO"));
            editTextTexture.setText(bundleFromParentFragment.getString("texture"));
            editTextColour.setText(bundleFromParentFragment.getString("color"));
            editTextConsistency.setText(bundleFromParentFragment.getString("consistency"));
            editTextPlan.setText(bundleFromParentFragment.getString("plan"));
            editTextSection.setText(bundleFromParentFragment.getString("section"));
        }
        return appView;
    }

    
    /**
     * Populates Physical layout fields retrieving the data for the ID
     * populated at the identification tab, without background tasks.
     * @param suId current US id
     */
    public void RetrieveValuesWithoutAsyncTask(String suId){
        // Start measuring time
        ((SuFormMain)mActivity).setExecutionStartTime(System.currentTimeMillis());

        // Runs all eight queries on the caller's thread over one connection, unlike
        // RetrieveValues. Quotes in the id are doubled, so "12'A" becomes "12''A" inside the
        // literal. A null id is queried as the text "null".
        DatabaseHelper myDatabaseHelper = null;

        // Create an instance of the Database Helper class, so that we can
        // get access to the database
        myDatabaseHelper = new DatabaseHelper(mActivity, Globals.dbName);

        // Open the database in read mode
        SQLiteDatabase db = myDatabaseHelper.getReadableDatabase();

        // escape quotes in the id for use inside the SQL string literal
        String escapedId = String.valueOf(suId).replace("'", "''");

        // build query
        String sqlSentence = "SELECT ARS FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextTechnic.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // build query
        sqlSentence = "SELECT CLIVUS FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextDip.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // build query
        sqlSentence = "SELECT DIRECTIO FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextOrientation.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // build query
        sqlSentence = "SELECT TEXTURA FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextTexture.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // build query
        sqlSentence = "SELECT COLOR FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextColour.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // build query
        sqlSentence = "SELECT CONSISTENTIA FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextConsistency.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // build query
        sqlSentence = "SELECT FORMA FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextPlan.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // build query
        sqlSentence = "SELECT SECTIO FROM SU WHERE ID = '" + escapedId + "'";
        // Calls the method to get a single Result, and set the field with the returned value
        editTextSection.setText(myDatabaseHelper.getValor(sqlSentence, db));

        // Close the database
        db.close();
        // The database is closed before its helper.
        myDatabaseHelper.close();

        // Stop measuring time
        ((SuFormMain)mActivity).setExecutionEndTime(System.currentTimeMillis());
        ((SuFormMain)mActivity).setExecutionEndTime(System.currentTimeMillis());

        ((SuFormMain)mActivity).setTimeOfExecutionPhysical(((SuFormMain)mActivity).getExecutionEndTime() - ((SuFormMain)mActivity).getExecutionStartTime());
        // Elapsed time is end minus start, e.g. 1250 - 1000 = 250 ms, covering both the queries
        // and the field updates.
        Log.d(TAG, "iliumcontrol. Elapsed time in milliseconds: " + ((SuFormMain) mActivity).getTimeOfExecutionPhysical());
    }


    /**
     * Populates Physical layout fields retrieving the data for the ID
     * populated at the identification tab.
     * Starts one asynchronous task per database field to be filled.
     *
     * @param currentId current US id
     */
    public void RetrieveValues(String currentId) {
        // disable field first
        DisableAllFieldsForView();

        // escape quotes in the id for use inside the SQL string literal
        String escapedId = String.valueOf(currentId).replace("'", "''");

        // Executes task for getting value

        valueRetrievedTechniqueTask = new PopulateTextFields(getActivity(), this, editTextTechnic).execute("SELECT ARS FROM SU WHERE ID = '" + escapedId + "'");
        // One task per field, each opening its own helper. Because the tasks are queued serially,
        // the fields fill in this order. The fields stay disabled afterwards; in this class only
        // EnablePositiveFields or EnableNegativeFields turn them back on.
        valueRetrievedDipTask = new PopulateTextFields(getActivity(), this, editTextDip).execute("SELECT CLIVUS FROM SU WHERE ID = '" + escapedId + "'");
        valueRetrievedOrientationTask = new PopulateTextFields(getActivity(), this, editTextOrientation).execute("SELECT DIRECTIO FROM SU WHERE ID = '" + escapedId + "'");
        valueRetrievedTextureTask = new PopulateTextFields(getActivity(), this, editTextTexture).execute("SELECT TEXTURA FROM SU WHERE ID = '" + escapedId + "'");
        valueRetrievedColorTask = new PopulateTextFields(getActivity(), this, editTextColour).execute("SELECT COLOR FROM SU WHERE ID = '" + escapedId + "'");
        valueRetrievedConsistencyTask = new PopulateTextFields(getActivity(), this, editTextConsistency).execute("SELECT CONSISTENTIA FROM SU WHERE ID = '" + escapedId + "'");
        valueRetrievedPlanTask = new PopulateTextFields(getActivity(), this, editTextPlan).execute("SELECT FORMA FROM SU WHERE ID = '" + escapedId + "'");
        valueRetrievedSectionTask = new PopulateTextFields(getActivity(), this, editTextSection).execute("SELECT SECTIO FROM SU WHERE ID = '" + escapedId + "'");
    }


    /**
     * Populates presentation fields depending on the current operation:
     * clear them if creating a new one, or populate with the
     * current values if updating or viewing an existing one.
     */
    public void PopulateFields() {
        // Any other mode leaves the fields untouched, including values set from the arguments. In
        // "edit" mode the fields remain disabled by RetrieveValues. In "view" mode they are
        // disabled a second time.
        String mode = ((SuFormMain)mActivity).getMode();
        switch (mode) {
            case "edit":
                // Executes task for getting values of record to be updated
                RetrieveValues(((SuFormMain)mActivity).getIdSu());
                break;
            case "view":
                // Executes task for getting values of record to be viewed
                RetrieveValues(((SuFormMain)mActivity).getIdSu());

                // disable fields for view operation
                DisableAllFieldsForView();
                break;
            case "new":
                // Clear all the Presentation fields
                editTextTechnic.setText("");
                editTextDip.setText("");
                editTextOrientation.setText("");
                editTextTexture.setText("");
                editTextColour.setText("");
                editTextConsistency.setText("");
                editTextPlan.setText("");
                editTextSection.setText("");
                break;
        }

    }

    /**
     * Disables all fields and buttons for view mode.
     */
    public void DisableAllFieldsForView() {
        // The fields stay disabled until EnablePositiveFields or EnableNegativeFields is called.
        editTextTechnic.setEnabled(false);
        editTextDip.setEnabled(false);
        editTextOrientation.setEnabled(false);
        editTextPlan.setEnabled(false);
        editTextSection.setEnabled(false);
        editTextTexture.setEnabled(false);
        editTextColour.setEnabled(false);
        editTextConsistency.setEnabled(false);
        btnSetColor.setEnabled(false);
        btnCompareColor.setEnabled(false);
        btnSetSlope.setEnabled(false);
        btnSetOrientation.setEnabled(false);
    }

    public String getEditTextDip() {
        return editTextDip.getText().toString();
    }

    public String getEditTextOrientation() {
        return editTextOrientation.getText().toString();
    }

    public String getEditTextTexture() {
        return editTextTexture.getText().toString();
    }


    public String getEditTextColour() {
        return editTextColour.getText().toString();
    }

    public String getEditTextConsistency() {
        return editTextConsistency.getText().toString();
    }
    public String getEditTextPlan() {
        return editTextPlan.getText().toString();
    }
    public String getEditTextSection() {
        return editTextSection.getText().toString();
    }



    public String getEditTextTechnic() {
        return editTextTechnic.getText().toString();
    }

    /**
     * Leaves btnSetOrientation and btnSetSlope in whatever state they already have.
     */
    public void EnableNegativeFields() {
        editTextDip.setEnabled(true);
        editTextOrientation.setEnabled(true);
        editTextPlan.setEnabled(true);
        editTextSection.setEnabled(true);
        editTextTexture.setEnabled(false);
        editTextColour.setEnabled(false);
        editTextConsistency.setEnabled(false);


        btnSetColor.setEnabled(false);
        btnCompareColor.setEnabled(false);
        editTextTechnic.setEnabled(false);
    }

    public void EnablePositiveFields() {
        editTextDip.setEnabled(true);
        editTextOrientation.setEnabled(true);
        editTextPlan.setEnabled(true);
        editTextSection.setEnabled(true);
        btnSetOrientation.setEnabled(true);
        btnSetSlope.setEnabled(true);

        editTextTexture.setEnabled(true);
        editTextColour.setEnabled(true);
        editTextConsistency.setEnabled(true);

        btnSetColor.setEnabled(true);
        btnCompareColor.setEnabled(true);
        editTextTechnic.setEnabled(true);
    }


    @Override
    public void onPopulateTextViewsCompleted(String value, View view) {
        // Update the interface. This piece of code gets executed when a
        // PopulateTextFields task has completed.
        if (view instanceof AutoCompleteTextView){
            ((AutoCompleteTextView) view).setText(value);
        }
        else if (view instanceof TextView){
            ((TextView) view).setText(value);
        }

        ((SuFormMain)mActivity).addToPopulatedFields();
        this.addToPopulatedFields();

        // Every completed field bumps both the parent's counter and this fragment's counter; the
        // threshold comes from the parent. populatedFields is reset only when onResume loads the
        // values again, so once it reaches the threshold, every later completion signals again.
        if (populatedFields >= ((SuFormMain)mActivity).getMAX_PHYSICAL_FIELDS()) {
            // coordinate passing flag across parent class and fragment
            fieldsLoaded = true;
            ((SuFormMain)mActivity).SetPhysicalTabFieldsLoaded(true);
            ((SuFormMain)mActivity).onVariableChanged(true);

        }
    }

    public void addToPopulatedFields() {
        /** Increment total number of Fields populated. */
        populatedFields++;
    }

    /**
     * The TreeSet arrives sorted and free of duplicates, and the copy keeps that order. An empty
     * set gives an adapter with no suggestions.
     */
    @Override
    public void onLoadSuggestionsCompleted(TreeSet<String> sugs, AutoCompleteTextView autoCompleteTextView) {
        // need to transfer TreeSet in the main thread to an ArrayList type
        // because that is the type required for the Adapter that works on the
        // suggestions table on the UI.
        ArrayList<String> arrayList = new ArrayList<>(sugs);

        // To feed dynamically the suggestions table with the result, it needs an Adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.mActivity,
                android.R.layout.simple_list_item_1, arrayList);

        // Just set the result of the query to the table of suggestions
        autoCompleteTextView.setAdapter(adapter);
    }
}

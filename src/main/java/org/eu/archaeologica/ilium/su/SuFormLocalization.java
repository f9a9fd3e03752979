package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.listeners.OnPopulateFieldsListener;
import org.eu.archaeologica.ilium.listeners.OnSuggestionsListener;

/**
 * Fragment para la edición de los campos de localización en el formulario
 */

public class SuFormLocalization extends Fragment implements OnSuggestionsListener, OnPopulateFieldsListener {

    /**
     * Intervention is a plain EditText because it never gets suggestions; the other three take
     * autocomplete lists from existing SU rows.
     */
    EditText editTextIntervention;
    AutoCompleteTextView editTextTrench;
    AutoCompleteTextView editTextArea;
    AutoCompleteTextView editTextSector;
    /**
     * Every background task is kept in a field so onPause can cancel it.
     */
    private AsyncTask suggestionsTrenchTask;
    private AsyncTask suggestionsAreaTask;
    private AsyncTask suggestionsSectorTask;
    private AsyncTask valueRetrievedInterventionTask;
    private AsyncTask valueRetrievedTrenchTask;
    private AsyncTask valueRetrievedAreaTask;
    private AsyncTask valueRetrievedSectorTask;

    Activity mActivity;
    /**
     * Counts the PopulateTextFields results delivered to this fragment. It is compared with the
     * activity's field limit to decide when the tab is fully loaded. It grows, and starts again
     * from 0 only when onResume loads the values again.
     */
    private int populatedFields = 0;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    SharedPreferences settings;
    boolean fieldsLoaded = false;

    SQLiteDatabase db;   // Represents the sqlite database, connection
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // mActivity is set only when the context is an Activity. Every later cast to SuFormMain
        // goes through it, so the host must be SuFormMain.
        if (activity instanceof Activity) {
            this.mActivity = (Activity) activity;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first creation reads the database. On recreation the only thing reapplied is
        // the disabled state of view mode.
        if (savedInstanceState == null) {
            // Populate fields
            PopulateFields();
        } else {
            Log.d(TAG, "iliumcontrol. OnActivityCreated savedInstance not null");

            String mode = ((SuFormMain) getActivity()).getMode();

            if (mode.equals("view")) {
                DisableAllFieldsForView();
            }


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Reloads the database name on each view creation. A missing preference gives "", and the
        // database helpers then open that name.
        settings = this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // Strips the last extension only, e.g. "troy.db" -> "troy" and "a.b.sqlite" -> "a.b". A
        // name with no dot is left as it is.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

//Set the fragment layout
        View rootView = inflater.inflate(R.layout.su_form_localization, container, false);

        editTextIntervention = rootView.findViewById(R.id.suFormEditTextIntervention);
        editTextTrench = rootView.findViewById(R.id.suFormAutocompleteTrench);
        editTextArea = rootView.findViewById(R.id.suFormAutocompleteArea);
        editTextSector = rootView.findViewById(R.id.suFormAutocompleteSector);

//Run one AsyncTask for each autocompletetextview. After a while the items as loaded, they populate the view.
        String queryStringTrench = "SELECT FOSSA FROM SU";
        // Each task fills one field's suggestion list when it finishes. The text fields can be
        // used before the suggestions arrive.
        suggestionsTrenchTask = new ChargeSuggestionsTask(this, editTextTrench)
                .execute(queryStringTrench);
        String queryStringArea = "SELECT REGIO FROM SU";
        suggestionsAreaTask = new ChargeSuggestionsTask(this, editTextArea)
                .execute(queryStringArea);
        String queryStringSector = "SELECT PARS FROM SU";
        suggestionsSectorTask = new ChargeSuggestionsTask(this, editTextSector)
                .execute(queryStringSector);
        // Intervention is never editable here. Its value comes from the SU row or, for a new SU,
        // from the database name.
        editTextIntervention.setEnabled(false);

//Populates the fields if bundle is present
        Bundle bundle = this.getArguments();
        // These values can be replaced later. onActivityCreated runs after this method, so session
        // data ("new") or the database results ("edit"/"view") overwrite them.
        if (bundle != null) {
            editTextTrench.setText(bundle.getString("trench"));
            editTextArea.setText(bundle.getString("area"));
            editTextSector.setText(bundle.getString("sector"));
        }

        return rootView;
    }


    /**
     * Synchronous variant. It runs the four reads on the calling thread and times them into the
     * activity.
     */
    public void RetrieveValuesWithoutAsyncTask(String idSu) {


        ((SuFormMain) mActivity).setExecutionStartTime(System.currentTimeMillis()); //measure execution time

//Open the database
        DatabaseHelper dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
        // One connection serves all four reads and is closed after the last one.
        db = dbHelper.getReadableDatabase();

//Quote the id as an SQL literal
        String escapedId = DatabaseUtils.sqlEscapeString(String.valueOf(idSu));
        // sqlEscapeString wraps the id in single quotes and doubles inner ones, e.g. 12'b ->
        // '12''b'. A null id becomes the literal 'null'.
        String queryInterv = "SELECT ACTIO FROM SU WHERE ID = " + escapedId;
        String valueInterv = dbHelper.getValor(queryInterv, db);
        editTextIntervention.setText(valueInterv);

        String queryTrench = "SELECT FOSSA FROM SU WHERE ID = " + escapedId;
        String valueTrench = dbHelper.getValor(queryTrench, db);
        editTextTrench.setText(valueTrench);

        String queryArea = "SELECT REGIO FROM SU WHERE ID = " + escapedId;
        String valueArea = dbHelper.getValor(queryArea, db);
        editTextArea.setText(valueArea);

        String querySector = "SELECT PARS FROM SU WHERE ID = " + escapedId;
        String valueSector = dbHelper.getValor(querySector, db);
        editTextSector.setText(valueSector);

        db.close();
        dbHelper.close();
        ((SuFormMain) mActivity).setExecutionEndTime(System.currentTimeMillis());

        ((SuFormMain) mActivity).setExecutionEndTime(System.currentTimeMillis());
        ((SuFormMain) mActivity).setTimeOfExecutionLocalization(((SuFormMain) mActivity).getExecutionEndTime() - ((SuFormMain) mActivity).getExecutionStartTime());
        Log.d(TAG, "iliumcontrol. Elapsed time in milliseconds: " + ((SuFormMain) mActivity).getTimeOfExecutionLocalization());

    }

    /**
     * Starts four independent tasks, one per field. Each task reports once through
     * onPopulateTextViewsCompleted, and that callback advances the loaded count.
     */
    public void RetrieveValues(String idSu) {
        // Fields stay disabled so nothing typed can be overwritten when the values arrive.
        DisableAllFieldsForView();

// The following queries and execute methods should use one query for all fields
        String escapedId = DatabaseUtils.sqlEscapeString(String.valueOf(idSu));
        String queryInterv = "SELECT ACTIO FROM SU WHERE ID = " + escapedId;
        valueRetrievedInterventionTask = new PopulateTextFields(getActivity(), this, editTextIntervention)
                .execute(queryInterv);
        String queryTrench = "SELECT FOSSA FROM SU WHERE ID = " + escapedId;
        valueRetrievedTrenchTask = new PopulateTextFields(getActivity(), this, editTextTrench)
                .execute(queryTrench);
        String queryArea = "SELECT REGIO FROM SU WHERE ID = " + escapedId;
        valueRetrievedAreaTask = new PopulateTextFields(getActivity(), this, editTextArea)
                .execute(queryArea);
        String querySector = "SELECT PARS FROM SU WHERE ID = " + escapedId;
        valueRetrievedSectorTask = new PopulateTextFields(getActivity(), this, editTextSector)
                .execute(querySector);
    }

    /**
     * Any mode other than "edit", "view" or "new" leaves the fields untouched.
     */
    public void PopulateFields() {
//Populate fields only if mActivity Mode is edit or view (mode set in suForm main)
        if (((SuFormMain) mActivity).getMode().equals("edit")) {
            String idSu = ((SuFormMain) mActivity).getIdSu(); //Get the id of the su, already set when passed from su list
            DisableAllFieldsForView(); //Disable editing fields (until loaded so the user can't enter values before)
            RetrieveValues(idSu); //Retrieve the values from the database

        } else if (((SuFormMain) mActivity).getMode().equals("view")) {
            String idSu = ((SuFormMain) mActivity).getIdSu();
            RetrieveValues(idSu);
            // RetrieveValues already disables the fields. This repeats it after the tasks have
            // started.
            DisableAllFieldsForView();

        } else if (((SuFormMain) mActivity).getMode().equals("new")) {
//Set editTextIntervention with the name of the database
            editTextIntervention.setText(Globals.dbNameWithoutExtension);
//Prefill fields with trench, area and sector if they exist in session
            editTextTrench.setText(((SuFormMain) mActivity).getSessionData("trench"));
            editTextArea.setText(((SuFormMain) mActivity).getSessionData("area"));
            editTextSector.setText(((SuFormMain) mActivity).getSessionData("sector"));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no late result
        // reaches the fields. If the fragment pauses before all four values arrive, onResume
        // loads them again.
        if (suggestionsTrenchTask != null)
            suggestionsTrenchTask.cancel(true);
        if (suggestionsAreaTask != null)
            suggestionsAreaTask.cancel(true);
        if (suggestionsSectorTask != null)
            suggestionsSectorTask.cancel(true);
        if (valueRetrievedInterventionTask != null)
            valueRetrievedInterventionTask.cancel(true);
        if (valueRetrievedTrenchTask != null)
            valueRetrievedTrenchTask.cancel(true);
        if (valueRetrievedAreaTask != null)
            valueRetrievedAreaTask.cancel(true);
        if (valueRetrievedSectorTask != null)
            valueRetrievedSectorTask.cancel(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Values whose loading onPause cancelled are loaded again.
        if (!fieldsLoaded && valueRetrievedInterventionTask != null && valueRetrievedInterventionTask.isCancelled()) {
            populatedFields = 0;
            RetrieveValues(((SuFormMain) mActivity).getIdSu());
        }
    }


    /**
     * Intervention is left out because onCreateView already disabled it.
     */
    public void DisableAllFieldsForView() {
        editTextArea.setEnabled(false);
        editTextTrench.setEnabled(false);
        editTextSector.setEnabled(false);
        Log.d(TAG, "iliumcontrol. DisableAllFieldsForView()");
    }


    public void EnableAllFields() {
        editTextArea.setEnabled(true);
        editTextTrench.setEnabled(true);
        editTextSector.setEnabled(true);
    }


    /**
     * Returns the text currently shown, which is "" when the field is empty.
     */
    public String getEditTextIntervention() {
        return editTextIntervention.getText().toString();
    }


    public String getEditTextTrench() {
        return editTextTrench.getText().toString();
    }


    public String getEditTextArea() {
        return editTextArea.getText().toString();
    }


    public String getEditTextSector() {
        return editTextSector.getText().toString();
    }


// OnPopulateFieldsListener methods

    @Override
    public void onPopulateTextViewsCompleted(String retrievedValue, View targetTextView) {
//Check the class of the TextView and use the appropriate method
//to set the values in the view
        if (targetTextView instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) targetTextView).setText(retrievedValue);
        } else if (targetTextView instanceof TextView) {
            ((TextView) targetTextView).setText(retrievedValue);
        }

        ((SuFormMain) mActivity).addToPopulatedFields();

// Called when all four fields of locations tab is populated
        this.addToPopulatedFields();
        // The check is >= so that any extra callbacks keep the tab marked as loaded. Both this
        // counter and the activity's counter are advanced on every result.
        if (populatedFields >= ((SuFormMain) mActivity).getMAX_LOCALIZATION_FIELDS()) {
            this.fieldsLoaded = true;
            ((SuFormMain) mActivity).SetLocalizationTabFieldsLoaded(true);
            ((SuFormMain) mActivity).onVariableChanged(true);
        }

        if (fieldsLoaded) {
            ((SuFormMain) mActivity).getCurrentTabIndex();
        }
    }

    public void addToPopulatedFields() {
        this.populatedFields++;
    }


// The OnSuggestionsListener interface allows callback methods to be
// invoked on the MainActivity (or one of its Fragments), by
// classes that need to perform work on other threads. In this case, we're invoking
// methods that run ChargeSuggestionsTask on another thread.

    @Override
    public void onLoadSuggestionsCompleted(TreeSet<String> suggestions, AutoCompleteTextView targetTextView) {
//We create a new ArrayList Object with the retrieve autocompletion values
//in order to get the adapter and fill the autocps
        ArrayList<String> list = new ArrayList<String>(suggestions);
        // The TreeSet has already removed duplicates and sorted the values in natural,
        // case-sensitive order, so the dropdown lists each distinct value once, alphabetically.
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
        targetTextView.setAdapter(adapter);
    }


    @Override
    public void onSuggestionsError(String error) {
// Nothing to do here
    }


    /**
     * Inner class, so it reaches the fragment through getActivity() while running in the
     * background.
     */
    private class ChargeSuggestionsTask extends AsyncTask<String, Void, TreeSet<String>> {
/*
        Runs an SQL query and loads its unique values as autocompletion suggestions
*/

        private final OnSuggestionsListener mListener;
        TreeSet<String> suggestions = new TreeSet<String>();
        private AutoCompleteTextView targetTextView;

        ChargeSuggestionsTask(OnSuggestionsListener listener, AutoCompleteTextView textView) {
// Set up the callback object that will let us asynchronously
// deliver suggestions back to the UI thread.
            mListener = listener;
            targetTextView = textView;
        }

// doInBackground uses (java.lang.String[]) method to execute the SQLs
// and returns a TreeSet
        @Override
        protected TreeSet<String> doInBackground(String... sql) {
//Android Java SQLite Helper object
            DatabaseHelper sqlHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);

//get an instance of the db itself
            SQLiteDatabase sqliteDb = sqlHelper.getReadableDatabase();

            for (String sqlItem : sql) {

                // Each query replaces the previous set, so with several queries only the last
                // one's values are delivered.
                suggestions = sqlHelper.getValoresUnicos(sqlItem, sqliteDb); //store the results in a TreeSet

                // Cancellation is checked only between queries. A query that is already running
                // completes.
                if (isCancelled()) break;
            }

            sqliteDb.close();
            sqlHelper.close();
            return suggestions;
        }


        @Override
        protected void onPostExecute(TreeSet<String> result) {
/* Once the task is complete, sends the list of suggestions
 to the listener.  */
            if (mListener != null) {
                // suggestions is the same set as result.
                mListener.onLoadSuggestionsCompleted(suggestions, targetTextView);
            }
        }

    }

    /**
     * One task per field. It delivers the single value read for that field to the listener
     * together with the target view.
     */
    private class PopulateTextFields extends AsyncTask<String, Integer, String> {
/*
	Method called to retrieve datebase values for a text view
	We call this task the number of time as text view.
	Each time the corresponding view is passed to the task and populated with the retrieved value
    	*/

        private final OnPopulateFieldsListener mListener;
        String valueRetrievedFromDatabase;
        private View targetTextView;

        public PopulateTextFields(Context context, OnPopulateFieldsListener listener, View textView) {
// Set up the callback object that will let us asynchronously
// deliver updates back to the UI thread.
            mListener = listener;
            targetTextView = textView;
        }

        @Override
        protected String doInBackground(String... sql) {
//Android Java SQLite Helper object
            DatabaseHelper sqlHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);

//get an instance of the db itself
            SQLiteDatabase sqliteDb = sqlHelper.getReadableDatabase();

            for (String sqlItem : sql) {

                // As with suggestions, only the last query's value is kept.
                valueRetrievedFromDatabase = sqlHelper.getValor(sqlItem, sqliteDb); //store the value retrieved from helper object

                if (isCancelled()) break;
            }

            sqliteDb.close();
            sqlHelper.close();
            return valueRetrievedFromDatabase;
        }

        @Override
        protected void onPostExecute(String values) {
//Once the task is complete, sends the value retrieved to the listener
            if (mListener != null) {
                mListener.onPopulateTextViewsCompleted(valueRetrievedFromDatabase, targetTextView);
            }
        }
    }
}

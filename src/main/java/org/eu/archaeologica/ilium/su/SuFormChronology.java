package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.listeners.OnPopulateFieldsListener;
import org.eu.archaeologica.ilium.listeners.OnSuggestionsListener;

/**
 * Fragment "Chronology tab".
 *
 */

public class SuFormChronology extends Fragment implements OnSuggestionsListener, OnPopulateFieldsListener {

    SharedPreferences settings; // shared preferences holding the db file name and directory
    SharedPreferences settingsSession; //a sharedpref to save session data below
    Activity mActivity;
    private AsyncTask suggestionsChronoTask, suggestionsTpqTask, suggestionsTaqTask,
                      suggestionsDatingCriterionTask, suggestionsReliabilityIndexTask,valueRetrievedPeriodTask,
            valueRetrievedChronoTask, valueRetrievedTpqTask, valueRetrievedTaqTask,valueRetrievedDatationCriterionTask,
            valueRetrievedReliabilityIndexTask;
    private int populatedFields = 0;
    boolean fieldsLoaded = false;

    /**
     * Constante que define el nombre del fichero de preferencias.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";

    /**
     * Constante que define el nombre del fichero de preferencias de sesión.
     */
    public static final String SESSION_PREFS = "SessionData";

    Spinner spinnerPeriod;
    AutoCompleteTextView editTextTPQ, editTextTAQ, editTextDatationCriterion, editTextReliabilityIndex, editTextChrono;
    SQLiteDatabase db;
    ArrayAdapter<CharSequence> adapterPeriod;
    /**
     * Debug tag
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Keeps a reference to the host activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // mActivity stays null if the host context is not an Activity. The tasks and callbacks
        // also cast it to SuFormMain, so the host must be a SuFormMain.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Check if savedInstanceState == null and populate fields
        if (savedInstanceState == null) {
            PopulateFields();
        }
        else {
            Log.d(TAG, "iliumcontrol. OnActivityCreated savedInstance not null");
            if (((SuFormMain) getActivity()).getMode().equals("view")){
                DisableAllFieldsForView();
            } //if view
        }//savedInstance not null
    }


    /**
     * Builds the chronology views, their adapters and suggestion loaders.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() != null) {

            settings = getActivity().getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);

            Globals.dbName = settings.getString("db", ""); //cargamos el nombre del fichero de la base de datos en las preferencias
            Globals.dbDir = settings.getString("dbDir", "");
            // Strips only the last extension, for example "site.db" gives "site" and "a.b.sqlite"
            // gives "a.b". A name without a dot is left unchanged.
            Globals.dbNameWithoutExtension =
                    Globals.dbName.replaceFirst("[.][^.]+$", "");
        }

        View rootView = inflater.inflate(R.layout.su_form_chronology, container, false);

        //Populate Period spinner.

        spinnerPeriod = rootView.findViewById(R.id.suFormPeriod_spinner);


        settingsSession = getActivity().getSharedPreferences(SESSION_PREFS,
                Context.MODE_PRIVATE);
        // Culture 0 selects the Mediterranean periods. 1 and 2 select the North and Meso American
        // lists, and any other stored value falls back to the Mediterranean list.
        int culture = settingsSession.getInt("culture", 0); //mediterranean periods by default


        // This initial value is overwritten by every switch branch, including the default.
        String[] periodsArray =  getResources().getStringArray(R.array.periods_array);

        switch(culture){
            case 0:
                periodsArray = getResources().getStringArray(R.array.periods_array);
                break;

            case 1:
                periodsArray = getResources().getStringArray(R.array.north_american_periodization);
                break;
            case 2:
                periodsArray = getResources().getStringArray(R.array.meso_american_preriodization);
                break;
            default:
                periodsArray = getResources().getStringArray(R.array.periods_array);

        }



        // The items are copied into an ArrayList because Arrays.asList is fixed-size, and the
        // later adapterPeriod.add for a stored period missing from the list would throw
        // UnsupportedOperationException on it.
        adapterPeriod = new ArrayAdapter<CharSequence>(this.getActivity(),
                R.layout.multiline_spinner, new ArrayList(Arrays.asList(periodsArray)));
        // Specify the layout to use when the list of choices appears
        adapterPeriod.setDropDownViewResource(R.layout.multiline_spinner);
        // Apply the adapter to the spinner
        spinnerPeriod.setAdapter(adapterPeriod);


        editTextChrono = rootView.findViewById(R.id.autocompleteChrono);
        editTextTPQ = rootView.findViewById(R.id.suFormEditTextTPQ);
        editTextTAQ = rootView.findViewById(R.id.suFormEditTextTAQ);
        editTextDatationCriterion = rootView.findViewById(R.id.suFormEditTextDatationCriterion);
        editTextReliabilityIndex = rootView.findViewById(R.id.suFormEditTextReliabilityIndex);

        //give data to dropdowns from the values already stored in the SU table.
        suggestionsChronoTask = new ChargeSuggestionsTask(
                this, editTextChrono).execute("SELECT TEMPUS FROM SU");
        suggestionsTpqTask = new ChargeSuggestionsTask(
                this, editTextTPQ).execute("SELECT TPQ FROM SU");
        suggestionsTaqTask = new ChargeSuggestionsTask(
                this, editTextTAQ).execute("SELECT TAQ FROM SU");
       suggestionsDatingCriterionTask = new ChargeSuggestionsTask(
                this, editTextDatationCriterion).execute("SELECT PROBATIO_TEMPORIS_DATI FROM SU");
        suggestionsReliabilityIndexTask = new ChargeSuggestionsTask(
                this, editTextReliabilityIndex).execute("SELECT FIRMITAS_TEMPORIS_DATI FROM SU");





        // Check if there are any arguments passed to the fragment
        Bundle args = getArguments();
        // A missing "spinnerPeriodPosition" reads as 0 and selects the first period. Missing
        // strings set empty text.
        if (args != null) {
            String chrono = args.getString("chrono");
            editTextChrono.setText(chrono);

            int spinnerPeriodSelected  = args.getInt("spinnerPeriodPosition");
            spinnerPeriod.setSelection(spinnerPeriodSelected);

            String tpq = args.getString("tpq");
            editTextTPQ.setText(tpq);

            String taq = args.getString("taq");
            editTextTAQ.setText(taq);

            String criterion = args.getString("criterion");
            editTextDatationCriterion.setText(criterion);

            String reliability = args.getString("reliability");
            editTextReliabilityIndex.setText(reliability);

        } //end of rebuilding from args


        return rootView;
    }

    /**
     * Cancel AsyncTask executions onPause()
     */
    @Override
    public void onPause() {
        // The tasks check isCancelled only between queries, so a running query still finishes. A
        // cancelled AsyncTask never calls onPostExecute, so cancelled lookups never reach the
        // callbacks and never add to populatedFields; onResume starts them again.
        super.onPause();

        if (suggestionsChronoTask != null) {
            suggestionsChronoTask.cancel(true);
        }
        if (suggestionsTpqTask != null) {
            suggestionsTpqTask.cancel(true);
        }
        if (suggestionsTaqTask != null) {
            suggestionsTaqTask.cancel(true);
        }
        if (suggestionsDatingCriterionTask != null) {
            suggestionsDatingCriterionTask.cancel(true);
        }
        if (suggestionsReliabilityIndexTask != null) {
            suggestionsReliabilityIndexTask.cancel(true);
        }
        if (valueRetrievedPeriodTask != null) {
            valueRetrievedPeriodTask.cancel(true);
        }
        if (valueRetrievedChronoTask != null) {
            valueRetrievedChronoTask.cancel(true);
        }
        if (valueRetrievedTpqTask != null) {
            valueRetrievedTpqTask.cancel(true);
        }
        if (valueRetrievedTaqTask != null) {
            valueRetrievedTaqTask.cancel(true);
        }
        if (valueRetrievedDatationCriterionTask != null) {
            valueRetrievedDatationCriterionTask.cancel(true);
        }
        if (valueRetrievedReliabilityIndexTask != null) {
            valueRetrievedReliabilityIndexTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values whose loading onPause cancelled are loaded again.
        if (!fieldsLoaded && valueRetrievedPeriodTask != null && valueRetrievedPeriodTask.isCancelled()) {
            populatedFields = 0;
            RetrieveValues(((SuFormMain) mActivity).getIdSu());
        }
    }


    /**
     * Uses direct calls to the database to retrieve period, chronology, tpq, taq, datation criterion
     * and reliability index of a SU.
     * Use this method when retrieving values on UI executions, can cause freezes or even ANR when too much data is being accessed.
     * @param SuID ID of the SU to retrieve.
     */
    public void RetrieveValuesWithoutAsyncTask(String SuID){

        // escape single quotes for the SQL string literal
        SuID = SuID == null ? null : SuID.replace("'", "''");

        // Runs every query on the calling thread and closes the database before returning. The
        // adapter and spinner are changed directly, so this must run on the UI thread.
        DatabaseHelper mediatorDB = new DatabaseHelper(mActivity, Globals.dbName);
        db = mediatorDB.getReadableDatabase();

        String period = "SELECT AEVUM FROM SU WHERE ID = '" + SuID + "'";
        String resultPeriod = mediatorDB.getValor(period, db);
        int pos = 0;

        // Same lookup-then-append rule as the asynchronous spinner callback: an unknown stored
        // period is added to the list before being selected.
        if(resultPeriod != null) {
            boolean found = false;
            for (int i = 0; i < adapterPeriod.getCount(); i++) {
                if (resultPeriod.equals(adapterPeriod.getItem(i))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // no existe, lo inserto
                adapterPeriod.add(resultPeriod);
            }
            pos = adapterPeriod.getPosition(resultPeriod);
            spinnerPeriod.setSelection(pos);
        }

        String chrono = "SELECT TEMPUS FROM SU WHERE ID = '" + SuID + "'";
        String resultChrono = mediatorDB.getValor(chrono, db);
        editTextChrono.setText(resultChrono);

        String tpq = "SELECT TPQ FROM SU WHERE ID = '" + SuID + "'";
        String resultTpq = mediatorDB.getValor(tpq, db);
        editTextTPQ.setText(resultTpq);

        String taq = "SELECT TAQ FROM SU WHERE ID = '" + SuID + "'";
        String resultTaq = mediatorDB.getValor(taq, db);
        editTextTAQ.setText(resultTaq);

        String criterion = "SELECT PROBATIO_TEMPORIS_DATI FROM SU WHERE ID = '" + SuID + "'";
        String resultCriterion = mediatorDB.getValor(criterion, db);
        editTextDatationCriterion.setText(resultCriterion);

        String reliability = "SELECT FIRMITAS_TEMPORIS_DATI FROM SU WHERE ID = '" + SuID + "'";
        String resultReliability = mediatorDB.getValor(reliability, db);
        editTextReliabilityIndex.setText(resultReliability);

        db.close();
        mediatorDB.close();

        ((SuFormMain)mActivity).setExecutionEndTime(System.currentTimeMillis());

        //check execution time of this function
        ((SuFormMain)mActivity).setExecutionEndTime(System.currentTimeMillis());
        ((SuFormMain)mActivity).setTimeOfExecutionChrono(((SuFormMain)mActivity).getExecutionEndTime() -
                ((SuFormMain)mActivity).getExecutionStartTime());
        // Elapsed time is measured from the start time that SuFormMain holds, so it covers
        // whatever happened since that start was set, not only this method.
        Log.d(TAG, "iliumcontrol. Elapsed time in milliseconds: " +
                ((SuFormMain)mActivity).getTimeOfExecutionChrono());

    }

    /**
     * Retrieves data from the database and populates the fields.
     *
     * @param SuID ID of the SU to retrieve.
     */


    public void RetrieveValues(String SuID){

        // escape single quotes for the SQL string literal
        SuID = SuID == null ? null : SuID.replace("'", "''");

        // All six fields are disabled before the lookups start and stay disabled until
        // EnableNegativeFields or EnablePositiveFields is called.
        DisableAllFieldsForView();
        //populate spinner by getting the value for a request in the SU table.
        valueRetrievedPeriodTask = new PopulateTextFields(
                getActivity(), this, spinnerPeriod).execute("SELECT AEVUM FROM SU WHERE ID = '" + SuID + "'");

        valueRetrievedChronoTask = new PopulateTextFields(
                getActivity(), this, editTextChrono).execute("SELECT TEMPUS FROM SU WHERE ID = '" + SuID + "'");

        valueRetrievedTpqTask = new PopulateTextFields(
                getActivity(), this, editTextTPQ).execute("SELECT TPQ FROM SU WHERE ID = '" + SuID + "'");

        valueRetrievedTaqTask = new PopulateTextFields(
                getActivity(), this, editTextTAQ).execute("SELECT TAQ FROM SU WHERE ID = '" + SuID + "'");

        valueRetrievedDatationCriterionTask = new PopulateTextFields(
                getActivity(), this, editTextDatationCriterion).execute("SELECT PROBATIO_TEMPORIS_DATI FROM SU WHERE ID = '" + SuID + "'");

        valueRetrievedReliabilityIndexTask = new PopulateTextFields(
                getActivity(), this, editTextReliabilityIndex).execute("SELECT FIRMITAS_TEMPORIS_DATI FROM SU WHERE ID = '" + SuID + "'");

    }

    public void PopulateFields(){

        // Only "edit" and "view" load stored values. Any other mode leaves the fields as they are.
        if (((SuFormMain) mActivity).getMode().equals("edit")) {
            RetrieveValues(((SuFormMain) mActivity).getIdSu());
        }//if edit

        else if (((SuFormMain) mActivity).getMode().equals("view")) {
            RetrieveValues(((SuFormMain) mActivity).getIdSu());
            DisableAllFieldsForView();
        }// if view

        else if (((SuFormMain) mActivity).getMode().equals("edit")) {
            editTextChrono.setText("");
            editTextTPQ.setText("");
            editTextTAQ.setText("");
            editTextDatationCriterion.setText("");
            editTextReliabilityIndex.setText("");

        }

    }

    public void DisableAllFieldsForView(){
        spinnerPeriod.setEnabled(false);
        editTextChrono.setEnabled(false);
        editTextTPQ.setEnabled(false);
        editTextTAQ.setEnabled(false);
        editTextDatationCriterion.setEnabled(false);
        editTextReliabilityIndex.setEnabled(false);
    }


    /**
     * Basic getters
     */

    public String getSpinnerPeriod() {
        // Requires a selected item. An empty adapter gives null here.
        return spinnerPeriod.getSelectedItem().toString();
    }


    public String getEditTextChronology() {
        return editTextChrono.getText().toString();
    }

    public String getEditTextTPQ() {
        return editTextTPQ.getText().toString();
    }

    public String getEditTextTAQ() {
        return editTextTAQ.getText().toString();
    }

    public String getEditTextDatationCriterion() {
        return editTextDatationCriterion.getText().toString();
    }

    public String getEditTextReliabilityIndex() {
        return editTextReliabilityIndex.getText().toString();
    }

    /**
     * Callbacks implementations
     */

    @Override
    public void onLoadSuggestionsCompleted(TreeSet<String> setForSuggestions, AutoCompleteTextView targetTextView) {

        // The TreeSet gives the dropdown unique values in sorted order. The ArrayList copy lets
        // ArrayAdapter index them.
        ArrayList<String> suggestions = new ArrayList(setForSuggestions); //copy the TreeSet into an ArrayList

        ArrayAdapter<String> suggestionsAdapter = new ArrayAdapter(mActivity,
                android.R.layout.simple_list_item_1, suggestions);
        targetTextView.setAdapter(suggestionsAdapter);

    }//suggestions onLoadSuggestionsCompleted callback



    @Override
    public void onSuggestionsError(String errorLoadSuggestions) {
    }

    public void addToPopulatedFields() {
        this.populatedFields++;
    }

    @Override
    public void onPopulateTextViewsCompleted(String resultRequest, View targetTextView) {

        // The order of these checks matters: AutoCompleteTextView is itself a TextView, so it must
        // be tested first, and a Spinner is not a TextView, so it only reaches the third branch.
        if( targetTextView instanceof AutoCompleteTextView){
            ((AutoCompleteTextView) targetTextView).setText(resultRequest); //edittexts that support autocomplete.
        }
        else  if( targetTextView instanceof TextView){
            ((TextView) targetTextView).setText(resultRequest);// a single textview
        }

        else if(targetTextView instanceof Spinner) {


            int viewID = targetTextView.getId();


            switch(viewID) {

                case (R.id.suFormPeriod_spinner):

                    int pos = 0;

                    // A stored period that is not in the current culture's list is appended to the
                    // adapter, so a record saved under another periodization still shows its value
                    // instead of the first entry.
                    if(!resultRequest.equals(null)) {
                        boolean found = false;
                        for (int i = 0; i < adapterPeriod.getCount(); i++) {
                            if (resultRequest.equals(adapterPeriod.getItem(i))) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // no existe, lo inserto
                            adapterPeriod.add(resultRequest);
                        }
                        // After the optional add the value is always in the adapter, so
                        // getPosition returns the first matching index, never -1.
                        pos = adapterPeriod.getPosition(resultRequest);
                        spinnerPeriod.setSelection(pos);

                    }

                    break;

            }//end switch period


        }//end else if


        ((SuFormMain)mActivity).addToPopulatedFields();
        this.addToPopulatedFields();

        // Every completed callback is counted here, whatever its target, including ones whose
        // spinner id matches no case. RetrieveValues starts six lookups, so the tab is marked
        // loaded once the count reaches the limit SuFormMain reports. The counter is reset only
        // when onResume loads the values again, so any other second RetrieveValues on the same
        // instance starts from the old count.
        if(this.populatedFields >= ((SuFormMain)mActivity).getMAX_CHRONO_FIELDS()){
            this.fieldsLoaded = true;
            ((SuFormMain)mActivity).SetChronologyTabFieldsLoaded(true);
            ((SuFormMain)mActivity).onVariableChanged(true);

        }//if
            if(this.fieldsLoaded){
                ((SuFormMain)mActivity).getCurrentTabIndex();
            }


    }//end onPopulateTextViewsCompleted

    public void EnableNegativeFields(){
        spinnerPeriod.setEnabled(true);
        editTextChrono.setEnabled(true);
        editTextTPQ.setEnabled(true);
        editTextTAQ.setEnabled(true);
        editTextDatationCriterion.setEnabled(true);
        editTextReliabilityIndex.setEnabled(true);
    }

    public void EnablePositiveFields(){
        spinnerPeriod.setEnabled(true);
        editTextChrono.setEnabled(true);
        editTextTPQ.setEnabled(true);
        editTextTAQ.setEnabled(true);
        editTextDatationCriterion.setEnabled(true);
        editTextReliabilityIndex.setEnabled(true);
    }


    /**
     * Asynctasks implementations: 1. Gets values from past results to populate the views, 2. Gets suggestion
     * values to place on autocomplete views.
     */

    private class ChargeSuggestionsTask extends AsyncTask<String, Void, TreeSet<String>> {

        TreeSet<String> suggestions = new TreeSet<String>();
        private final OnSuggestionsListener mListener;
        private AutoCompleteTextView targetTextView;

        ChargeSuggestionsTask(OnSuggestionsListener listener, AutoCompleteTextView targetTextView) {
            mListener = listener;
            this.targetTextView = targetTextView;
        }

        @Override
        protected TreeSet<String> doInBackground(String... params) {
            DatabaseHelper dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            //get suggestions. Get unique values of a column and refresh the listener (custom callback), perform the fill (onSuggestion completed)
            for (String s : params) {
                // Each query replaces the previous result, so with several queries only the last
                // one's values are kept.
                suggestions = dbHelper.getValoresUnicos(s,db);
                // On cancellation the partial result is returned, but it is not delivered because
                // onPostExecute is skipped for cancelled tasks.
                if (this.isCancelled()) {
                    break;
                }
            }
            db.close();
            dbHelper.close();
            return suggestions;
        }

        @Override
        protected void onPostExecute(TreeSet<String> suggestions) {
            // The field and the parameter hold the same set, because doInBackground returns the
            // field it last assigned.
            if (mListener != null)
                mListener.onLoadSuggestionsCompleted(this.suggestions, this.targetTextView);


        }
    }


    private class PopulateTextFields extends AsyncTask<String, Integer, String> {

        private final OnPopulateFieldsListener mListener;
        String valueRetrievedFromDatabase;
        private View targetTextView;

        PopulateTextFields(Context c, OnPopulateFieldsListener listener, View targetTextView) {
            mListener = listener;
            this.targetTextView = targetTextView;
        }

        @Override
        protected String doInBackground(String... params) {
            DatabaseHelper dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            //get the stored value of the requested column and pass it to the listener (custom callback)
            for (String s : params) {
                valueRetrievedFromDatabase = dbHelper.getValor(s, db);
                if (this.isCancelled()) {
                    break;
                }
            }
            db.close();
            dbHelper.close();
            return valueRetrievedFromDatabase;
        }

        @Override
        protected void onPostExecute(String valueRetrieved) {
            // The field holds the same value doInBackground returned. For a single query that is
            // that query's result.
            if (mListener != null)
                mListener.onPopulateTextViewsCompleted(valueRetrievedFromDatabase, this.targetTextView);


        }
    }


}

/*
 * Fragment for the administration tab of an SU record: a spinner for the affected degree, an
 * author field with autocomplete, and a date field with a picker. On view creation it reads the
 * database name from shared preferences into Globals, builds the views, starts a background query
 * for author suggestions and applies any values passed in the arguments. Depending on the host
 * SuFormMain mode, it either pre-fills the session user and today's date ("new") or loads the
 * record's three columns through three PopulateTextFields tasks ("view", "edit"). Each finished
 * task calls back into onPopulateTextViewsCompleted, which counts loaded fields here and in the
 * activity and notifies the activity when the counts reach its limits. onPause cancels pending
 * tasks, and onResume restarts loading if the affected-degree task was cancelled before all fields
 * loaded.
 */
package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.listeners.OnPopulateFieldsListener;
import org.eu.archaeologica.ilium.listeners.OnSuggestionsListener;
import org.eu.archaeologica.ilium.utilities.DatePickerFragment;

/**
 * Implements the listener interfaces so its own inner tasks and the date picker can report results
 * back to it. Every method casts the host activity to SuFormMain, so hosting it in any other
 * activity throws ClassCastException.
 */
public class SuFormAdministration extends Fragment implements DatePickerFragment.TheListener,OnSuggestionsListener,OnPopulateFieldsListener {
    /*
     * Fragment with the administration fields of the SU form.
     */

    public static final String PREFS_NAME = "iliumPreferencesFile";

    Spinner spinnerAffected;
    Button buttonSetDate;
    AutoCompleteTextView editTextFilledByAuthor;
    TextView editTextDate;
    /**
     * Backs spinnerAffected; database values missing from the resource array are appended to it so
     * they can still be selected.
     */
    private ArrayAdapter<CharSequence> adapterSpinnerAffected;
    SharedPreferences settings;
    /**
     * Set only in onAttach when the context is an Activity; it stays null otherwise and every
     * later cast of it fails.
     */
    private Activity mActivity;
    /**
     * Kept so onPause can cancel them; onResume checks valueRetrievedAffectedTask to decide
     * whether loading must restart.
     */
    private AsyncTask suggestionsAuthorTask, valueRetrievedAffectedTask, valueRetrievedAuthorTask, valueRetrievedDateTask;
    public SuFormAdministration(){}
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Counts PopulateTextFields callbacks for this tab; onResume resets it to 0 before reloading,
     * and it is compared against the activity's administration field limit.
     */
    private int populatedFields = 0;
    /**
     * Becomes true once the count reaches the limit, which stops onResume from starting another
     * reload.
     */
    boolean fieldsLoaded = false;

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.mActivity = (Activity) context;
        }
    }


    /**
     * A fresh start loads values according to the mode. After recreation with saved state nothing
     * is queried again, and in view mode the fields are only disabled again.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null){
            PopulateFields();
        }
        else{
            if(((SuFormMain)mActivity).getMode().equals("view")) DisableAllFieldsForView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //Getting the name of the database from the preferences
        settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // The regex removes the last dot and everything after it: "site.db" becomes "site",
        // "a.b.sqlite" becomes "a.b", and a name without a dot stays unchanged.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.su_form_administration, container, false);

        editTextFilledByAuthor = view.findViewById(R.id.suFormEditTextFilledByAuthor);
        editTextDate=view.findViewById(R.id.suFormEditTextDate);
        buttonSetDate=view.findViewById(R.id.formButtonSetDate);
        //Overwrite default style spinnerAffected
        spinnerAffected=view.findViewById(R.id.suFormSpinnerAffected);
        String[] spinnerAffectedOptions = getResources().getStringArray(R.array.su_affected_array);
        // The resource array is copied into an ArrayList because an adapter over Arrays.asList
        // cannot grow, and adding an unknown value would then throw UnsupportedOperationException.
        adapterSpinnerAffected=new ArrayAdapter(mActivity,R.layout.spinner_item,new ArrayList(Arrays.asList(spinnerAffectedOptions)));
        adapterSpinnerAffected.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAffected.setAdapter(adapterSpinnerAffected);
        //Setting the suggestions for the author field. Change if the column names of the table change.
        suggestionsAuthorTask = new ChargeSuggestionsTask(this,editTextFilledByAuthor).execute("SELECT AUCTOR_SCHEDAE FROM SU");
        buttonSetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        // Argument values replace the defaults; a missing "affectedSpinnerPosition" key makes
        // getInt return 0, which selects the first option.
        Bundle bundle = this.getArguments();
        if(bundle!=null){
            editTextFilledByAuthor.setText(bundle.getString("filledBy"));
            editTextDate.setText(bundle.getString("date"));
            spinnerAffected.setSelection(bundle.getInt("affectedSpinnerPosition"));
        }
        return view;
    }

    /**
     * A task cancelled here never reaches onPostExecute, so its field is not counted as populated;
     * onResume loads the values again.
     */
    public void onPause() {
        super.onPause();
        if(suggestionsAuthorTask!=null) suggestionsAuthorTask.cancel(true);
        if(valueRetrievedAffectedTask!=null) valueRetrievedAffectedTask.cancel(true);
        if(valueRetrievedAuthorTask!=null) valueRetrievedAuthorTask.cancel(true);
        if(valueRetrievedDateTask!=null) valueRetrievedDateTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values whose loading onPause cancelled are loaded again.
        if(!fieldsLoaded && valueRetrievedAffectedTask!=null && valueRetrievedAffectedTask.isCancelled()){
            // Restarts this tab's count so that the three reloaded fields again reach the limit
            // exactly.
            populatedFields = 0;
            RetrieveValues(((SuFormMain) mActivity).getIdSu());
        }
    }

    /**
     * Does the same loading as RetrieveValues, but runs all three queries on the calling thread,
     * then records how long the administration tab took in the activity's timing fields.
     */
    public void RetrieveValuesWithoutAsyncTask(String idSU){
        // Single quotes are doubled so the id stays inside the SQL string literal
        String id = String.valueOf(idSU).replace("'", "''");
        DatabaseHelper dbH = new DatabaseHelper(mActivity,Globals.dbName);
        SQLiteDatabase db=dbH.getReadableDatabase();
        String value = dbH.getValor("SELECT GRADUS_IN_QUO_TANGATUR FROM SU WHERE ID = '"+id+"'",db);
        // A null result leaves the spinner selection unchanged.
        if(value != null){
            // Flag for whether the value is already an option. For example, "X" not among four
            // options is appended, so getPosition returns 4 and the spinner selects it.
            int resultadosSpinner=0;
            for(int i=0;i<adapterSpinnerAffected.getCount();i++){
                if (value.equals(adapterSpinnerAffected.getItem(i))){
                    resultadosSpinner=1;
                    break;
                }
            }
            if(resultadosSpinner==0) adapterSpinnerAffected.add(value);
            int position = adapterSpinnerAffected.getPosition(value);

            spinnerAffected.setSelection(position);
        }
        editTextFilledByAuthor.setText(dbH.getValor("SELECT AUCTOR_SCHEDAE FROM SU WHERE ID = '"+id+"'",db));
        editTextDate.setText(dbH.getValor("SELECT DIES FROM SU WHERE ID = '"+id+"'",db));
        db.close();
        dbH.close();
        ((SuFormMain)mActivity).setExecutionEndTime(System.currentTimeMillis());
        ((SuFormMain)mActivity).setExecutionEndTime(System.currentTimeMillis());
        ((SuFormMain) mActivity).setTimeOfExecutionAdministration(((SuFormMain) mActivity).getExecutionEndTime() - ((SuFormMain) mActivity).getExecutionStartTime());
        Log.d(TAG, "iliumcontrol. Elapsed time in milliseconds: " + ((SuFormMain) mActivity).getTimeOfExecutionAdministration());
        Log.d(TAG, "iliumcontrol. Elapsed TOTAL time in milliseconds: " + ((SuFormMain) mActivity).getTimeOfExecutionTotal());
    }

    /**
     * Disables the fields before the queries start, so edit mode also begins with them disabled;
     * this method never re-enables them.
     */
    public void RetrieveValues(String idSU){
        // Single quotes are doubled so the id stays inside the SQL string literal
        String id = String.valueOf(idSU).replace("'", "''");
        DisableAllFieldsForView();
        // The three tasks run independently and may finish in any order; each one's callback adds
        // one to the counters.
        valueRetrievedAffectedTask = new PopulateTextFields(getActivity(),this, spinnerAffected).execute("SELECT GRADUS_IN_QUO_TANGATUR FROM SU WHERE ID = '"+id+"'");
        valueRetrievedAuthorTask = new PopulateTextFields(getActivity(),this, editTextFilledByAuthor).execute("SELECT AUCTOR_SCHEDAE FROM SU WHERE ID = '"+id+"'");
        valueRetrievedDateTask = new PopulateTextFields(getActivity(), this, editTextDate).execute("SELECT DIES FROM SU WHERE ID = '"+id+"'");
    }

    /**
     * Switching on a null mode throws NullPointerException; any mode other than the three cases
     * leaves the fields untouched.
     */
    public void PopulateFields(){
        String mode = ((SuFormMain)mActivity).getMode();
        switch (mode) {
            case "view":
                RetrieveValues(((SuFormMain) mActivity).getIdSu());
                DisableAllFieldsForView();
                break;
            case "new":
            /*
             * Automatically puts the name of the connected user and the date when
             * a new SU record is created. Can be overwritten by the user.
             */
                editTextFilledByAuthor.setText(((SuFormMain) mActivity).getSessionData("user"));
                Calendar calendar = Calendar.getInstance();
                // Setting the calendar to its own year, month and day changes nothing; only the
                // date part reaches the year-month-day string below.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = format.format(calendar.getTime());
                editTextDate.setText(currentDate);
                break;
            case "edit":
                RetrieveValues(((SuFormMain) mActivity).getIdSu());
        }
    }

    public void DisableAllFieldsForView(){
        spinnerAffected.setEnabled(false);
        editTextFilledByAuthor.setEnabled(false);
        editTextDate.setEnabled(false);
        buttonSetDate.setEnabled(false);
    }

    public String getEditTextFilledByAuthor(){
        return editTextFilledByAuthor.getText().toString();
    }

    public String getEditTextDate(){
        return editTextDate.getText().toString();
    }

    public String getSpinnerAffected(){
        return spinnerAffected.getSelectedItem().toString();
    }

    //SIF DATE PICKER

    public void showDatePickerDialog(View v){
        // Request code 1 is the one onActivityResult checks before reading the "key_date" extra.
        DialogFragment datePicker = new DatePickerFragment();
        datePicker.setTargetFragment(this, 1);
        datePicker.show(getActivity().getSupportFragmentManager(),"datePicker");
    }

    @Override
    public void returnDate(String fecha){
        editTextDate.setText(fecha);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1, data must not be null, or getStringExtra throws.
        if(requestCode==1) {
            String date = data.getStringExtra("key_date");
            editTextDate.setText(date);
        }
    }

    //FIN DATE PICKER

    // Block of autocomplete implementation

    private class ChargeSuggestionsTask extends AsyncTask<String, Void, TreeSet<String>> {
        /**
         * Holds the result of the last query run; if the task is cancelled, the loop stops after
         * the current query.
         */
        TreeSet<String> suggestions = new TreeSet<String>();
        private final OnSuggestionsListener mListener;
        private AutoCompleteTextView targetTextView;

        ChargeSuggestionsTask(OnSuggestionsListener listener, AutoCompleteTextView targetTextView) {
            mListener = listener;
            this.targetTextView = targetTextView;
        }

        /**
         * Runs each query in turn and replaces the set each time, so only the last query's
         * distinct values are returned.
         */
        protected TreeSet<String> doInBackground(String... query) {
            DatabaseHelper dbH = new DatabaseHelper(mActivity, Globals.dbName);
            SQLiteDatabase db = dbH.getReadableDatabase();
            int i, length = query.length;
            for (i = 0; i < length; i++) {
                suggestions = dbH.getValoresUnicos(query[i], db);
                if (isCancelled()) break;
            }
            db.close();
            dbH.close();
            return suggestions;
        }

        /**
         * Called only when the task was not cancelled; it passes the field rather than the
         * parameter, which refers to the same set.
         */
        protected void onPostExecute(TreeSet<String> result) {
            if (mListener != null)
                mListener.onLoadSuggestionsCompleted(suggestions, targetTextView);
        }

    }

    @Override
    public void onLoadSuggestionsCompleted(TreeSet<String> suggestions, AutoCompleteTextView targetTextView) {
        // The TreeSet arrives sorted and without duplicates, so the dropdown lists each author
        // once in natural string order.
        ArrayList<String> myArray = new ArrayList<>(suggestions);
        ArrayAdapter<String> adapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1, myArray);
        targetTextView.setAdapter(adapter);
    }

    @Override
    public void onSuggestionsError(String message) {

    }


    // Block of populate populate values implementation

    private class PopulateTextFields extends AsyncTask<String, Integer, String> {
        String valueRetrievedFromDatabase;
        private final OnPopulateFieldsListener mListener;
        private View targetTextView;

        PopulateTextFields(Context context, OnPopulateFieldsListener listener, View targetTextView) {
            mListener = listener;
            this.targetTextView = targetTextView;
        }


        /**
         * As with the suggestions task, only the value from the last query is kept; one query per
         * task is how RetrieveValues uses it.
         */
        protected String doInBackground(String... query) {
            DatabaseHelper dbH = new DatabaseHelper(mActivity, Globals.dbName);
            SQLiteDatabase db = dbH.getReadableDatabase();
            int i, length = query.length;
            for (i = 0; i < length; i++) {
                valueRetrievedFromDatabase = dbH.getValor(query[i], db);
                if (isCancelled()) break;
            }
            db.close();
            dbH.close();
            return valueRetrievedFromDatabase;
        }

        protected void onPostExecute(String result) {
            if (mListener != null)
                mListener.onPopulateTextViewsCompleted(valueRetrievedFromDatabase, targetTextView);
        }

    }

    @Override
    public void onPopulateTextViewsCompleted(String valueRetrievedFromDatabase, View targetTextView) {
        // The order of the checks matters: AutoCompleteTextView and EditText are subclasses of
        // TextView, while Spinner is not, so the spinner is handled only by the third branch.
        if(targetTextView instanceof AutoCompleteTextView) ((AutoCompleteTextView) targetTextView).setText(valueRetrievedFromDatabase);
        else if(targetTextView instanceof TextView) ((TextView) targetTextView).setText(valueRetrievedFromDatabase);
        else if(targetTextView instanceof Spinner && targetTextView.getId()==R.id.suFormSpinnerAffected && valueRetrievedFromDatabase != null){
            int resultadosSpinner=0;
            for(int i=0;i<adapterSpinnerAffected.getCount();i++){
                if (valueRetrievedFromDatabase.equals(adapterSpinnerAffected.getItem(i))){
                    resultadosSpinner=1;
                    break;
                }
            }
            if(resultadosSpinner==0) adapterSpinnerAffected.add(valueRetrievedFromDatabase);
            int position = adapterSpinnerAffected.getPosition(valueRetrievedFromDatabase);

            spinnerAffected.setSelection(position);
        }
        ((SuFormMain) mActivity).addToPopulatedFields();
        addToPopulatedFields();
        // With a limit of 3, the third callback marks the tab as loaded and notifies the activity;
        // later callbacks satisfy the condition again.
        if(populatedFields>=((SuFormMain) mActivity).getMAX_ADMINISTRATION_FIELDS()){
            fieldsLoaded=true;
            ((SuFormMain) mActivity).SetAdministrationTabFieldsLoaded(true);
            ((SuFormMain) mActivity).onVariableChanged(true);
        }
        // This count covers all tabs of the form. When it reaches the form's total, the elapsed
        // loading time is logged and the enter button is enabled.
        if (((SuFormMain)mActivity).getPopulatedFields()>=SuFormMain.getMaxFields()) {
            ((SuFormMain)mActivity).setExecutionEndTime(System.currentTimeMillis());
            ((SuFormMain)mActivity).setTimeOfExecutionAsyncronous(((SuFormMain) mActivity).getExecutionEndTime() - ((SuFormMain) mActivity).getExecutionStartTime());
            Log.d(TAG, "iliumcontrol. Elapsed TOTAL time in milliseconds: " + ((SuFormMain) mActivity).getTimeOfExecutionAsyncronous());
            ((SuFormMain) mActivity).setEnableEnterButton(true);
        }
    }

    public void addToPopulatedFields(){
        populatedFields ++;
    }

    /**
     * Re-enables the four controls that DisableAllFieldsForView turns off.
     */
    public void EnableNegativeFields(){
        spinnerAffected.setEnabled(true);
        editTextFilledByAuthor.setEnabled(true);
        editTextDate.setEnabled(true);
        buttonSetDate.setEnabled(true);
    }

    /**
     * Same body as EnableNegativeFields: all four controls are enabled.
     */
    public void EnablePositiveFields(){
        spinnerAffected.setEnabled(true);
        editTextFilledByAuthor.setEnabled(true);
        editTextDate.setEnabled(true);
        buttonSetDate.setEnabled(true);
    }
}

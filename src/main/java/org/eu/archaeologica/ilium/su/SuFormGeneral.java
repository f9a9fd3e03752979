package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
 This fragment lets the user fill in the general fields of the SU which are stored in the SU table.
 Some of those fields are represented using an AutoCompleteTextView widget (subtype, conservation, distinction criterion and definition). Their existing values are retrieved asynchronously
 in order to be offered as suggestions for the user. In order to retrieve the suggestions calls are done to the database using routines from the DatabaseHelper class.

 interface OnSuggestionsListener implemented. It lets obtain suggestions asynchronously. interface OnPopulateFieldsListener implemented. It lets load the fields of the form in case of edit or view.
 **/

public class SuFormGeneral extends Fragment implements OnSuggestionsListener, OnPopulateFieldsListener{
    // Counter of the fields already populated from the database, used to check if data has been properly loaded.
    private int populatedFields = 0;
    /**
     * Gates the type spinner handler. It becomes true once all general fields have reported back,
     * and at once for a new record.
     */
    boolean fieldsLoaded = false;


    /**
     * Set in onAttach only when the host is an Activity. Every cast to SuFormMain assumes the host
     * is one.
     */
    private Activity mActivity;
    private ArrayAdapter<CharSequence> adapterSpinnerType;
    private ArrayAdapter<CharSequence> adapterSpinnerGenesis;
    AutoCompleteTextView editTextSubType;
    Spinner spinnerType;
    Spinner spinnerGenesis;
    AutoCompleteTextView editTextDefinition;
    EditText editTextInterpretation;
    EditText editTextObservations;
    AutoCompleteTextView editTextConservation;
    AutoCompleteTextView editTextDistinctionCriterion;
    EditText editTextId;
    SQLiteDatabase db;
    SharedPreferences settings;
    private String mode="";
    public static final String PREFS_NAME = "iliumPreferencesFile";// The name of the SharedPreferences file in which we put the user setup
    // choices.
    String id = "";
    private final String TAG = this.getClass().getSimpleName();
    // For code debug

    // Async tasks retrieving data from the database. The methods to retrieve data from database are mainly at DatabaseHelper class.
    private AsyncTask suggestionsSubTypeTask;
    private AsyncTask suggestionsDistinctionCriterionTask;
    private AsyncTask suggestionsDefinitionTask;
    private AsyncTask suggestionsConservationTask;
    private AsyncTask valueRetrievedSubTypeTask;
    private AsyncTask valueRetrievedConservationTask;
    private AsyncTask valueRetrievedDistinctionCriterionTask;
    private AsyncTask valueRetrievedInterpretationTask;
    private AsyncTask valueRetrievedObservationsTask;
    private AsyncTask valueRetrievedDefinitionTask;
    private AsyncTask valueRetrievedTypeTask;
    private AsyncTask valueRetrievedGenesisTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Make use of savedState to ensure that we have not already populated the form fields
         if (savedInstanceState == null){
            // onCreateView has already run and set mode, so PopulateFields sees it. On recreation
            // the fields are not reloaded; only view mode has to be locked again.
            PopulateFields(mode,((SuFormMain)mActivity).getIdSu());
        }
         else if(mode.equals(("view"))){
            DisableAllFields();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // we pick up the variables with the location of the database (sqlite file path) from SharedPreferences
        settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // Strips only the last extension: "site.sqlite" becomes "site", "a.b.db" becomes "a.b",
        // and a name without a dot stays unchanged. The result is the prefix of new ids.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");// We remove the extension of
        // the name of the DB file and use it later as predefined text for the id field

        final View view = inflater.inflate(R.layout.su_form_general, container, false);
        // mode is read here, before onActivityCreated passes it to PopulateFields.
        mode = ((SuFormMain) mActivity).getMode();
        if (mode.equals(("view"))){
            id = ((SuFormMain) mActivity).getIdSu();
        }
        editTextId = view.findViewById(R.id.EditTextFindId);
        spinnerType = view.findViewById(R.id.suFormSpinnerType);
        editTextDefinition = view.findViewById(R.id.subType);
        editTextInterpretation = view.findViewById(R.id.suFormEditTextInterpretation);
        editTextObservations = view.findViewById(R.id.AutocompleteDescription);
        spinnerGenesis = view.findViewById(R.id.suFormSpinnerGenesis);
        editTextDistinctionCriterion = view.findViewById(R.id.suFormAutocompleteDistinctionCriterion);
        editTextSubType = view.findViewById(R.id.suFormAutocompleteSubtype);
        editTextConservation = view.findViewById(R.id.suFormAutocompleteConservation);

        // The order of su_types_array fixes positions 0, 1 and 2, which the type spinner handler
        // relies on.
        String[] types = getResources().getStringArray(R.array.su_types_array); // we load the set of values available for the su type field from arrays.xml
        // The list is copied into an ArrayList because add is used later for database values
        // missing from the resource array. A list from Arrays.asList alone is fixed-size, and add
        // would throw UnsupportedOperationException.
        adapterSpinnerType = new ArrayAdapter<> (mActivity, R.layout.spinner_item, new ArrayList<>(Arrays.asList(types)));
        /**
         * We also fill in the values for the type of su spinner.
         */
        adapterSpinnerType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapterSpinnerType);
        spinnerType.setOnTouchListener(new View.OnTouchListener() { // We don't want to change the type of su once the relations or other dependent data
            // have been defined. We get the current position of the spinner. If the user action (onTouch event) is action up we check if there is recorded data
            // depending on the type. In that case we refuse to make the change and show a popup dialog. If not we let user change the spinner choice
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Position before the touch, put back below if the change is refused.
                final int previousPosition = spinnerType.getSelectedItemPosition();
                // Here we get the current position of the spinner.
                int action = event.getAction();
                switch(action) {
                    // The check runs only when the finger is released, so it runs once per touch.
                    // Returning true consumes the event, so the spinner never handles it and its
                    // dropdown does not open while dependent data exists.
                    case MotionEvent.ACTION_UP:
                        // The user action is consider complete when the finger is released. If we don't wait until the end, the dialog box opens twice
                        if((((SuFormMain) mActivity).HasRelations()) || (((SuFormMain) mActivity).HasComposition()) || (((SuFormMain) mActivity).HasTexture()) || (((SuFormMain) mActivity).HasColor())
                            || (((SuFormMain) mActivity).HasConsistency()) || (((SuFormMain) mActivity).HasDip()) || (((SuFormMain) mActivity).HasDefinition()) || (((SuFormMain) mActivity).HasSubType())) {
                            // Further touches are blocked while the dialog is open.
                            spinnerType.setEnabled(false);
                            // The spinner stays disabled while the warning dialog is shown.
                            // We open the warning dialog
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                            alertDialogBuilder.setTitle(
                                    getResources().getString(R.string.Invalid_action));
                            alertDialogBuilder.setMessage(
                                    getResources().getString(R.string.su_already_has_relations_cannot_change_type));
                            alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only for the Ok button; the cancel listener below
                                    // covers the dialog closed another way.
                                    spinnerType.setEnabled(true);
                                    // When the AlertDialog is closed re-enable the spinner
                                    dialog.cancel();
                                }
                            });
                            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    spinnerType.setEnabled(true);
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            // Restores the position captured before the touch.
                            spinnerType.setSelection(previousPosition);
                            // In this case we return to the selection of the item as before the user pressed the TouchEvent over the spinner
                            return true;
                        }
                        // If there is no dependent data we consider the Touch event as completed.
                        else {
                            // With no dependent data the touch is reported as a click. Because
                            // false is returned, the spinner also handles it as usual.
                            v.performClick();
                        }
                        break;
                }
                return false;
            }
        });
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before loading has finished are ignored here, so filling the
                // form does not change which fields SuFormMain enables. Positions 0, 1 and 2
                // follow the order of su_types_array. Types appended to the adapter from the
                // database come after them and match no branch.
                if (fieldsLoaded) {
                    if (((SuFormMain) mActivity).getMode().equals("edit")|| ((SuFormMain) mActivity).getMode().equals("new")) {
                        if (position == 0) {
                            ((SuFormMain) mActivity).DisableAllFields();
                            ((SuFormMain) mActivity).setEnabledFieldsMode(0);
                        }
                        else if (position == 1) {
                            ((SuFormMain) mActivity).EnablePositiveFields();
                            ((SuFormMain) mActivity).setEnabledFieldsMode(1);
                            Log.d(TAG, "iliumcontrol. Positive Fields enabled in onItemSelected");

                        }
                        else if (position == 2) {
                            ((SuFormMain) mActivity).setEnabledFieldsMode(2);
                            ((SuFormMain) mActivity).EnableNegativeFields();
                        }
                    }
                }
                else{Log.d(TAG, "iliumcontrol. fieldsLoaded false");}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // We set now the spinner for the Genesis
        String[] genesis = getResources().getStringArray(R.array.su_genesis_array);
        adapterSpinnerGenesis = new ArrayAdapter<> (mActivity, R.layout.spinner_item, new ArrayList<>(Arrays.asList(genesis)));
        adapterSpinnerGenesis.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGenesis.setAdapter(adapterSpinnerGenesis);
        /**
         * We use the tasks below to retrieve the strings we need from database in order to build the suggestions for the autocompletetextviews.
         * The processing ends in the interface method onLoadSuggestionsCompleted.
         */
        // Subtypes suggestions

        suggestionsSubTypeTask= new ChargeSuggestionsTask(this,editTextSubType,getActivity()).execute("SELECT SUBGENUS FROM SU");
        // Task for the suggestions of AutocompleteTextview for the distinction criterion evidence (Agnitionis Probatio en el campo TSUDOC)
        suggestionsDistinctionCriterionTask= new ChargeSuggestionsTask(this,editTextDistinctionCriterion,getActivity()).execute("SELECT AGNITIONIS_PROBATIO FROM SU");
        // Task for the suggestions of AutocompleteTextview for the description field (Definitio en el campo TSUDOC
        suggestionsDefinitionTask= new ChargeSuggestionsTask(this,editTextDefinition,getActivity()).execute("SELECT DEFINITIO FROM SU");
        // Task for the suggestions of AutocompleteTextview for the site/sampling conservation field
        suggestionsConservationTask= new ChargeSuggestionsTask(this,editTextConservation,getActivity()).execute("SELECT CONSERVATIO FROM SU");

        /**
         * We observe changes in the text field Id with a TextWatcher to change the action bar title.
         */
        editTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * We change the ActionBarTitle depending on variable mode
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
               // Any mode other than new, edit or view leaves the title unchanged. A failure, such
               // as a null action bar, is only logged.
               try{
                   String id = editTextId.getText().toString();
                   switch(mode){
                       case"new":
                           ((SuFormMain) mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.new_su) + " " + id);
                           break;
                       case"edit":
                           ((SuFormMain) mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.Edit_Su) + " " + id);
                           break;
                       case"view":
                           ((SuFormMain) mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.View_Su) + " " + id);
                           break;
                   }

               }
               catch (Exception e){
                   Log.e(TAG, "ilium error. Error onTextChange" + e);


               }

            }
        });

        /**
         * If arguments were set for this fragment we fetch the field values from them
         */
        final Bundle args = getArguments();
        if (args != null){
            Log.d(TAG, "iliumcontrol argsGeneral != null");
            // Restores the form from the arguments. The spinner positions are indexes into the
            // adapters built above.
            spinnerType.setSelection(args.getInt("spinnerTypePosition"));
            editTextInterpretation.setText(args.getString("interpretation"));
            editTextObservations.setText(args.getString("observations"));
            editTextId.setText(args.getString("id"));
            spinnerGenesis.setSelection(args.getInt("GENESIS"));
            editTextSubType.setText(args.getString("SUBGENUS"));
            editTextConservation.setText(args.getString("CONSERVATIO"));
            editTextDistinctionCriterion.setText(args.getString("AGNITIONIS_PROBATIO"));
        }
        return view;
    }

    @Override
    public void onPause() {
        // Background tasks still running when the fragment is paused are cancelled
        super.onPause();
        // cancel(true) interrupts doInBackground, whose loop also checks isCancelled. A cancelled
        // task gets no onPostExecute, so it neither fills its field nor adds to populatedFields;
        // onResume starts the loading again.
        if(suggestionsSubTypeTask!=null){ suggestionsSubTypeTask.cancel(true); }
        if(suggestionsDistinctionCriterionTask!=null){ suggestionsDistinctionCriterionTask.cancel(true); }
        if(suggestionsDefinitionTask!=null){ suggestionsDefinitionTask.cancel(true); }
        if(suggestionsConservationTask!=null){ suggestionsConservationTask.cancel(true); }
        if(valueRetrievedSubTypeTask!=null){ valueRetrievedSubTypeTask.cancel(true); }
        if(valueRetrievedConservationTask!=null){ valueRetrievedConservationTask.cancel(true); }
        if(valueRetrievedDistinctionCriterionTask!=null){ valueRetrievedDistinctionCriterionTask.cancel(true); }
        if(valueRetrievedInterpretationTask!=null){ valueRetrievedInterpretationTask.cancel(true); }
        if(valueRetrievedObservationsTask!=null){ valueRetrievedObservationsTask.cancel(true); }
        if(valueRetrievedDefinitionTask!=null){ valueRetrievedDefinitionTask.cancel(true); }
        if(valueRetrievedTypeTask!=null){ valueRetrievedTypeTask.cancel(true); }
        if(valueRetrievedGenesisTask!=null){ valueRetrievedGenesisTask.cancel(true); }

    }

    // Doubles single quotes so that the value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Only single quotes are doubled, e.g. a'b becomes a''b. A null id stays null, and string
        // concatenation then writes the word null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Loads the same fields as RetrieveValues, synchronously on the calling thread, and records
     * the elapsed time in SuFormMain. It never updates populatedFields or fieldsLoaded.
     */
    public void RetrieveValuesWithoutAsyncTask(String id){
        /**
         * Method to retrieve values from database
         */
        ((SuFormMain) mActivity).setExecutionStartTime(System.currentTimeMillis());

        String escapedId = escapeSqlLiteral(id);
        DatabaseHelper db_connection = new DatabaseHelper(mActivity, Globals.dbName);
        db = db_connection.getReadableDatabase();
        String string = "SELECT GENUS FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String type = db_connection.getValor(string, db);
        // A null result leaves the spinner at its current selection.
        if (type != null) {
            int count1 = adapterSpinnerType.getCount();
            boolean found1 = false;
            for (int i = 0; i < count1; i++) {
                if (type.equals((adapterSpinnerType.getItem(i)))) {
                    found1 = true;
                    break;
                }
            }
            // If there isn't a match between the retrieved value and the ones available in the array resources, we add the option to the adapter
            if (!found1) {
                adapterSpinnerType.add(type);
            }
            // Without the add above, getPosition would return -1 here.
            int spinnerPosition1 = adapterSpinnerType.getPosition(type);
            spinnerType.setSelection(spinnerPosition1);
        }
        string = "SELECT GENESIS FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String genesis = db_connection.getValor(string, db);
        if (genesis != null) {
            int count = adapterSpinnerGenesis.getCount();
            boolean found2 = false;
            for (int j=0; j<count; j++) {
                if (genesis.equals((adapterSpinnerGenesis.getItem(j)))) {
                    found2 = true;
                    break;
                }
            }
            // Note that items added don't affect the array resource file
            if (!found2) {
                adapterSpinnerGenesis.add(genesis);
            }
            int spinnerPosition2 = adapterSpinnerGenesis.getPosition(genesis);
            spinnerGenesis.setSelection(spinnerPosition2);
        }
        string = "SELECT SUBGENUS FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String subType = db_connection.getValor(string, db);
        // setText(null) on a TextView shows an empty field.
        editTextSubType.setText(subType);
        string = "SELECT INTERPRETATIO FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String interpretation = db_connection.getValor(string, db);
        editTextInterpretation.setText(interpretation);
        string = "SELECT NOTATIONES FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String observations = db_connection.getValor(string, db);
        editTextObservations.setText(observations);

        string = "SELECT CONSERVATIO FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String conservation = db_connection.getValor(string, db);
        editTextConservation.setText(conservation);
        string = "SELECT AGNITIONIS_PROBATIO FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String distinctionCriterion = db_connection.getValor(string, db);
        editTextDistinctionCriterion.setText(distinctionCriterion);
        // Retrieving and placing the data to their fields
        string = "SELECT DEFINITIO FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
        String definition = db_connection.getValor(string, db);
        editTextDefinition.setText(definition);
        // Placing the data to the field
        db.close();
        db_connection.close();
        ((SuFormMain) mActivity).setExecutionEndTime(System.currentTimeMillis());
        ((SuFormMain) mActivity).setExecutionEndTime(System.currentTimeMillis());
        ((SuFormMain) mActivity).setTimeOfExecutionGeneral(((SuFormMain) mActivity).getExecutionEndTime() - ((SuFormMain) mActivity).getExecutionStartTime()); // Total elapsed time for the retrieval of the values
        Log.d(TAG, "iliumcontrol. Elapsed time in milliseconds: "+ ((SuFormMain) mActivity).getTimeOfExecutionGeneral());
        // Checking the elapsed time in selection of the database records
    }
    /**
     * Alternative method to set the fields needed with AsyncTask
     */
    public void RetrieveValues(String id) {
        ((SuFormMain) mActivity).setEnableEnterButton(false);
        /**
         * When the data is fetched from db for this fragment we disable the onEnterButton of the main fragment
         */
        /**
         * Method to retrieve values from database
         */

        ((SuFormMain) mActivity).setExecutionStartTime(System.currentTimeMillis());
        // Fields stay locked while results arrive. The Enter button of SuFormMain is switched off
        // above for the same period.
        DisableAllFields();

        String escapedId = escapeSqlLiteral(id);
        // Each task fills one widget and reports through onPopulateTextViewsCompleted. The number
        // of tasks started here must reach getMAX_GENERAL_FIELDS for fieldsLoaded to be set.
        valueRetrievedTypeTask = new PopulateTextFields(getActivity(), this, spinnerType).execute(("SELECT GENUS FROM " + "SU" + " WHERE ID = '" + escapedId + "'"));
        valueRetrievedGenesisTask = new PopulateTextFields(getActivity(), this, spinnerGenesis).execute(("SELECT GENESIS FROM " + "SU" + " WHERE ID = '" + escapedId + "'"));
        valueRetrievedSubTypeTask = new PopulateTextFields(getActivity(), this, editTextSubType).execute(("SELECT SUBGENUS FROM " + "SU" + " WHERE ID = '" + escapedId + "'"));
        valueRetrievedInterpretationTask = new PopulateTextFields(getActivity(), this, editTextInterpretation).execute(("SELECT INTERPRETATIO FROM " + "SU" + " WHERE ID = '" + escapedId + "'"));
        valueRetrievedObservationsTask = new PopulateTextFields(getActivity(), this, editTextObservations).execute(("SELECT NOTATIONES FROM " + "SU" + " WHERE ID = '" + escapedId + "'"));
        valueRetrievedConservationTask = new PopulateTextFields(getActivity(), this, editTextConservation).execute(("SELECT CONSERVATIO FROM " + "SU" + " WHERE ID = '" + escapedId + "'"));
        valueRetrievedDistinctionCriterionTask = new PopulateTextFields(getActivity(), this, editTextDistinctionCriterion).execute(("SELECT AGNITIONIS_PROBATIO FROM " + "SU" + " WHERE ID " +
                "= '" + escapedId + "'"));
        valueRetrievedDefinitionTask = new PopulateTextFields(getActivity(), this, editTextDefinition).execute(("SELECT DEFINITIO FROM " + "SU" + " WHERE ID = '" + escapedId + "'"));
    }


    /*
    Filling the form fields depending on the mode
     */
    public void PopulateFields(String mode, String id){
        // The id argument is replaced by the id held by SuFormMain.
        id = ((SuFormMain) mActivity).getIdSu();
        switch (mode) {
            case "new":
                // Nothing is loaded for a new record, so the type spinner handler works at once.
                fieldsLoaded = true;
                // New records start from the database file name, e.g. "site-".
                editTextId.setText(Globals.dbNameWithoutExtension + "-");
                editTextDefinition.setText("");
                editTextInterpretation.setText("");
                editTextObservations.setText("");
                editTextSubType.setText("");
                editTextConservation.setText("");
                editTextDistinctionCriterion.setText("");

                break;
            case "edit":
                editTextId.setText(((SuFormMain) mActivity).getIdSu());
                // RetrieveValues disables the fields as well, and they stay locked while its tasks
                // run.
                DisableAllFields();
                RetrieveValues(id);

                break;
            case "view":
                try {
                    editTextId.setText(id);
                    // RetrieveValues only starts tasks. Query failures happen inside the
                    // background tasks and do not reach this catch.
                    RetrieveValues(id);
                    DisableAllFields();
                } catch (SQLiteException e) {
                    Log.e(TAG, "ilium error: " + Arrays.toString(e.getStackTrace()));

                }
                break;
        }
    }

    /*
    Disabling the editable fields
     */
    public void DisableAllFields() {
        editTextId.setEnabled(false);
        spinnerType.setEnabled(false);
        editTextSubType.setEnabled(false);
        spinnerGenesis.setEnabled(false);
        editTextConservation.setEnabled(false);
        editTextDistinctionCriterion.setEnabled(false);
        editTextDefinition.setEnabled(false);
        editTextInterpretation.setEnabled(false);
        editTextObservations.setEnabled(false);
    }

    /*
    Enabling the editable fields
     */
    public void EnablePositiveFields() {
        editTextId.setEnabled(true);
        spinnerType.setEnabled(true);
        editTextDefinition.setEnabled(true);
        editTextInterpretation.setEnabled(true);
        editTextObservations.setEnabled(true);
        editTextSubType.setEnabled(true);
        spinnerGenesis.setEnabled(true);
        editTextConservation.setEnabled(true);
        editTextDistinctionCriterion.setEnabled(true);
    }
    /**
     * Enables the same fields as EnablePositiveFields.
     */
    public void EnableNegativeFields() {
        editTextId.setEnabled(true);
        spinnerType.setEnabled(true);
        editTextDefinition.setEnabled(true);
        editTextInterpretation.setEnabled(true);
        editTextObservations.setEnabled(true);
        editTextSubType.setEnabled(true);
        spinnerGenesis.setEnabled(true);
        editTextConservation.setEnabled(true);
        editTextDistinctionCriterion.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        String id = ((SuFormMain) mActivity).getIdSu();
        // Values whose loading onPause cancelled are loaded again.
        if (!fieldsLoaded && valueRetrievedTypeTask != null && valueRetrievedTypeTask.isCancelled()) {
            populatedFields = 0;
            RetrieveValues(id);
        }
        // The title uses the id currently in the field. In view mode, the type and genesis
        // selections are read again from the database on the main thread each time the fragment
        // resumes.
        if(((SuFormMain) mActivity).getMode().equals("new")) {
            ((SuFormMain) mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.new_su) + " " +
                    editTextId.getText().toString());
        }
        else if((((SuFormMain) mActivity).getMode().equals("edit"))) {
            ((SuFormMain) mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.Edit_Su) + " " +
                    editTextId.getText().toString());
        }
        else if (mode.equals(("view"))) {
            ((SuFormMain) mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.View_Su) + " " +
                    editTextId.getText().toString());
            DatabaseHelper db_connection = new DatabaseHelper(mActivity.getApplicationContext(), Globals.dbName);
            db = db_connection.getReadableDatabase();
            String escapedId = escapeSqlLiteral(id);
            String string1 = "SELECT GENUS FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
            String type = db_connection.getValor(string1, db);
            Log.d(TAG,"irdcontrol. mode view, class ="+ type);
            if(!(type == null)){
                int count1 = adapterSpinnerType.getCount();
                boolean found1 = false;
                for (int i=0; i<count1; i++) {
                    if (type.equals((adapterSpinnerType.getItem(i)))) {
                        found1 = true;
                        break;
                    }
                }
                if (!found1) {
                    adapterSpinnerType.add(type);
                }
                // Without the add above, getPosition would return -1 here.
                int spinnerPosition1 = adapterSpinnerType.getPosition(type);
                spinnerType.setSelection(spinnerPosition1);

            }
            string1= "SELECT GENESIS FROM " + "SU" + " WHERE ID = '" + escapedId + "'";
            String genesis = db_connection.getValor(string1, db);
            if(!(genesis == null)){
                int count = adapterSpinnerGenesis.getCount();
                boolean found2 = false;
                for (int j=0; j<count;j++) {
                    if (genesis.equals((adapterSpinnerGenesis.getItem(j)))) {
                        found2 = true;
                        break;
                    }
                }
                if (!found2) {
                    adapterSpinnerGenesis.add(genesis);
                }
                int spinnerPosition2 = adapterSpinnerGenesis.getPosition(genesis);
                spinnerGenesis.setSelection(spinnerPosition2);
            }
            db.close();
            // Retrieve the type and genesis choice again
        }
    }

    public String getEditTextId() {
        return editTextId.getText().toString();
    }

    public String getSpinnerType() {
        // getSelectedItem returns null when the adapter is empty, so this assumes the spinner has
        // items.
        return spinnerType.getSelectedItem().toString();
    }

    public int getSpinnerTypePosition(){
        return spinnerType.getSelectedItemPosition();
    }
    public String getSpinnerGenesis() {
        // Same as for the type spinner: this assumes the adapter is not empty.
        return spinnerGenesis.getSelectedItem().toString();
    }

    public String getEditTextDefinition() {
        return editTextDefinition.getText().toString();
    }

    public String getEditTextInterpretation() {
        return editTextInterpretation.getText().toString();
    }

    public String getEditTextConservation() {
        return editTextConservation.getText().toString();
    }

    public String getEditTextSubType() {
        return editTextSubType.getText().toString();
    }

    public String getEditTextDistinctionCriterion() {return editTextDistinctionCriterion.getText().toString();}

    public String getEditTextObservations() {
        return editTextObservations.getText().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // SuFormGeneral - Interface Suggestions for AutoCompleteTextviews ****************************************************
    @Override
    public void onLoadSuggestionsCompleted(final TreeSet<String> values, AutoCompleteTextView autoCompleteTextView) {
        /**
         * We set here the adapters for the AutoCompleteTextViews initializing the values for suggestions with the set of distinct items retrieved
         * from the database
         */
        ArrayList<String> listOfValues = new ArrayList<>(values);
        // The TreeSet yields distinct values in sorted order, which become the dropdown list.
        autoCompleteTextView.setAdapter(new ArrayAdapter<> (mActivity, android.R.layout.simple_list_item_1, listOfValues));
    }

    @Override
    public void onSuggestionsError(String error) {

    }
    public void addToPopulatedFields(){
        populatedFields++;

    }
    // SuFormGeneral - Interface OnPopulateFieldsListener to fetch values from database ****************************************************
    @Override
    public void onPopulateTextViewsCompleted(String values,View targetTextView) {
        /**
         * Receives the strings from PopulateTextFields and assigns it to the proper fields
         */
        if (targetTextView instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) targetTextView).setText(values);


        } else if (targetTextView instanceof TextView) {
            ((TextView) targetTextView).setText(values);

        } else if (targetTextView instanceof Spinner) {
            // Spinner is not a TextView, so only spinners reach this branch; AutoCompleteTextView
            // and EditText are caught above. The two spinners are told apart by view id.
            int spinnerId = targetTextView.getId();
            if (spinnerId == R.id.suFormSpinnerType) {
                if (values != null) {
                    int count1 = adapterSpinnerType.getCount();
                    boolean found1 = false;
                    for (int i = 0; i < count1; i++) {
                        if (values.equals((adapterSpinnerType.getItem(i)))) {
                            found1 = true;
                            break;
                        }
                    }
                    // Values not among the predefined options are added to the adapter
                    if (!found1) {
                        adapterSpinnerType.add(values);
                    }
                    int spinnerPosition1 = adapterSpinnerType.getPosition(values);
                    spinnerType.setSelection(spinnerPosition1);
                }

            }
            if (spinnerId == R.id.suFormSpinnerGenesis) {
                if (values != null) {
                    int count = adapterSpinnerGenesis.getCount();
                    boolean found2 = false;
                    for (int j = 0; j < count; j++) {
                        if (values.equals((adapterSpinnerGenesis.getItem(j)))) {
                            found2 = true;
                            break;
                        }
                    }
                    // Note that items added don't affect the array resource file
                    if (!found2) {
                        adapterSpinnerGenesis.add(values);
                    }
                    int spinnerPosition2 = adapterSpinnerGenesis.getPosition(values);
                    spinnerGenesis.setSelection(spinnerPosition2);

                }
            }
        }
        /*
        We count the populated fields and, once all the general fields have been loaded, we notify SuFormMain.
         */
        ((SuFormMain) mActivity).addToPopulatedFields();
        // Every result counts, including null values and spinners whose id matched neither branch,
        // so the total follows finished tasks, not filled fields.
        addToPopulatedFields();
        // fieldsLoaded flips once this fragment has received as many results as SuFormMain's
        // MAX_GENERAL_FIELDS. RetrieveValues starts eight tasks, each reporting once. Apart from
        // a new record, which loads nothing, until then the type spinner handler ignores
        // selections.
        if (populatedFields >= ((SuFormMain) mActivity).getMAX_GENERAL_FIELDS()) {
            fieldsLoaded = true;
            ((SuFormMain) mActivity).SetGeneralTabFieldsLoaded(true);
            ((SuFormMain) mActivity).onVariableChanged(true);
        }
    }

    private class ChargeSuggestionsTask extends AsyncTask<String, Void, TreeSet<String>> {
        /**
         * Class  to perform the search of proper suggestions for the values in the fields. The query per se is performed through the
         * class for connection to the database (in the class DatabaseHelper)
         */
        private final OnSuggestionsListener mListener ;

        private AutoCompleteTextView targetTextView;
        private Context mContext ;
        TreeSet<String> suggestions = new TreeSet<>();
        ChargeSuggestionsTask(OnSuggestionsListener listener,AutoCompleteTextView suggestionsTarget,Context context) {
            this.mListener = listener;
            //The listener is the fragment SuFormGeneral
            targetTextView = suggestionsTarget;
            mContext = context;
        }

        @Override
        protected TreeSet<String> doInBackground(final String... args) {
            DatabaseHelper db_connection = new DatabaseHelper(mContext, Globals.dbName);
            SQLiteDatabase readableDatabase = db_connection.getReadableDatabase();
            for (String arg : args) {
                    // Each query replaces the set, so with several arguments only the last result
                    // is kept. Every task here gets a single query.
                    suggestions = db_connection.getValoresUnicos(arg, readableDatabase);
                if (isCancelled()) break;
            }
            readableDatabase.close();
            db_connection.close();
            return suggestions;
        }

        @Override
        protected void onPostExecute(final TreeSet<String> values) {
            /**
             * method that returns the data obtained from the database query
             */
            if (mListener != null) {
                // suggestions is the same set doInBackground returned.
                mListener.onLoadSuggestionsCompleted(suggestions, targetTextView);
            }
        }
    }

    private class PopulateTextFields extends AsyncTask<String, Integer,String> {
        /**
         * Class  to perform the search of the values for the fields. The query per se is performed through the
         * class for connection to the database (in the class DatabaseHelper)
         */
        private final OnPopulateFieldsListener mListener ;

        private View targetTextView;
        String valueRetrievedFromDatabase;
        PopulateTextFields(Context context,OnPopulateFieldsListener listener,View valuesTarget) {
            this.mListener = listener;
            //The listener is the fragment SuFormGeneral
            targetTextView = valuesTarget;
        }

        @Override
        protected String doInBackground(final String... args) {
            // The context comes from the fragment's activity, so mActivity must be set before the
            // task runs.
            DatabaseHelper db_connection = new DatabaseHelper(SuFormGeneral.this.mActivity.getApplicationContext(), Globals.dbName);
            SQLiteDatabase readableDatabase = db_connection.getReadableDatabase();
            for (String arg : args) {
                valueRetrievedFromDatabase = db_connection.getValor(arg, readableDatabase);
                if(isCancelled()) break;
            }
            readableDatabase.close();
            db_connection.close();
            return valueRetrievedFromDatabase;
        }

        @Override
        protected void onPostExecute(final String values) {
            /**
             * method that sends to SuFormGeneral the data obtained from the database query through the variables declared in this class
             */
            if (mListener != null) {
                // This is the same string doInBackground returned; null is passed on as it is.
                mListener.onPopulateTextViewsCompleted(valueRetrievedFromDatabase, targetTextView);
            }

        }
    }


}

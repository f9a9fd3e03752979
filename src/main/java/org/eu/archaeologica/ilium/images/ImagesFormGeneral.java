/*
 * A fragment for the descriptive fields of an image record: id, type, subtype, description,
 * orientation, instrument and intervention. onCreateView reloads the database name into Globals
 * and fills the type box with suggestions from the distinct GENUS values. It then sets the fields
 * by the host's mode: "new" gives defaults derived from the database name, while "edit" and "view"
 * run one query per column for the current image id, and "view" also locks the fields. A text
 * watcher on the id keeps the action bar title in step, Bundle arguments override the loaded
 * values, and the intervention field ends up disabled in every mode. onResume sets the title by
 * mode, and the host reads the values back through the getters.
 */
package org.eu.archaeologica.ilium.images;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

public class ImagesFormGeneral extends Fragment {

    //Declaration
    String mode="";
    EditText editTextId;

    AutoCompleteTextView editTextType;
    AutoCompleteTextView editTextSubType;

    AutoCompleteTextView editTextDescription;
    private AutoCompleteTextView editTextOrientation;
    private AutoCompleteTextView editTextInstrument;
    private AutoCompleteTextView editTextIntervention;


    SharedPreferences settings;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    // ILIUM TAG
    private final String TAG=this.getClass().getSimpleName();
    /**
     * Opened in onCreateView for the genus query and closed inside each mode branch.
     */
    SQLiteDatabase db;

    /**
     * Set in onAttach only when the context is an Activity; onCreateView depends on it being
     * non-null and on the host being ImagesFormMain.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Retrieve the name of the current database from a saved SharedPreferences
        settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db","");
        Globals.dbDir = settings.getString("dbDir","");
        // Strips the last extension, e.g. "site.db" gives "site"; this value is used for the id
        // prefix and the intervention default.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

        View rootView  = inflater.inflate(R.layout.image_form_general, container, false);

        // Captured once here; the text watcher reads the mode again from the activity each time it
        // fires.
        mode = ((ImagesFormMain) mActivity).getMode();

        editTextId=rootView.findViewById(R.id.EditTextFindId);
        editTextType = rootView.findViewById(R.id.Type);
         editTextSubType = rootView.findViewById(R.id.subType);
        editTextOrientation = rootView.findViewById(R.id.AutocompleteSpecification);

        editTextDescription = rootView.findViewById(R.id.AutocompleteDescription);
        editTextInstrument = rootView.findViewById(R.id.AutocompleteInstrument);
        editTextIntervention = rootView.findViewById(R.id.EditTextIntervention);

          //Find out the unique values of genus to put into the AutoCompleteBox (editTextType), that acts as a spinner
        String query;
        TreeSet<String> uniqueValues;
        DatabaseHelper dbHelper = new DatabaseHelper(mActivity, Globals.dbName);

        Log.d(TAG, "iliumcontrol. dbHelper!=null");
        db = dbHelper.getReadableDatabase();
        query = "SELECT GENUS FROM IMAGINES";
        // The result is a TreeSet, so duplicates are dropped and values come out in natural string
        // order: "Plan", "Detail", "Plan" gives the list [Detail, Plan].
        uniqueValues = dbHelper.getValoresUnicos(query, db);
        List<String> items = new ArrayList<String>(uniqueValues);
        // Only the type box gets an adapter; the other autocomplete fields have no suggestion list
        // here.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                items);
        editTextType.setAdapter(adapter);
        // end of autocompletion
        String id=escapeQuotes(((ImagesFormMain) mActivity).getIdImage());
        switch (mode) {
            case "new":
            // For a database "site.db" the id starts as "site-" for the user to complete.
            editTextId.setText(Globals.dbNameWithoutExtension + "-");

            editTextType.setText("");
            editTextSubType.setText("");

            editTextDescription.setText("");
            editTextOrientation.setText("");
            editTextInstrument.setText("");
            // Intervention defaults to the database name and is locked below.
            editTextIntervention.setText(Globals.dbNameWithoutExtension);
            // "new" mode reads nothing more, so the connection opened for the genus query is
            // closed here.
            db.close();
            break;

            case "edit":
            // If a query throws SQLiteException, the error is logged, fields already set keep
            // their values, and finally still closes the connection.
            try{

                // The field shows the raw id; only the copy used in SQL is escaped.
                editTextId.setText(((ImagesFormMain) mActivity).getIdImage());
                editTextType.setText(dbHelper.getValor("SELECT GENUS FROM IMAGINES WHERE "+
                        "ID = '"+id+"'", db));

                editTextSubType.setText(dbHelper.getValor("SELECT SUBGENUS FROM IMAGINES WHERE ID = '"+id+"'", db));


                editTextDescription.setText(dbHelper.getValor("SELECT DESCRIPTIO FROM IMAGINES WHERE ID = '"+id+"'", db));
                editTextOrientation.setText(dbHelper.getValor("SELECT DIRECTIO FROM IMAGINES WHERE ID = '"+id+"'", db));
                editTextInstrument.setText(dbHelper.getValor("SELECT INSTRUMENTUM FROM IMAGINES WHERE ID = '"+id+"'", db));
                editTextIntervention.setText(dbHelper.getValor("SELECT ACTIO FROM IMAGINES WHERE ID = '"+id+"'", db));

            } catch (SQLiteException e) {
                Log.e(TAG, "ilium error: " + Arrays.toString(e.getStackTrace()));
            } finally {
                if(db != null) db.close();
            }
            break;
            case "view":
                try{
                    editTextId.setText(((ImagesFormMain) mActivity).getIdImage());
                    editTextType.setText(dbHelper.getValor("SELECT GENUS FROM IMAGINES WHERE "+
                            "ID = '"+id+"'", db));
                    editTextSubType.setText(dbHelper.getValor("SELECT SUBGENUS FROM IMAGINES WHERE ID = '"+id+"'", db));
                    editTextDescription.setText(dbHelper.getValor("SELECT DESCRIPTIO FROM IMAGINES WHERE ID = '"+id+"'", db));
                    editTextOrientation.setText(dbHelper.getValor("SELECT DIRECTIO FROM IMAGINES WHERE ID = '"+id+"'", db));
                    editTextInstrument.setText(dbHelper.getValor("SELECT INSTRUMENTUM FROM IMAGINES WHERE ID = '"+id+"'", db));
                    editTextIntervention.setText(dbHelper.getValor("SELECT ACTIO FROM IMAGINES WHERE ID = '"+id+"'", db));
                    // Same reads as edit mode, followed by locking every field.
                    DisableAllFieldsForView();
                } catch (SQLiteException e) {
                    Log.e(TAG, "ilium error " + Arrays.toString(e.getStackTrace()));
                } finally {
                    if(db != null) db.close();
                }
            break;
        }
        // Registered after the mode branch, so the initial fill does not fire it. The id set from
        // arguments below does, and updates the title.
        editTextId.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                //Dynamic texts
                String mode=((ImagesFormMain)mActivity).getMode();
                // Any mode other than "new" gets the edit title here, including "view".
                if(mode.equals("new")) {
                    //Add text to the action bar
                    ((ImagesFormMain) mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.New_image)+" "+editTextId.getText().toString());
                }
                else{
                    //Add text to the action bar
                    ((ImagesFormMain)mActivity).getSupportActionBar().setTitle(getResources().getString(R.string.Edit_image)+" "+editTextId.getText().toString());

                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}

        });

        //Get passed values, if any
        Bundle args = getArguments();
        // Arguments override every field including the id, and setting the id fires the watcher
        // above, which updates the title; a missing key sets empty text.
        if (args != null) {


            editTextIntervention.setText(args.getString("intervention"));
            editTextInstrument.setText(args.getString("instrument"));
            editTextOrientation.setText(args.getString("orientation"));
            editTextType.setText(args.getString("definition"));
            editTextSubType.setText(args.getString("subType"));

            editTextDescription.setText(args.getString("description"));
            editTextId.setText(args.getString("id"));


        }
        // Runs after the arguments are applied, so in every mode the intervention keeps its loaded
        // or default value and cannot be edited.
        editTextIntervention.setEnabled(false); //Once is filled, it cannot be modified.
        return rootView;
    }

    // Doubles single quotes so the value can be used inside an SQL string literal
    private static String escapeQuotes(String value) {
        // A null value passes through unchanged; it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Must run after the views are found in onCreateView.
     */
    public void DisableAllFieldsForView(){
        editTextId.setEnabled(false);
        editTextSubType.setEnabled(false);

        editTextInstrument.setEnabled(false);
        editTextType.setEnabled(false);
        editTextDescription.setEnabled(false);
        editTextIntervention.setEnabled(false);
        editTextOrientation.setEnabled(false);

    }


    /**
     Sets the action bar title according to the mode
     */
    @Override
    public void onResume() {
        super.onResume();

        // The title is the mode's label followed by the current id text; a mode other than these
        // three leaves the title as it was.
        if(((ImagesFormMain)mActivity).getMode().equals("new")) {
            //Add text to the action bar
            ((ImagesFormMain) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.New_image) + " " + editTextId.getText().toString());
        }
        else if(((ImagesFormMain)getActivity()).getMode().equals("edit")) {
            ((ImagesFormMain) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.Edit_image) + " " +editTextId.getText().toString());
        }
        else if(((ImagesFormMain)getActivity()).getMode().equals("view")){
            ((ImagesFormMain) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.View_image) + " " +editTextId.getText().toString());

        }

    }
    /**
     * Getters read the live widget text, so they include user edits and argument values.
     */
    public String getEditTextId() {
        return editTextId.getText().toString();
    } //getEditTextId
    /**
     * Returns the same text as getEditTextSubType.
     */
    public String getEditTextSubtype() {
        return editTextSubType.getText().toString();
    }
    public String getEditTextType() {

        return editTextType.getText().toString();
    } //getEditTextType
    public  String getEditTextSubType(){
        return editTextSubType.getText().toString();

    }
    public String getEditTextDescription(){
        return editTextDescription.getText().toString();

    }
    public String getEditTextOrientation(){
        return editTextOrientation.getText().toString();

    }
    public String getEditTextInstrument(){
        return editTextInstrument.getText().toString();

    }
    public String getEditTextIntervention(){
        return editTextIntervention.getText().toString();

    }



}

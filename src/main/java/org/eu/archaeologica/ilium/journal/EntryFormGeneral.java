/*
 * Fragment for an entry's ID, title and description, filled according to the mode that
 * EntryFormMain reports. Title suggestions come from the distinct existing titles in LIBELLUS. In
 * "new" mode the ID is prefilled with the database name and a hyphen, "edit" loads the stored
 * title and description, and "view" also disables the fields. A text watcher and onResume keep the
 * action bar title showing the current ID. Fragment arguments applied at the end override the
 * loaded values, and the getters expose the fields to the host.
 */
package org.eu.archaeologica.ilium.journal;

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
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

public class EntryFormGeneral extends Fragment {

    public static final String PREFS_NAME = "iliumPreferencesFile";

    SQLiteDatabase db;
    EditText editTextId;
    AutoCompleteTextView editTextTitle;
    EditText editTextDescription;
    SharedPreferences settings;
    /**
     * The mode is captured once when the view is created; the watcher and onResume query the
     * activity again instead.
     */
    String mode="";

    private final String TAG = this.getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // The same last-extension strip as in EntryFormAdministration; "troy.db" gives "troy",
        // which becomes the new-entry ID prefix below.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

        View view = inflater.inflate(R.layout.entry_form_general, container, false);

        mode = ((EntryFormMain) getActivity()).getMode();

        editTextId = view.findViewById(R.id.EditTextFindId);
        editTextTitle = view.findViewById(R.id.Title);
        editTextDescription = view.findViewById(R.id.AutocompleteDescription);

        DatabaseHelper bd = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
        // The title query runs before the switch. Each of the three mode branches closes this
        // handle, but a mode outside those three leaves it open.
        db = bd.getReadableDatabase();

        // Crear un conjunto ordenado para almacenar artículos únicos
        TreeSet<String> uniqueItems = bd.getValoresUnicos("SELECT TITULUS FROM LIBELLUS", db);

        // Convertir el conjunto ordenado en una lista para su uso en el AutocompleteTextView
        ArrayList<String> itemsToAutocomplete = new ArrayList<>(uniqueItems);

        // Crear y establecer el adaptador en el AutocompleteTextView
        ArrayAdapter<String> adapterItems = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, itemsToAutocomplete);
        // A TreeSet holds each title once in sorted order, so the suggestions contain no
        // duplicates.
        editTextTitle.setAdapter(adapterItems);

        // Bound as a query argument, so the ID is matched exactly and needs no escaping.
        String idEntry = ((EntryFormMain) getActivity()).getIdEntry();

        switch (mode){
            case "new":
                // A new ID starts as the database name plus a hyphen, for example "troy-", leaving
                // the user to type the rest.
                editTextId.setText(Globals.dbNameWithoutExtension + "-");
                editTextTitle.setText("");
                editTextDescription.setText("");
                db.close();
                break;
            case "edit" :

                try {
                    // The ID field shows the ID held by the activity, not a value read back from
                    // the table.
                    editTextId.setText(((EntryFormMain) getActivity()).getIdEntry());

                    editTextTitle.setText(bd.getValor("SELECT TITULUS FROM LIBELLUS WHERE ID = ?", db, idEntry));

                    editTextDescription.setText(bd.getValor("SELECT DESCRIPTIO FROM LIBELLUS WHERE ID = ?", db, idEntry));
                } catch (SQLiteException sqLiteException) {
                    // After a logged failure the fields keep whatever was set before the
                    // exception, and finally still closes the database.
                    Log.e(TAG,"ilium error: " + Arrays.toString(sqLiteException.getStackTrace()));
                } finally {

                    if (db != null)
                        db.close();
                }
                break;
            case "view" :

                try {
                    editTextId.setText(((EntryFormMain) getActivity()).getIdEntry());

                    editTextTitle.setText(bd.getValor("SELECT TITULUS FROM LIBELLUS WHERE ID = ?", db, idEntry));

                    editTextDescription.setText(bd.getValor("SELECT DESCRIPTIO FROM LIBELLUS WHERE ID = ?", db, idEntry));

                    DisableAllFieldsForView();

                } catch (SQLiteException sqLiteException) {
                    Log.e(TAG,"ilium error: " + Arrays.toString(sqLiteException.getStackTrace()));
                } finally {

                    if (db != null)
                        db.close();
                }

                break;
        }

        // The watcher is attached after the switch, so the mode-based setText calls above do not
        // fire it. Programmatic changes from the arguments below still do, as does typing. Any
        // mode other than "new" gets the Edit_Entry label here.
        editTextId.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (((EntryFormMain) getActivity()).getMode().equals("new")) {
                    ((EntryFormMain) getActivity()).getSupportActionBar()
                            .setTitle(getResources().getString(R.string.New_Entry) + " " + editTextId.getText().toString());
                } else {
                    ((EntryFormMain) getActivity()).getSupportActionBar()
                            .setTitle(getResources().getString(R.string.Edit_Entry) + " " + editTextId.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // Arguments override the values just loaded, and setting the ID fires the watcher so the
        // action bar title follows.
        Bundle args = getArguments();
        if (args != null) {
            editTextTitle.setText(args.getString("entry_title"));
            editTextDescription.setText(args.getString("entry_description"));
            editTextId.setText(args.getString("entry_id"));
        }

        return view;
    }


    public void DisableAllFieldsForView() {
        editTextId.setEnabled(false);
        editTextTitle.setEnabled(false);
        editTextDescription.setEnabled(false);
    }

    @Override
    public void onResume() {

        // The title is set here as well because the watcher fires only when the ID text changes;
        // view mode gets its own View_Entry label only here.
        super.onResume();

        if (((EntryFormMain) getActivity()).getMode().equals("new")) {
            ((EntryFormMain) getActivity()).getSupportActionBar()
                    .setTitle(getResources().getString(R.string.New_Entry) + " " + editTextId.getText().toString());
        } else if (((EntryFormMain) getActivity()).getMode().equals("edit")){
            ((EntryFormMain) getActivity()).getSupportActionBar()
                    .setTitle(getResources().getString(R.string.Edit_Entry) + " " + editTextId.getText().toString());
        } else if (((EntryFormMain) getActivity()).getMode().equals("view")){
            ((EntryFormMain) getActivity()).getSupportActionBar()
                    .setTitle(getResources().getString(R.string.View_Entry) + " " + editTextId.getText().toString());
        }
    }

    /**
     * These getters return the current text of each field, including any user edits made after
     * loading.
     */
    public String getEditTextId() {
        return editTextId.getText().toString();
    }
    public String getEditTextTitle() {
        return editTextTitle.getText().toString();
    }
    public String getEditTextDescription() {
        return editTextDescription.getText().toString();
    }
}

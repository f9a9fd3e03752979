/*
 * Builds the general tab of the material form. It inflates the layout, fills the nature spinner
 * from a string array and offers GENUS suggestions read from the MATERIAE table. It then fills or
 * clears the fields according to the mode that the host MaterialsFormMain reports. In edit and
 * view modes each field is loaded by id from the database, view mode also disables every input,
 * and new mode seeds the id with a prefix taken from the database name. Fragment arguments are
 * applied last and overwrite those values; the host reads the entered data back through the
 * getters, and the action bar title follows the id field.
 */
package org.eu.archaeologica.ilium.materials;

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
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

public class MaterialsFormGeneral extends Fragment {

//    lista desplegable de la inferfaz
    Spinner spinnerNature;
    /**
     * Mode string taken from the host activity; the switch below acts only on "edit", "view" and
     * "new".
     */
    String mode = "";

//    lista de opciones, cargada al crear o editar un objeto material
    ArrayAdapter<CharSequence> adapterSpinnerNature;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Readable connection opened in onCreateView and closed by each of the three mode branches
     * once the fields are filled.
     */
    SQLiteDatabase db;

    AutoCompleteTextView editTextDefinition;
    EditText editTextSubType;
    EditText editTextId,editTextDescription;

    SharedPreferences settings;
    /**
     * Name of the SharedPreferences file that holds the selected database name under "db" and its
     * directory under "dbDir".
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

// Traemos el valor de lo recargado anteriormente, nombre de nuestra base de datos, su ruta
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key yields an empty string, so the replaceFirst below always has a string to
        // work on.
        Globals.dbName=settings.getString("db", "");
        Globals.dbDir=settings.getString("dbDir", "");
        // Drops only the last extension: "troy.db" becomes "troy" and "a.b.db" becomes "a.b"; a
        // name with no dot, or one ending in a dot, is left unchanged.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

        View v = inflater.inflate(R.layout.materials_form_general, container, false);


        // The cast assumes the host is MaterialsFormMain; the mode it returns decides which branch
        // of the switch runs.
        mode = ((MaterialsFormMain) getActivity()).getMode();

// valores de constantes de cada par¡ametro por c¢digo de identificaci¢n
        editTextId = v.findViewById(R.id.EditTextFindId);
        spinnerNature = v.findViewById(R.id.Type);
        editTextDefinition = v.findViewById(R.id.subType);
        editTextSubType = v.findViewById(R.id.AutocompleteSpecification);
        editTextDescription = v.findViewById(R.id.AutocompleteDescription);


        String[] vocNatures = getResources().getStringArray(R.array.material_nature_array);

        // Copied into an ArrayList because the edit and view branches may add() a stored nature to
        // the adapter, which the fixed-size list from Arrays.asList would reject.
        final List<CharSequence> examplesNatures = new ArrayList<>(Arrays.asList(vocNatures));
        adapterSpinnerNature = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, examplesNatures);
        adapterSpinnerNature.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNature.setAdapter(adapterSpinnerNature);


// abriendo la base de datos para rellenar ciertos campos de texto pro autocompletiva
        DatabaseHelper baseDatos = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
        // This single readable connection serves the suggestion query and every per-field lookup
        // below.
        db = baseDatos.getReadableDatabase();

//Conectando con la base de datos para obtener los datos de los materiales para la autocompletiva en los campos Genus
        Set<String> valoresUnicosDefinicion;
        // The set keeps each GENUS once, and the suggestion order follows the set's iteration
        // order.
        valoresUnicosDefinicion = baseDatos.getValoresUnicos("SELECT GENUS FROM MATERIAE", db);

        // adaptador de autocompletado para el campo DEFINITION
        List<String> valDefinition = new ArrayList<String>(valoresUnicosDefinicion);
        // ArrayAdapter takes a List, so the set is copied into one first.
        ArrayAdapter<String> adapterDefinition = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, valDefinition);
        editTextDefinition.setAdapter(adapterDefinition);

// recuperado el id del material seleccionado
        String id = ((MaterialsFormMain)getActivity()).getIdMaterial();

        // Any mode other than these three leaves the fields as inflated.
        switch (mode) {
            case "edit":

// modo edición
                try {
// asigne a edittextid el id que recuperé anteriormente
                    editTextId.setText(((MaterialsFormMain)getActivity()).getIdMaterial());
                    // Each field is read with its own query on the same bound id, and all of
                    // them run before the connection is closed in finally.
                    String spinnerNatureString = baseDatos.getValor("SELECT ORIGO FROM MATERIAE WHERE ID = ?", db, id);
                    // A null result leaves the spinner on its default first entry.
                    if (spinnerNatureString != null) {
                        // As in view mode, a stored value missing from the list is added, so
                        // saving keeps it.
                        if (adapterSpinnerNature.getPosition(spinnerNatureString) < 0) adapterSpinnerNature.add(spinnerNatureString);
                        // getPosition returns -1 for a missing item, which is why the add above
                        // comes first: if the array has five entries and the stored nature is
                        // unknown, it is appended at index 5 and that index is selected.
                        int spinnerNaturePosition = adapterSpinnerNature.getPosition(spinnerNatureString);
                        spinnerNature.setSelection(spinnerNaturePosition);
                    }
                    editTextDefinition.setText(baseDatos.getValor("SELECT GENUS FROM MATERIAE WHERE ID = ?", db, id));
                    editTextSubType.setText(baseDatos.getValor("SELECT SUBGENUS FROM MATERIAE WHERE ID = ?", db, id));
                    editTextDescription.setText(baseDatos.getValor("SELECT DESCRIPTIO FROM MATERIAE WHERE ID = ?", db, id));

                } catch (SQLiteException sqlite) {
                    // Only the stack trace is logged, so a failing lookup leaves the later fields
                    // unfilled and the form still opens.
                    Log.e(TAG, "ilium error: " + Arrays.toString(sqlite.getStackTrace()));
                } finally {
                    // Closing in finally releases the connection whether or not a query failed,
                    // and it happens only after every field has been read.
                    if (db != null) {
                        db.close();
                    }
                }
                break;
            case "view":

// modo visualización
                try {

                    editTextId.setText(((MaterialsFormMain)getActivity()).getIdMaterial());
                    String spinnerNatureString = baseDatos.getValor("SELECT ORIGO FROM MATERIAE WHERE ID = ?", db, id);

                    if (spinnerNatureString != null) {
// si el valor guardado no está en la lista, se añade
                        int i;
                        // Linear search by equals; if the loop runs to the end, i equals the count
                        // and the stored nature is missing from the list.
                        for (i = 0; i < adapterSpinnerNature.getCount(); i++) {
                            if (spinnerNatureString.equals(adapterSpinnerNature.getItem(i))) {
                                break;
                            }
                        }
                        if (i == adapterSpinnerNature.getCount()) {
                            adapterSpinnerNature.add(spinnerNatureString);
                        }
                        // The position is now valid: it is either the existing index or the last
                        // one, just appended.
                        int spinnerNaturePosition = adapterSpinnerNature.getPosition(spinnerNatureString);
                        spinnerNature.setSelection(spinnerNaturePosition);
                    }
                    editTextDefinition.setText(baseDatos.getValor("SELECT GENUS FROM MATERIAE WHERE ID = ?", db, id));
                    editTextSubType.setText(baseDatos.getValor("SELECT SUBGENUS FROM MATERIAE WHERE ID = ?", db, id));
                    editTextDescription.setText(baseDatos.getValor("SELECT DESCRIPTIO FROM MATERIAE WHERE ID = ?", db, id));


                    // Fields are disabled only after they are filled, and setEnabled does not
                    // block setText, so the arguments bundle below can still overwrite them.
                    DisableAllFieldsForView();

                } catch (SQLiteException sqlite) {
                    Log.e(TAG, "ilium error: " + Arrays.toString(sqlite.getStackTrace()));
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                break;
            case "new":
                // New ids start with the database name minus its extension and a hyphen, so
                // "troy.db" gives "troy-" and the user types the rest.
                editTextId.setText(Globals.dbNameWithoutExtension + "-");
                editTextDefinition.setText("");
                editTextSubType.setText("");
                editTextDescription.setText("");
                // New mode reads no record, so the connection is closed straight away; the
                // suggestions were already loaded.
                db.close();
                break;
        }
        // Keeps the action bar title in step with the id as it changes; any mode other than "new"
        // gets the edit label here, and onResume then sets the view label for view mode.
        editTextId.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(((MaterialsFormMain)getActivity()).getMode().equals("new")) {
                    ((MaterialsFormMain)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.new_material) + " " + editTextId.getText().toString());
                }else{
                    ((MaterialsFormMain)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.Edit_Material) + " " + editTextId.getText().toString());
                }
            }
            // Only afterTextChanged does work; the other two callbacks are required by the
            // interface.
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void  onTextChanged(CharSequence s, int start, int before, int count) {}
        });


        // If the key is missing, getInt returns 0, which selects the first nature.
        if (savedInstanceState != null) {
            spinnerNature.setSelection(savedInstanceState.getInt("spinnerNaturePosition"));
        }

        // Arguments are applied last, so they override the database or new-mode values; a missing
        // key gives null, which shows as empty text, and the id setText also fires the watcher and
        // retitles the action bar.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            spinnerNature.setSelection(bundle.getInt("spinnerNaturePosition"));
            editTextDefinition.setText(bundle.getString("material_definition"));
            editTextSubType.setText(bundle.getString("material_subType"));
            editTextDescription.setText(bundle.getString("material_description"));
            editTextId.setText(bundle.getString("material_id"));
        }

        return v;
    }

// Desactivar los campos para modo visualizar
    public void DisableAllFieldsForView(){
        editTextId.setEnabled(false);
        editTextSubType.setEnabled(false);
        spinnerNature.setEnabled(false);
        editTextDefinition.setEnabled(false);
        editTextDescription.setEnabled(false);
    }


//Metódo para actualizar el título del actionbar, y mostrar el id utilizado.

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title from the current mode and id on every resume; an unrecognised mode leaves
        // the title unchanged.
        if(((MaterialsFormMain)getActivity()).getMode().equals("new")) {
            ((MaterialsFormMain)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.new_material) + " " + editTextId.getText().toString());
        }else if(((MaterialsFormMain)getActivity()).getMode().equals("edit")){
            ((MaterialsFormMain)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.Edit_Material) + " " + editTextId.getText().toString());
        }else if(((MaterialsFormMain)getActivity()).getMode().equals("view")){
            ((MaterialsFormMain)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.View_Material) + " " + editTextId.getText().toString());
        }
    }

    public String getEditTextId() {
        return editTextId.getText().toString();
    }

    /**
     * Returns the same field as getEditTextSubType below, which is the SUBGENUS input bound to
     * AutocompleteSpecification.
     */
    public String getEditTextSubtype() {
        return editTextSubType.getText().toString();
    }

    public String getSpinnerNature(){
        // Returns the selected text, which may be a nature appended from the database rather than
        // one from the string array.
        return spinnerNature.getSelectedItem().toString();
    }

    /**
     * After an append this index can go past the array's last entry, so it has meaning only for
     * this adapter instance.
     */
    public int getSpinnerNaturePosition(){
        return spinnerNature.getSelectedItemPosition();
    }

    public String getEditTextDefinition() {
        // Holds the GENUS value, although its view is bound to the id subType.
        return editTextDefinition.getText().toString();
    }

    public String getEditTextSubType() {
        return editTextSubType.getText().toString();
    }

    public String getEditTextDescription() {
        return editTextDescription.getText().toString();
    }
}

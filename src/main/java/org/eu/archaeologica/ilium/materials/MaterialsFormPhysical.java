/*
 * Builds the physical tab of the material form: texture, colour and consistency fields plus two
 * buttons for the Munsell colour chart. Texture and consistency get autocomplete suggestions from
 * the distinct values already stored in MATERIAE. The fields are then filled by id in edit and
 * view modes or cleared in new mode, and the database is closed once that is done. View mode also
 * disables every control. Fragment arguments are applied last and overwrite those values, and the
 * host reads the results through the three getters.
 */
package org.eu.archaeologica.ilium.materials;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

public class MaterialsFormPhysical extends Fragment{
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Readable connection, opened in onCreateView and closed there after the mode branch.
     */
    SQLiteDatabase db;
//    cajas de texto de la interfaz
    AutoCompleteTextView editTextTexture, editTextConsistency;
    /**
     * Colour gets no suggestion list, unlike the two fields above.
     */
    EditText editTextColour;

    SharedPreferences settings;
    Button btnCompareColor,btnSetColor;
    public static final String PREFS_NAME = "iliumPreferencesFile";



    /**
     * Both overrides only call the superclass, so this fragment saves and restores no extra state
     * of its own.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

//DbName y directorio de los datos de ruta
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName=settings.getString("db", "");
        Globals.dbDir=settings.getString("dbDir", "");
        // Strips the last extension, so "troy.db" becomes "troy".
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

        View v = inflater.inflate(R.layout.materials_form_physical, container, false);

//        Atribución de parámetros al control de ID
        editTextTexture = v.findViewById(R.id.suFormAutocompleteTexture);
        editTextColour = v.findViewById(R.id.suFormEditTextColour);
        editTextConsistency = v.findViewById(R.id.suFormAutocompleteConsistency);
        btnSetColor = v.findViewById(R.id.suFormButtonSetColor);
        btnCompareColor = v.findViewById(R.id.suFormButtonCompareColor);

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
        // One readable connection serves both suggestion queries and the per-field lookups.
        db = dbHelper.getReadableDatabase();


//        adaptadores de autocompletado para textura y consistencia
        Set<String> valoresUnicosTexture;
        valoresUnicosTexture = dbHelper.getValoresUnicos("SELECT TEXTURA FROM MATERIAE", db);
        // Copied because ArrayAdapter takes a List, and the suggestions follow the set's iteration
        // order.
        List<String> valTexture = new ArrayList<String>(valoresUnicosTexture);
        ArrayAdapter<String> adapterTexture = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, valTexture);
        editTextTexture.setAdapter(adapterTexture);


        Set<String> valoresUnicosConsistency;
        valoresUnicosConsistency = dbHelper.getValoresUnicos("SELECT CONSISTENTIA FROM MATERIAE", db);
        List<String> valConsistency = new ArrayList<String>(valoresUnicosConsistency);
        ArrayAdapter<String> adapterCons = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, valConsistency);
        editTextConsistency.setAdapter(adapterCons);



        // The mode is read again from the host for each test; an unmatched mode fills nothing, but
        // the close below still runs.
        if(((MaterialsFormMain)getActivity()).getMode().equals("edit")){
            //se devuelven los valores que corresponden el modod de edición
            String id = ((MaterialsFormMain)getActivity()).getIdMaterial();
            // Each column is read with its own query, and the database is closed once the modes
            // have read it.
            editTextTexture.setText(dbHelper.getValor("SELECT TEXTURA FROM MATERIAE WHERE ID = ?", db, id));
            editTextColour.setText(dbHelper.getValor("SELECT COLOR FROM MATERIAE WHERE ID = ?", db, id));
            editTextConsistency.setText(dbHelper.getValor("SELECT CONSISTENTIA FROM MATERIAE WHERE ID = ?", db, id));
        }else if(((MaterialsFormMain)getActivity()).getMode().equals("view")){
            //se devuelven los valores que corresponden con el modo visualización
            String id = ((MaterialsFormMain)getActivity()).getIdMaterial();
            editTextTexture.setText(dbHelper.getValor("SELECT TEXTURA FROM MATERIAE WHERE ID = ?", db, id));
            editTextColour.setText(dbHelper.getValor("SELECT COLOR FROM MATERIAE WHERE ID = ?", db, id));
            editTextConsistency.setText(dbHelper.getValor("SELECT CONSISTENTIA FROM MATERIAE WHERE ID = ?", db, id));
            // Disabled after filling; the arguments bundle below can still set text on the
            // disabled fields.
            DisableAllFieldsForView();
        }else if(((MaterialsFormMain)getActivity()).getMode().equals("new")){
            //se devuelven los valores que corresponden a un nuevo registro material
            editTextTexture.setText("");
            editTextColour.setText("");
            editTextConsistency.setText("");
        }
        // Closed here after every branch, so no later code in this fragment can query db.
        db.close();

        getActivity().getApplicationContext();

//        boton para llamar a la carta de colores MUNSELL

        btnSetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MaterialsFormMain)getActivity()).getMunsellColor();
            }
        });

//      boton para comparar colores MUNSELL
        btnCompareColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MaterialsFormMain)getActivity()).getCompareMunsellColor();
            }
        });

        // Arguments win over the database and new-mode values because they are applied last; a
        // missing key yields null, which shows as empty text.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            editTextTexture.setText(bundle.getString("material_texture"));
            editTextColour.setText(bundle.getString("material_color"));
            editTextConsistency.setText(bundle.getString("material_consistency"));
        }

        return  v;
    }

//    desactivacion de todo los campos en caso de pulsar el botón visualizar
    public void DisableAllFieldsForView(){
        editTextTexture.setEnabled(false);
        editTextColour.setEnabled(false);
        editTextConsistency.setEnabled(false);
        // The buttons are disabled too, so neither Munsell action can be started in view mode.
        btnSetColor.setEnabled(false);
        btnCompareColor.setEnabled(false);
    }
//    devolviendo el valor de la textura, colour y consistencia

    public String getEditTextTexture() {
        // The getters read the current text at call time, so they reflect user edits and any
        // argument values.
        return editTextTexture.getText().toString();
    }

    public String getEditTextColour() {
        return editTextColour.getText().toString();
    }

    public String getEditTextConsistency() {
        return editTextConsistency.getText().toString();
    }
}

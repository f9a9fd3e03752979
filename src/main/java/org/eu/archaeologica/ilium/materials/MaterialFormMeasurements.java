/*
 * Shows the measurements recorded for one material as a list tab inside MaterialsFormMain, backed
 * by an ArrayList that a MaterialHasMeasurementsAdapter wraps. onCreateView first loads the
 * database name from shared preferences into Globals. It then wires a long-press delete dialog and
 * the add button, and fills the list according to the activity's mode: edit and view load the
 * material's rows of DIMENSIONES_MATERIARUM_SU, while new starts empty. Fragment arguments, or
 * else the list the activity holds, then replace that list, and the adapter is attached last.
 * getRelationsList hands the live list to the activity, and addRelationToList and
 * DeleteRelationship change it through the adapter.
 */
package org.eu.archaeologica.ilium.materials;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.measurements.MedidaDeMaterial;

public class MaterialFormMeasurements extends ListFragment {

    FloatingActionButton fab;
    private final String TAG = getClass().getSimpleName();
    View rootView;
    MaterialHasMeasurementsAdapter adapter;
    ArrayList<MedidaDeMaterial> arrayOfMeasurements;
    SQLiteDatabase db;
    Cursor c;
    SharedPreferences settings;
    /**
     * Same preferences file name as MaterialsFormAdministration uses, so both read the same db and
     * dbDir entries.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";
    ListView listView;
    private AlertDialog.Builder build;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        try {

            // Here we get the database name, directory and retrieve them in a single place for the whole application.
            // This is saved as variables within the global object org.eu.archaeologica.ilium.Globals
            settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // Keys that are missing come back as empty strings rather than null.
            Globals.dbName = settings.getString("db", "");
            Globals.dbDir = settings.getString("dbDir", "");

            // The regex drops the last dot and everything after it, so "site.sqlite" becomes
            // "site" and "a.b.db" becomes "a.b", while a name with no dot is left unchanged.
            Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");


        // Inflated without attaching, because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.list_fragment_common, container, false);

            listView = rootView.findViewById(android.R.id.list);

            // Returning true marks the long press as handled, so no ordinary item click follows
            // it.
            listView.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    build = new AlertDialog.Builder(getActivity());
                    build.setTitle(getResources().getString(R.string.Delete_relation));
                    build.setMessage(getResources().getString(R.string.want_delete_relation));

                    build.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //the clicked index is known. Don't need to re-calculate the index value
                            DeleteRelationship(position);

                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.Relationship_deleted), Toast.LENGTH_LONG).show();

                            dialog.cancel();
                        }
                    });

                    build.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                        }
                    });
                    AlertDialog alertDialog = build.create();
                    alertDialog.show();

                    return true;
                }
            });

            // The Floating Action Button
            fab = rootView.findViewById(R.id.fab);

            // Adding is delegated to the host activity, so this fragment must live in a
            // MaterialsFormMain or the cast fails.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MaterialsFormMain)getActivity()).addMeasurement();
                }
            });
        } catch (SQLiteException e) {
            Log.e(TAG, "ilium error: " + Arrays.toString(e.getStackTrace()));
        }

        // Dependent on the mode in which the form was opened (edit, view, new) verify if exists data and fill the views
        if (((MaterialsFormMain)getActivity()).getMode().equals("edit")) {
            String idMaterial = ((MaterialsFormMain)getActivity()).getIdMaterial();

            // The adapter wraps this very list object, so rows added through adapter.add land in
            // arrayOfMeasurements, and it must exist before fetchMedidasDeMaterial calls
            // addRelationToList.
            arrayOfMeasurements = new ArrayList<MedidaDeMaterial>();
            adapter = new MaterialHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);

            fetchMedidasDeMaterial(idMaterial);
        } else if (((MaterialsFormMain)getActivity()).getMode().equals("view")) {
            String idMaterial = ((MaterialsFormMain)getActivity()).getIdMaterial();

            arrayOfMeasurements = new ArrayList<MedidaDeMaterial>();
            adapter = new MaterialHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);

            fetchMedidasDeMaterial(idMaterial);

            // Runs after the fetch because it uses listView and fab, which were set in the try
            // block above.
            DisableAllFieldsForView();

        } else if (((MaterialsFormMain)getActivity()).getMode().equals("new")) {
            arrayOfMeasurements = new ArrayList<MedidaDeMaterial>();
            adapter = new MaterialHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);
        }

        // if fields were filled with data due to orientation changes or tabs switching, here we retrieve that data
        Bundle bundle = getArguments();

        // fill the list with the data from the previously filled in form
        if (bundle != null) {
            // When arguments exist they take precedence over the database rows fetched above,
            // which are dropped together with their adapter.
            arrayOfMeasurements = bundle.getParcelableArrayList("measurements");

            adapter = new MaterialHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);
        } else if (((MaterialsFormMain)getActivity()).getArrayOfMeasurements() != null) {
            // A tab the fragment manager restored gets no arguments, so the list comes from the
            // state the activity restored.
            arrayOfMeasurements = ((MaterialsFormMain)getActivity()).getArrayOfMeasurements();
            adapter = new MaterialHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);
        }


        // Only the adapter built last across the branches above is shown.
        listView.setAdapter(adapter);

        return rootView;
    }

    // This method is invoked with the form is in 'view' mode
    public void DisableAllFieldsForView() {

        listView.setEnabled(false);
        fab.setEnabled(false);
        // INVISIBLE hides the button but keeps its space in the layout.
        fab.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the list the adapter shows, so the activity sees every add and delete made here.
     */
    public ArrayList<MedidaDeMaterial> getRelationsList() {
        return arrayOfMeasurements;
    }

    // This function will be invoked if the mode is "edit" or "view"
    public void fetchMedidasDeMaterial(String idMaterial) {

        // Appends every row whose ID_MATERIAE equals idMaterial, reading columns by name, through
        // addRelationToList.
        DatabaseHelper dbHelper;

        try {
            dbHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = dbHelper.getReadableDatabase();

            // The id is bound as a selection argument rather than joined into the SQL, and rowid
            // is aliased to _id.
            c = db.query("DIMENSIONES_MATERIARUM_SU", new String[]{"rowid AS _id", "ID_MATERIAE", "CLASSIS", "SUBCLASSIS", "POSITIO", "UNITATES", "NUMERUS"}, "ID_MATERIAE = ?", new String[]{String.valueOf(idMaterial)}, null, null, "ID_MATERIAE ASC");

            // An empty result makes moveToFirst return false, leaving the list as it was.
            if (c != null && c.moveToFirst()) {
                do {

                    String id = c.getString(c.getColumnIndex("ID_MATERIAE"));
                    String type = c.getString(c.getColumnIndex("CLASSIS"));
                    String range = c.getString(c.getColumnIndex("SUBCLASSIS"));
                    String position = c.getString(c.getColumnIndex("POSITIO"));
                    String units = c.getString(c.getColumnIndex("UNITATES"));
                    String value = c.getString(c.getColumnIndex("NUMERUS"));

                    // Constructor order maps CLASSIS to type, SUBCLASSIS to range, POSITIO to
                    // position, UNITATES to units and NUMERUS to value.
                    addRelationToList(id, type, range, position, units, value);

                } while (c.moveToNext());
            }
        } catch (SQLiteException error) {
            // Rows read before the error stay in the list.
            Log.e(getClass().getSimpleName(), "ilium error. Could not create or Open the database");
        } finally {
            if (db != null) {
                if (c != null) {
                    // The cursor is closed before the database that owns it.
                    c.close();
                }
                db.close();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // display the material of the clicked measurement
        String name = arrayOfMeasurements.get(position).getMaterial();

        Toast.makeText(getActivity(), name, Toast.LENGTH_LONG).show();
    }

    public void DeleteRelationship(int index) {
        try {
            // Removes by object: the item at that adapter position is looked up, and List.remove
            // then drops the first element equal to it; on any exception the list is left
            // unchanged and the error is logged.
            arrayOfMeasurements.remove(getListView().getItemAtPosition(index));

            // The removal went around the adapter, so it has to be told to redraw.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));
        }
    }

    public void addRelationToList(String id, String type, String range, String position, String units, String value) {

        MedidaDeMaterial newRelationship = new MedidaDeMaterial(id, type, range, position, units, value);

        adapter.add(newRelationship);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

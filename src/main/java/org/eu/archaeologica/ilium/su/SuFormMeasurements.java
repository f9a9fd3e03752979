/*
 * Shows the measurements of one stratigraphic unit as a list for the SuFormMain form. onCreateView
 * reads the database name from shared preferences into Globals, inflates the list layout and calls
 * PopulateFields, which builds a fresh list and adapter and, in edit or view mode, fills it from
 * the DIMENSIONES_SU table. After that, saved state replaces the list with the activity's copy,
 * and fragment arguments replace it again, so arguments win over saved state and both win over the
 * database. A long click asks for confirmation and removes the entry only from the in-memory list.
 */
package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import org.eu.archaeologica.ilium.measurements.MedidaDeUe;

public class SuFormMeasurements extends ListFragment {

    /**
     * Copied from the activity's mode as the last step of onCreateView.
     */
    private String mode="";


    private AlertDialog.Builder build;
    SuHasMeasurementsAdapter adapter;
    /**
     * Replaced each time a new adapter is built, so getRelationsList returns whichever list was
     * assigned last.
     */
    ArrayList<MedidaDeUe> arrayOfMeasurements;
    public static final String PREFS_NAME = "iliumPreferencesFile";
    SQLiteDatabase db;   // Represents the sqlite database, connection

    private final String TAG = this.getClass().getSimpleName();


    SharedPreferences settings;
    private Cursor c;
    private ListView listView;
    private Activity mActivity;
    FloatingActionButton fab;
    View rootView;

    /**
     * Every other method casts mActivity to SuFormMain, so the host activity must be a SuFormMain.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof  Activity){
            this.mActivity =(Activity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

    }



    /**
     * The adapter is created before fetchMedidasDeUe because each fetched row is added through
     * adapter.add. For any mode other than edit, view or new, both the list and the adapter keep
     * their previous values.
     */
    public void PopulateFields() {
//Retrieve relations if mode is edit or view
        if (((SuFormMain) mActivity).getMode().equals("edit")){
            String idSu=((SuFormMain) mActivity).getIdSu();
            arrayOfMeasurements = new ArrayList<MedidaDeUe>();
            adapter = new SuHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);

            fetchMedidasDeUe(idSu); //Get the measurements of the su, already set when passed from su list
        }else if (((SuFormMain) mActivity).getMode().equals("view")) {
            String idSu=((SuFormMain) mActivity).getIdSu(); //Get the id of the su, already set when passed from su list
            arrayOfMeasurements = new ArrayList<MedidaDeUe>();
            adapter = new SuHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);

            fetchMedidasDeUe(idSu);
            DisableAllFieldsForView();
        }else if (((SuFormMain) mActivity).getMode().equals("new")) {
            arrayOfMeasurements = new ArrayList<MedidaDeUe>();
            adapter = new SuHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Globals.dbName = settings.getString("db", "");
            Globals.dbDir = settings.getString("dbDir", "");
            // Strips the last extension: "site.db" becomes "site", "a.b.sqlite" becomes "a.b", and
            // a name without a dot is unchanged.
            Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");


//Set the fragment layout
            rootView = inflater.inflate(R.layout.list_fragment_common, container, false);
            listView = rootView.findViewById(android.R.id.list);
            fab = rootView.findViewById(R.id.fab);

            // The new measurement is created by the activity, not by this fragment.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SuFormMain) mActivity).addMeasurement();
                }
            });

            // This runs after listView and fab are looked up, because view mode disables and hides
            // them.
            PopulateFields();
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, final int position,
                                               long id) {
                    build = new AlertDialog.Builder(mActivity);
                    build.setTitle(getResources().getString(R.string.Delete_relation));
                    build.setMessage(getResources().getString(R.string.want_delete_relation));
                    // This final copy of the clicked position is what the dialog's Yes handler
                    // passes to DeleteRelationship.
                    final int relationPositionInList = position;

                    build.setPositiveButton(getResources().getString(R.string.Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    DeleteRelationship(relationPositionInList);
                                    Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.Relationship_deleted),Toast.LENGTH_LONG).show();
                                    dialog.cancel();
                                }
                            });
                    build.setNegativeButton(getResources().getString(R.string.No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = build.create();
                    dialog.show();
                    return true;
                }
            });

        } catch (SQLiteException e) {
            Log.e(TAG, "ilium error: " + Arrays.toString(e.getStackTrace()));
        }

//Restore the measurements kept by the activity
//after recreation of mActivity
        if (savedInstanceState != null) {
            arrayOfMeasurements=((SuFormMain) mActivity).getArrayOfMeasurements();
            adapter = new SuHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);
            listView.setAdapter(adapter);
        }



//If bundle is not null, the adapter for the ListView will be restored
//with the measurements stored in the bundle, (but not with the
//measurements retrieved from the database...)
        Bundle bundle = this.getArguments();
        // Arguments come last, so a "measurements" list passed in replaces both the database rows
        // and the restored list.
        if (bundle != null) {
            arrayOfMeasurements=bundle.getParcelableArrayList("measurements");
            adapter = new SuHasMeasurementsAdapter(getActivity(), arrayOfMeasurements);
            listView.setAdapter(adapter);
        }



        mode = ((SuFormMain) mActivity).getMode();


        return rootView;
    }


    /**
     * The list stops taking clicks and long clicks, and the add button is both disabled and
     * hidden.
     */
    public void DisableAllFieldsForView() {
        listView.setEnabled(false);
        fab.setEnabled(false);
        fab.hide();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }


    public ArrayList<MedidaDeUe> getRelationsList() {
        return arrayOfMeasurements;
    }

    /*
    Gets the measurements belonging to the su
    */
    public void fetchMedidasDeUe(String idUe) {
        DatabaseHelper dbHelper;
        try {
            dbHelper = new DatabaseHelper(mActivity, Globals.dbName);

//get an instance of the db itself
            db = dbHelper.getReadableDatabase();

//Quote the id as an SQL literal
            String escapedId = DatabaseUtils.sqlEscapeString(String.valueOf(idUe));
            // The table's rowid is exposed as _id, the column name that Android cursor adapters
            // expect. Rows are ordered by ID_US, which is the same for all of them.
            c = db.query("DIMENSIONES_SU", new String[]{"rowid AS _id", "ID_US", "CLASSIS", "SUBCLASSIS", "POSITIO", "UNITATES", "NUMERUS"}, "ID_US = " + escapedId, null, null, null, "ID_US ASC");

            // moveToFirst returns false on an empty result, so a unit with no measurements adds
            // nothing.
            if (c != null && c.moveToFirst()) {
                do {
                    String ue = c.getString(c.getColumnIndex("ID_US"));
                    String tipo = c.getString(c.getColumnIndex("CLASSIS"));
                    String subtipo = c.getString(c.getColumnIndex("SUBCLASSIS"));
                    String posicion = c.getString(c.getColumnIndex("POSITIO"));
                    String unidades = c.getString(c.getColumnIndex("UNITATES"));
                    String valor = c.getString(c.getColumnIndex("NUMERUS"));
                    addRelationToList(ue, tipo, subtipo, posicion, unidades, valor);
                } while (c.moveToNext());
            }
        } catch (SQLiteException se) {
            Log.e(getClass().getSimpleName(), "ilium error: Could not create or Open the database");
        } finally {
            // The cursor is closed only when a database was opened; the helper itself is left
            // open.
            if (db != null) {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }
    }


    /**
     * Shows the unit id of the tapped measurement as a toast.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
// Show the su of the selected measurement

        Toast.makeText(this.getActivity(),  arrayOfMeasurements.get(position).getUe(), Toast.LENGTH_LONG).show();


    }

    /**
     * Called from the confirmation dialog. The change is made only in memory and is not written to
     * the database here.
     */
    public void DeleteRelationship(int relationPositionInList){
        try {
            // remove(Object) drops the first element equal to the item shown at that position. Any
            // exception, for example from a stale position, is logged instead of thrown.
            arrayOfMeasurements.remove(this.getListView().getItemAtPosition(relationPositionInList));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG,"ilium error: "+Log.getStackTraceString(e));
        }
    }

    /**
     * Requires the adapter built by PopulateFields, so it must not be called before that.
     */
    public void addRelationToList(String ue, String tipo, String subtipo, String posicion, String unidades, String valor) {
        MedidaDeUe measurement = new MedidaDeUe(ue, tipo, subtipo, posicion, unidades, valor);
        adapter.add(measurement);
    }



}

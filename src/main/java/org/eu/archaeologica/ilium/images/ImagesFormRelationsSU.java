/*
 * Shows the stratigraphic-unit (SU) relations of one image as a list inside ImagesFormMain and
 * lets the user delete them from that list. onCreateView loads the database settings from
 * preferences into Globals and wires a long-click delete dialog and a button that hands adding
 * over to the activity. In edit or view mode it loads the image's rows through fetchSUs, which
 * passes each row to addRelationToList and so into the adapter. A saved state then swaps in the
 * activity's copy of the list, and fragment arguments replace both. The host reads the current
 * list back with getRelationsList.
 */
package org.eu.archaeologica.ilium.images;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import org.eu.archaeologica.ilium.relationships.RelacionConUE;

public class ImagesFormRelationsSU extends ListFragment {

    SQLiteDatabase db;
    Cursor c;
    ImageToSuRelationsAdapter adapter;
    ListView listView;
    /**
     * Backing list for the adapter; onCreateView may replace it with the activity's copy or the
     * argument list, so its identity can change.
     */
    ArrayList<RelacionConUE> arrayOfSU;

    View rootView;

    SharedPreferences settings;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    private final String TAG = getClass().getSimpleName();

    FloatingActionButton fab;

    private AlertDialog.Builder build;

    public ImagesFormRelationsSU() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{

            settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            Globals.dbName = settings.getString("db", "");
            Globals.dbDir = settings.getString("dbDir", "");
            // Strips only the last extension: "site.db" becomes "site", "a.b.sqlite" becomes
            // "a.b", and a name with no dot is left unchanged.
            Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

            rootView = inflater.inflate(R.layout.list_fragment_common, container, false);

            listView = rootView.findViewById(android.R.id.list);

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // The position is final so the dialog's Yes listener can still use it after this
                // method returns.
                public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int relationPositionInList, long id) {

                    build = new AlertDialog.Builder(getActivity());
                    build.setTitle(getResources().getString(R.string.Delete_relation));
                    build.setMessage(getResources().getString(R.string.want_delete_relation));
                    build.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Changes only the in-memory list; nothing is written to the database
                            // here.
                            DeleteRelationship(relationPositionInList);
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

                    build.create().show();

                    return true;
                }
            });


        }catch (SQLiteException mSQLiteException){
            Log.e(TAG, "ilium error: " + Arrays.toString(mSQLiteException.getStackTrace()));
        }

        // The button is set up before the mode check because DisableAllFieldsForView needs fab to
        // exist.
        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ImagesFormMain)getActivity()).addSuRelation();
            }
        });

            arrayOfSU = new ArrayList<RelacionConUE>();

            // Must exist before fetchSUs runs, since each fetched row is added through
            // addRelationToList, which calls adapter.add.
            adapter = new ImageToSuRelationsAdapter(getActivity(), arrayOfSU);

            if (((ImagesFormMain) getActivity()).getMode().equals("edit")) {

                fetchSUs(((ImagesFormMain) getActivity()).getIdImage());//arrayOfSU gets loaded in edit or view mode through the adapter

            } else if (((ImagesFormMain) getActivity()).getMode().equals("view")){

                    fetchSUs(((ImagesFormMain) getActivity()).getIdImage());
                    DisableAllFieldsForView();
            }

        // The sources are applied in order (database, then the activity's saved list, then
        // arguments), so the last one present decides what is shown.
        if (savedInstanceState != null) {
            arrayOfSU = ((ImagesFormMain) getActivity()).getArrayOfSU();
            adapter = new ImageToSuRelationsAdapter(getActivity(), arrayOfSU);
        }//restores the relations kept by the activity

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // Bundle.getParcelableArrayList returns null when the key is absent.
            arrayOfSU = mBundle.getParcelableArrayList("listOfRelationsWithSU");
            adapter = new ImageToSuRelationsAdapter(getActivity(), arrayOfSU);
        }

            listView.setAdapter(adapter);

        return rootView;

    }

    public ArrayList<RelacionConUE> getRelationsList () {
        return arrayOfSU;
    }

    public void fetchSUs (String id_image){
        //Retrieve all SU associated to an Image and load them into arrayOfSU
        try {

            DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = dbHelper.getReadableDatabase();

            //Table, columns, Where, Where args, group by, having, order by, limit
            String table = "COLLIGATIONES_SU_IMAGINUM";
            // Only ID_US and NOTATIO are read from each row; _id and ID_IMAGINIS are selected but
            // not used below.
            String[] columns = {"rowid AS _id", "ID_US", "ID_IMAGINIS", "NOTATIO"};
            // Only the rows of this very image id match.
            String selection = "ID_IMAGINIS = ?"; //ID_IMAGINIS = id an image; I can have many SU linked to the same Image
            // Every matched row has the same ID_IMAGINIS, so this ordering leaves the order among
            // rows to SQLite.
            c = db.query(table, columns, selection, new String[]{String.valueOf(id_image)}, null, null, "ID_IMAGINIS ASC");
            // An image with no links yields no rows, moveToFirst returns false, and the list stays
            // empty.
            if (c != null && c.moveToFirst()) {
                do {

                    String id_us = c.getString(c.getColumnIndex("ID_US"));
                    String notatio = c.getString(c.getColumnIndex("NOTATIO"));

                    addRelationToList(id_us, notatio);
                } while (c.moveToNext());

                //notice that I have many corresponding id to the same SU, but each link is a separate row in the tabella.
            }

        } catch (SQLiteException mSQLiteException) {
            Log.e(getClass().getSimpleName(), "ilium error. Database.");
        } finally {
            // Runs after the loop or a caught SQLiteException, closing the cursor and the helper's
            // database.
            if (db != null) {
                if (c != null) c.close();
                db.close();
            }
        }
    }

    @Override
    public void onListItemClick (ListView l,View v, int position, long id) {
        // Shows only the SU id of the tapped relation.
        Toast.makeText(getActivity(), arrayOfSU.get(position).getIdUE(), Toast.LENGTH_LONG).show();
    }

    public void DeleteRelationship(int position) {
        try {
            // Removes by object, using the ListView's item at that position rather than an index
            // into arrayOfSU.
            arrayOfSU.remove(getListView().getItemAtPosition(position));
            adapter.notifyDataSetChanged();
        }catch (Exception mException) {
            Log.e(TAG, "ilium error: " + Log.getStackTraceString(mException));
        }
    }

    /**
     * Used in view mode: disables the list and hides the add button so relations can't be changed.
     */
    public void DisableAllFieldsForView (){
        listView.setEnabled(false);
        fab.setEnabled(false);
        fab.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one relation and appends it through the adapter, then refreshes the view.
     */
    public void addRelationToList(String id, String notatio){

        RelacionConUE relationToAdd = new RelacionConUE(id, notatio);

        adapter.add(relationToAdd);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume(){
        super.onResume();
    }


}

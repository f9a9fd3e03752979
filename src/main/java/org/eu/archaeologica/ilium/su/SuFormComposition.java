/*
 * Shows the material composition entries (material and portion) of the record whose id the host
 * SuFormMain supplies. onCreateView copies the database name and directory from shared preferences
 * into Globals, builds a CompositionAdapter over arrayOfMaterialsRelations and attaches it to the
 * list. In edit and view modes it loads rows from the COMPOSITIO_SU table; new mode starts empty.
 * A saved state, then fragment arguments, can each replace the list afterwards. The host adds
 * entries through the floating button and reads them back with getRelationsList. A long press
 * removes an entry from memory only.
 */
package org.eu.archaeologica.ilium.su;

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
import org.eu.archaeologica.ilium.relationships.RelacionConMaterial;

/**
 * SuFormComposition Fragment Class
 */

public class SuFormComposition extends ListFragment{
	CompositionAdapter adapter;
	Cursor dbCursor;
	SQLiteDatabase db;
	private AlertDialog.Builder dialogBuilder;
	private final String TAG = this.getClass().getSimpleName();
	FloatingActionButton fab;
	ArrayList<RelacionConMaterial> arrayOfMaterialsRelations;
	ListView listView;
	SharedPreferences settings;
	View rootView;
	/**
	 * Name of the shared-preferences file from which the database name, directory and other
	 * settings are read.
	 */
	public final static String PREFS_NAME="iliumPreferencesFile";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setHasOptionsMenu(true);
    	// Keeping the instance across configuration changes lets the fields, including the
    	// relation list, survive the activity being recreated.
    	this.setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		try {
			settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	Globals.dbName = settings.getString("db", "");
	    	Globals.dbDir = settings.getString("dbDir", "");
	    	// Strips only the last extension: "site.db" gives "site", "a.b.sqlite" gives "a.b",
	    	// and a name with no dot or an empty name is left unchanged.
	    	Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

			rootView = inflater.inflate(R.layout.list_fragment_common, container, false);
			listView = rootView.findViewById(android.R.id.list);

			fab = rootView.findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					((SuFormMain) getActivity()).addMaterialRelationship();

				}
			});
			if (((SuFormMain) getActivity()).getMode().equals("edit")) {
				String id = ((SuFormMain) getActivity()).getIdSu();
				arrayOfMaterialsRelations = new ArrayList<>();
				// The adapter must exist before fetchMaterialsRelations runs, because each loaded
				// row is added through it.
				adapter = new CompositionAdapter(getActivity(), arrayOfMaterialsRelations); // Create the adapter to convert the array to views
				fetchMaterialsRelations(id);
			} else if (((SuFormMain)getActivity()).getMode().equals("view")){
				String id = ((SuFormMain) getActivity()).getIdSu();
				arrayOfMaterialsRelations = new ArrayList<>();
				adapter = new CompositionAdapter(getActivity(), arrayOfMaterialsRelations); // Create the adapter to convert the array to views
				fetchMaterialsRelations(id);
				// In view mode the rows are loaded first, and then the list and the add button are
				// disabled.
				DisableAllFieldsForView();
			} else if (((SuFormMain)getActivity()).getMode().equals("new")) {
				arrayOfMaterialsRelations = new ArrayList<>();
				adapter = new CompositionAdapter(getActivity(), arrayOfMaterialsRelations); // Create the adapter to convert the array to views
			}

			listView.setAdapter(adapter); // Attach the adapter to a ListView
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int relationPositionInList,
						long l) {
					dialogBuilder = new AlertDialog.Builder(getActivity());
					dialogBuilder.setTitle(getResources().getString(R.string.Delete_relation));
					dialogBuilder.setMessage(getResources().getString(R.string.want_delete_composition));

					dialogBuilder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// Only the in-memory list changes here; no database row is touched.
							DeleteRelationship(relationPositionInList);
							
							Toast.makeText(getActivity().getApplicationContext(),
					                   getResources().getString(R.string.Relationship_deleted), Toast.LENGTH_LONG).show();
							
							dialog.cancel();
						}
					});
					dialogBuilder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					dialogBuilder.create().show();
					return true;
				}
			});
		} catch (SQLiteException e) {
                Log.e(TAG, "ilium error: " + Arrays.toString(e.getStackTrace()));
        }
        // These replacements run in order after the mode-based load, so the last source present
        // wins: the arguments' "composition" list over the host's list over the database rows.
        if (savedInstanceState != null) {
    		arrayOfMaterialsRelations =((SuFormMain) getActivity()).getArrayOfMaterialRelations();
    		adapter = new CompositionAdapter(getActivity(), arrayOfMaterialsRelations);
    		listView.setAdapter(adapter);
        }
        Bundle args = this.getArguments();
        if (args != null) {
    		arrayOfMaterialsRelations =args.getParcelableArrayList("composition");
    		adapter = new CompositionAdapter(getActivity(), arrayOfMaterialsRelations);
    		listView.setAdapter(adapter);
        }
        return rootView;
    }

	public void DisableAllFieldsForView() {

		listView.setEnabled(false);
		fab.setEnabled(false);
		fab.setVisibility(View.INVISIBLE);

	}
	public ArrayList<RelacionConMaterial> getRelationsList(){
		return arrayOfMaterialsRelations;
	}
	/**
	 * Opens a new helper on Globals.dbName and selects the COMPOSITIO_SU rows whose ID_US equals
	 * the given id, sorted by ID_MATERIAE ascending. It appends one relation per row through
	 * addRelationToList. A database error is logged, and any rows already added stay in the list.
	 */
	public void fetchMaterialsRelations(String us_id) {

		try {
            DatabaseHelper databaseHelper;
            databaseHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName); // iLium opens the database
            db = databaseHelper.getReadableDatabase();
            dbCursor = db.query("COMPOSITIO_SU", new String[]{"rowid AS _id", "ID_US", "ID_MATERIAE", "PORTIO"},
					"ID_US = ?", new String[]{String.valueOf(us_id)}, null, null, "ID_MATERIAE ASC");
			// moveToFirst is false for an empty result, so no relation is added.
			if (dbCursor != null && dbCursor.moveToFirst()) {
				do {
					// The comment of each relation is left empty; only material and portion are
					// kept.
					addRelationToList(dbCursor.getString(dbCursor.getColumnIndex("ID_MATERIAE")), dbCursor.getString(dbCursor.getColumnIndex("PORTIO")), "", getActivity().getApplicationContext());
				} while ((dbCursor.moveToNext()));
			}
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "ilium error: Could not create or Open the database");
        } finally {
            // Cursor and database are closed only when they were opened.
            if (db != null) {
                if (dbCursor != null) dbCursor.close();
                db.close();
            }
        }
		
        
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
         // Tapping a row shows that relation's material type, resolved through the application
         // context.
         Toast.makeText(getActivity(), 
                 (arrayOfMaterialsRelations.get(position).getTipoMaterial(getActivity().getApplicationContext())),
                 Toast.LENGTH_LONG).show();
	}
	
	 /**
	  * getItemAtPosition returns the entry object, and remove(Object) drops its first equal
	  * element before the view is redrawn. Any failure, such as a stale position, is logged
	  * instead of thrown.
	  */
	 public void DeleteRelationship(int position)
     {
      try{
       arrayOfMaterialsRelations.remove(getListView().getItemAtPosition(position));
       adapter.notifyDataSetChanged();
      } catch (Exception ex){
    	  Log.e(TAG, "ilium error: " + Log.getStackTraceString(ex));
      }
     }
	 /**
	  * Builds a relation from the three strings and appends it through the adapter; nothing is
	  * written to the database.
	  */
	 public void addRelationToList(String idMaterial, String percentile, String comment, Context context){
		 RelacionConMaterial relation = new RelacionConMaterial(idMaterial, percentile, comment, context);
		 adapter.add(relation);
	 }

}

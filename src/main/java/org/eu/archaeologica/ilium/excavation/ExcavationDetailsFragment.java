/*
 * Shows the current excavation's row from the intervention table and lets the user edit and save
 * it. onCreateView fills the id field from Globals.dbNameWithoutExtension, loads every other field
 * with its own single-value query on that id, and disables each one. The Edit menu item, allowed
 * only when the viewMode preference read in onStart is "0", enables the fields and sets edit;
 * invalidateOptionsMenu then rebuilds the menu so Validate replaces Edit. Validate, or a state
 * save while editing, writes the fields back through ModifyIntervention, keyed by the same id.
 * Each database use opens a new helper and closes it when done.
 */
package org.eu.archaeologica.ilium.excavation;

import static org.eu.archaeologica.ilium.database.Globales.COLUMN_DESCRIPTION;
import static org.eu.archaeologica.ilium.database.Globales.COLUMN_EXECUTION;
import static org.eu.archaeologica.ilium.database.Globales.COLUMN_ID;
import static org.eu.archaeologica.ilium.database.Globales.COLUMN_NAME;
import static org.eu.archaeologica.ilium.database.Globales.COLUMN_NOTES;
import static org.eu.archaeologica.ilium.database.Globales.COLUMN_RESPONSIBLE;
import static org.eu.archaeologica.ilium.database.Globales.COLUMN_SCIENTIFIC_RESPONSIBLE;
import static org.eu.archaeologica.ilium.database.Globales.COLUMN_TYPE_FOR_ALL;
import static org.eu.archaeologica.ilium.database.Globales.TABLE_INTERVENTION;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.utilities.help_activity;

public class ExcavationDetailsFragment extends Fragment{
    /**
     * Set in onAttach only when the context is an Activity; onStart, onCreateView and the edit and
     * validate actions use it directly, so the fragment must be attached to an Activity.
     */
    Activity mActivity;
    /**
     * getSharedPreferences returns a different store for a different name, so whatever writes
     * viewMode must use this same file name.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";
    SharedPreferences settings;
    private EditText excavationId, excavationName, excavationType, excavationExecutor, scientificResponsible,
            excavationDescription, excavationNotes, ResponsibleName;
    /**
     * True from a successful Edit until the next Validate; picks the visible menu item and makes
     * onSaveInstanceState save to the database.
     */
    private boolean edit = false;
    private DatabaseHelper dbHelper;
    /**
     * Only "0" permits editing; any other value, including the empty default when the key is
     * missing, gets the view-only dialog.
     */
    private String viewMode;
    /**
     * Reassigned and closed by both ModifyIntervention and onCreateView; no connection is held
     * open between those calls.
     */
    SQLiteDatabase db;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            mActivity = (Activity) context;
        }


    }

        @Override
    public void onStart() {
        super.onStart();

            //We get the shared preferences and check if we are in view or edit mode

            settings=mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            viewMode = settings.getString("viewMode","");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.intervention_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        final MenuItem validateItem = menu.findItem(R.id.action_validate);
        final MenuItem editItem = menu.findItem(R.id.action_edit);
        // Exactly one of Edit and Validate is visible, chosen by edit; both actions call
        // invalidateOptionsMenu so this runs again after each switch.
        if (edit) {
            editItem.setVisible(false);
            validateItem.setVisible(true);
        }
        else {
            validateItem.setVisible(false);
            editItem.setVisible(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menu_item) {
        switch (menu_item.getItemId()){
            case R.id.action_edit:
                // excavationId is left disabled in either mode because its text is the key for the
                // update.
                if (viewMode.equals("0")) {
                    excavationName.setEnabled(true);
                    excavationType.setEnabled(true);
                    excavationExecutor.setEnabled(true);
                    scientificResponsible.setEnabled(true);
                    excavationDescription.setEnabled(true);
                    excavationNotes.setEnabled(true);
                    ResponsibleName.setEnabled(true);
                    edit = true;
                    mActivity.invalidateOptionsMenu();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(getResources().getString(R.string.Invalid_action));
                    builder.setMessage(getResources().getString(R.string.View_only));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
        return true;

            case R.id.action_validate:
                // Saves before locking the fields, since the save reads the EditTexts; an
                // SQLiteException in the save is only logged, so the fields still lock and edit
                // still resets.
                ModifyIntervention();
                excavationName.setEnabled(false);
                excavationType.setEnabled(false);
                excavationExecutor.setEnabled(false);
                scientificResponsible.setEnabled(false);
                excavationDescription.setEnabled(false);
                excavationNotes.setEnabled(false);
                ResponsibleName.setEnabled(false);
                edit = false;
                mActivity.invalidateOptionsMenu();
                return true;

            case R.id.action_statistics:

                return true;

            case R.id.action_help:

                Intent i = new Intent(getActivity(), help_activity.class);
                i.putExtra("topic", "excavation");
                startActivity(i);

                return true;

            default:
                return super.onOptionsItemSelected(menu_item);
        }
    }


    /**
     * Puts all seven editable fields into one ContentValues, text as typed (an empty field becomes
     * an empty string, not null), and updates the intervention row whose ID equals the id field.
     * The id is a bound ? argument, so it needs no quoting, unlike the reads in onCreateView. If
     * no row has that ID, update changes nothing and raises no error.
     */
    public void ModifyIntervention(){
        try {
            dbHelper = new DatabaseHelper(getActivity(), Globals.dbName);
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_NAME, excavationName.getText().toString());
            cv.put(COLUMN_TYPE_FOR_ALL, excavationType.getText().toString());
            cv.put(COLUMN_EXECUTION, excavationExecutor.getText().toString());
            cv.put(COLUMN_SCIENTIFIC_RESPONSIBLE, scientificResponsible.getText().toString());
            cv.put(COLUMN_DESCRIPTION, excavationDescription.getText().toString());
            cv.put(COLUMN_NOTES, excavationNotes.getText().toString());
            cv.put(COLUMN_RESPONSIBLE, ResponsibleName.getText().toString());
            db.update(TABLE_INTERVENTION, cv, COLUMN_ID + "=?", new String[]{excavationId.getText().toString()});

        } catch (SQLiteException ex) {
            Log.e(this.getClass().getSimpleName(), "ilium error: Could not create or Open the database");
        } finally {
            // Both helper and database are released so each save leaves no connection open.
            if (db != null) {
                dbHelper.close();
                db.close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment, so neither Edit nor
        // Validate would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While editing, a state save such as rotation or going to the background keeps the edits,
        // as onCreateView reloads the fields from the stored row.
        if (edit) ModifyIntervention();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.excavation_details_fragment, container, false);

        excavationId = v.findViewById(R.id.excavationId);
        // The row key is the database name without its extension, so the intervention row's ID
        // must equal it; for example, a dbNameWithoutExtension of troy reads and updates the row
        // with ID troy.
        excavationId.setText(Globals.dbNameWithoutExtension);
        excavationId.setEnabled(false);

        excavationName = v.findViewById(R.id.excavationName);
        excavationType = v.findViewById(R.id.excavationType);
        excavationExecutor = v.findViewById(R.id.excavationExecutor);
        scientificResponsible = v.findViewById(R.id.scientificResponsible);
        excavationDescription = v.findViewById(R.id.excavationDescription);
        excavationNotes = v.findViewById(R.id.excavationNotes);
        ResponsibleName = v.findViewById(R.id.ResponsibleName);

        try {
            // mActivity is ready here because onAttach runs before onCreateView.
            dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
            db = dbHelper.getReadableDatabase();
            // Quotes doubled so the id stays a single SQL literal
            String quotedId = excavationId.getText().toString().replace("'", "''");
            // Exact match, as in the update. getValor receives one query per field, on the same
            // open database.
            excavationName.setText(dbHelper.getValor("SELECT "  + COLUMN_NAME                   + " FROM " + TABLE_INTERVENTION +  " WHERE " + COLUMN_ID + " = '" + quotedId + "'", db));
            // Each field is disabled as soon as it is loaded, so the screen opens read-only.
            excavationName.setEnabled(false);

            excavationType.setText(dbHelper.getValor("SELECT "  + COLUMN_TYPE_FOR_ALL           + " FROM " + TABLE_INTERVENTION +  " WHERE " + COLUMN_ID + " = '" + quotedId + "'", db));
            excavationType.setEnabled(false);

            excavationExecutor.setText(dbHelper.getValor("SELECT "  + COLUMN_EXECUTION              + " FROM " + TABLE_INTERVENTION +  " WHERE " + COLUMN_ID + " = '" + quotedId + "'", db));
            excavationExecutor.setEnabled(false);

            scientificResponsible.setText(dbHelper.getValor("SELECT "  + COLUMN_SCIENTIFIC_RESPONSIBLE + " FROM " + TABLE_INTERVENTION +  " WHERE " + COLUMN_ID + " = '" + quotedId + "'", db));
            scientificResponsible.setEnabled(false);

            excavationDescription.setText(dbHelper.getValor("SELECT "  + COLUMN_DESCRIPTION      + " FROM " + TABLE_INTERVENTION +  " WHERE " + COLUMN_ID + " = '" + quotedId + "'", db));
            excavationDescription.setEnabled(false);

            excavationNotes.setText(dbHelper.getValor("SELECT "  + COLUMN_NOTES                + " FROM " + TABLE_INTERVENTION +  " WHERE " + COLUMN_ID + " = '" + quotedId + "'", db));
            excavationNotes.setEnabled(false);

            ResponsibleName.setText(dbHelper.getValor("SELECT "  + COLUMN_RESPONSIBLE         + " FROM " + TABLE_INTERVENTION +  " WHERE " + COLUMN_ID + " = '" + quotedId + "'", db));
            ResponsibleName.setEnabled(false);


        } catch (Exception ex) {
            // Any exception, not only SQLite ones, is printed and swallowed, so the view is still
            // returned with whichever fields were filled before the failure.
            ex.printStackTrace();
        } finally {
            // Closed before returning the view; every query above has finished by then, and saves
            // open their own helper in ModifyIntervention.
            if (db != null) {
                db.close();
                dbHelper.close();
            }
        }
        return v;
    }

    @Override
    public void onDetach() {
        // mActivity is not cleared here, so it still refers to the last attached activity.
        super.onDetach();
    }
}

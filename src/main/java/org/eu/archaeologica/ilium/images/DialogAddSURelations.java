package org.eu.archaeologica.ilium.images;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

/**
 *
 * This class allow to generate a dialog
 * where user can select a
 * su to add as relationship to inserted file
 *
 **/

public class DialogAddSURelations extends LocalizationActivity {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * This is a different file from "SessionData"; it holds the database name and directory.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";
    SharedPreferences settings;
    private Spinner suSpinner;
    Button okButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_su_to_image);

        suSpinner = findViewById(R.id.item);

        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendRelation();
             }
        });
        // The excavation comes from the preferences here, as onStart runs only after this query,
        // and after a process restart the globals are empty.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Globals.dbName = settings.getString("db", "");
        Globals.dbPath = settings.getString("dbFullPath", "");
        DatabaseHelper db = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase database = db.getReadableDatabase();
        TreeSet<String> suIds;
        // The TreeSet drops duplicate IDs and sorts them as strings, so "10" comes before "2".
        suIds = db.getValoresUnicos("SELECT ID FROM SU", database);


        //order and set data
        loadSpinnerData(new ArrayList<>(suIds));
        // The spinner keeps its own list of IDs, so the database can be closed once loading is
        // done.
        database.close();
    }

    private void loadSpinnerData(List<String> data) {

        // Creating adapter for spinner

        ArrayAdapter<String> suAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_relationship_object, android.R.id.text1, data) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                final View v = super.getDropDownView(position, convertView, parent);
                // Posted so it runs after the row is bound; allowing several lines lets long
                // entries wrap in the drop-down.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) v.findViewById(android.R.id.text1)).setSingleLine(false);
                    }
                });
                return v;
            }
        };

        // Drop down layout style - list view with radio button
        suAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // attaching data adapter to spinner
        suSpinner.setAdapter(suAdapter);
    }
    @Override
    public void onStart() {
        super.onStart();

        //get settings
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // Strips the last extension only: "site.db" gives "site", "a.b.db" gives "a.b", and a name
        // with no dot is unchanged.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");


    }

    public void sendRelation() {
        //pass the selected su to the caller; with no SU to choose the dialog closes with no result
        if (suSpinner.getSelectedItem() == null) {
            finish();
            return;
        }
        Intent intent = new Intent();
        // The caller reads the chosen SU from the "suId" extra of the result intent.
        intent.putExtra("suId", suSpinner.getSelectedItem().toString());
        setResult(RESULT_OK,intent);
        finish();


    }
}

package org.eu.archaeologica.ilium.su;

import android.app.Activity;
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
 * Dialog that shows a spinner with the ids of the images stored in the database
 * and returns the selected one to the caller.
 */
public class DialogAddImagesRelations extends LocalizationActivity {
    // Tag used for logging.
    private final String TAG = getClass().getSimpleName();
    private Spinner imageSpinner;
    Button okButton;

    SharedPreferences settings;
    /**
     * Name of the preferences file that onStart reads the database settings from.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";

    /**
     * When the activity is created it sets the ok button listener and loads the image ids into the spinner.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_su_to_image);
        imageSpinner = findViewById(R.id.item);
        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRelation();
            }
        });
        // onCreate runs before onStart, so this opens the database named by Globals.dbName as it
        // stood before this activity's onStart ran.
        DatabaseHelper db = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase database = db.getReadableDatabase();
        // The TreeSet removes duplicate ids and sorts them as strings, so "10" comes before "2".
        TreeSet<String> listaIds = db.getValoresUnicos("SELECT ID FROM IMAGINES", database);
        // We load the spinner
        loadSpinnerData(new ArrayList<>(listaIds));
        // The ids are already copied into the spinner's list, so the database can be closed here.
        database.close();
    }

    /**
     * Function to load the spinner data from SQLite database
     * allows multiline text in dropdown tags
     * */
    private void loadSpinnerData(List<String> labels) {

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_relationship_object , android.R.id.text1, labels){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent){
                View v = super.getDropDownView(position, convertView, parent);
                // The single-line change is posted so it runs after the row has been bound,
                // letting long ids wrap onto several lines in the dropdown.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = v.findViewById(android.R.id.text1);
                        tv.setSingleLine(false);
                    }
                });
                return v;
            }

        };

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        imageSpinner.setAdapter(dataAdapter);
    }

    /**
     * Reads the database settings from the shared preferences into Globals.
     */
    @Override
    public void onStart() {
        super.onStart();
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Missing keys fall back to empty strings.
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "" );
        // Strips only the last extension: "site.db" becomes "site", "a.b.db" becomes "a.b", and a
        // name without a dot stays as it is.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
    }

    /**
     * This function is used in the okbutton, it returns the selected image id and closes the dialog.
     */
    public void sendRelation() {

        // With no image stored the spinner is empty, and the dialog closes without a result.
        if (imageSpinner.getSelectedItem() == null) {
            finish();
            return;
        }
        Intent resultIntent = new Intent();
        // The caller reads the chosen id under the key "suId".
        resultIntent.putExtra("suId", imageSpinner.getSelectedItem().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

}

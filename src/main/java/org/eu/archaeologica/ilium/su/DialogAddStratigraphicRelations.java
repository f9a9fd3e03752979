package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

/**
 * Dialog to choose a stratigraphic relation type and the SU it points to.
 * The chosen relation is validated against the genus of both SUs and returned to the caller.
 */
public class DialogAddStratigraphicRelations extends LocalizationActivity {
    // Tag used for logging.
    private final String TAG = getClass().getSimpleName();
    private String suSubjectOfRelation;
    private String suSubjectOfRelationType;
    private String objectOfRelationType;
    private Spinner relationObject;
    private Spinner relationType;
    private Button okButton;

    /**
     * When the activity is created it sets the ok button listener and fills the relation type and relation object spinners.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stratigraphic_relations);
        Intent intent = getIntent();
        // Both extras are expected. The genus in "suType" is compared with equals during
        // validation, so it must not be null.
        suSubjectOfRelation = intent.getStringExtra("su");
        suSubjectOfRelationType = intent.getStringExtra("suType");
        relationType = findViewById(R.id.relationsFormType);
        relationObject = findViewById(R.id.relationsFormSuObject);
        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRelation();
            }
        });
        // Position 0 of this array is treated as "no type chosen" by validateRelationShip, so the
        // array must keep a placeholder as its first entry.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.su_types_relations, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        relationType.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        DatabaseHelper db = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        // The subject SU is left out, so a relation can never point back to itself.
        List<String> list = db.ChargeIdsExceptSubjectOfRelation(suSubjectOfRelation);
        db.close();

        Log.d(TAG, "iliumcontrol. list="+list.size());

        // We load the spinner
        loadSpinnerData(list);
    }
    

    /**
     * This function is used in the okbutton, it returns the validated relation and closes the dialog.
     */

    public void sendRelation() {
        // With no other SU stored the object spinner is empty, and the dialog closes without a
        // result.
        if (relationObject.getSelectedItem() == null) {
            finish();
            return;
        }
        final String relationTypeValue = relationType.getSelectedItem().toString();
        DatabaseHelper db = new DatabaseHelper(getApplicationContext(), Globals.dbName);
        SQLiteDatabase database = db.getReadableDatabase();
        final String query = "SELECT GENUS FROM SU WHERE ID = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(relationObject.getSelectedItem()));
        // The genus of the chosen object SU is needed because the validation rules depend on the
        // genera of both ends.
        objectOfRelationType = db.getValor(query, database);
        database.close();

        // We are going to validate the selections made
        if (validateRelationShip(suSubjectOfRelation, suSubjectOfRelationType,
                relationType.getSelectedItem().toString(), relationObject.getSelectedItem().toString(), objectOfRelationType)){
            // We create the result to be returned
            Intent intentResult = new Intent();
            // The caller reads the relation under these three keys.
            intentResult.putExtra("RelationSubject", suSubjectOfRelation);
            intentResult.putExtra("RelationType", relationTypeValue);
            intentResult.putExtra("RelationObject", relationObject.getSelectedItem().toString());
            setResult(Activity.RESULT_OK, intentResult);
            finish();
        } else {
            Log.e(TAG, "ilium error. Relation problem");
        }
    }

    /**
     * This function charges the Ids of every SU except the subject of the relation from the database.
     *
     * @return list of the Ids of the SUs, ordered by length and value.
     */
    public List<String> ChargeIds()
    {
        return new DatabaseHelper(getApplicationContext(), Globals.dbName)
                .ChargeIdsExceptSubjectOfRelation(suSubjectOfRelation);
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
                // Posted so the single-line change applies after the row is bound, letting long SU
                // ids wrap in the dropdown.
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
        relationObject.setAdapter(dataAdapter);
    }

    /**
     * Validates the combination of the relationship of the SU that has been selected.
     * Shows an alert explaining the problem when the combination is not valid.
     * @param selectedId id of the subject SU
     * @param selectedSuGenus genus of the subject SU
     * @param selectedRelationship chosen relation type
     * @param associatedId id of the object SU
     * @param associatedSuGenus genus of the object SU
     * @return true if the relation is valid
     */
    private Boolean validateRelationShip(String selectedId, String selectedSuGenus, String selectedRelationship,
                                      String associatedId, String associatedSuGenus) {
        // We validate that a relationship type is selected in the dropdown
        int selectedItemPosition = relationType.getSelectedItemPosition();
        // Position 0 is the placeholder entry, so no relation type has been chosen yet.
        if (selectedItemPosition == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Invalid_data));
            builder.setMessage(getResources().getString(R.string.request_relation_insert_type));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        // Variables with the strings to compare
        String TYPE_NEGATIVE = getString(R.string.su_type_negative);
        String TYPE_POSITIVE = getString(R.string.su_type_positive);
        String RELATION_EQUAL_TO = getString(R.string.su_relations_same_as);
        String RELATION_CUT = getString(R.string.su_relations_cut);
        String RELATION_FILLED_BY = getString(R.string.su_relations_filled_by);
        String RELATION_CUT_BY = getString(R.string.su_relations_cut_by);
        String RELATION_FILLS = getString(R.string.su_relations_fills);

        /** We proceed to check that the combination is correct for the correct relation */
        // Start in negative genus
        if (selectedSuGenus.equals(TYPE_NEGATIVE)) {
            // Negative type can only have a positive relation if it is filled by or cut
            if (associatedSuGenus.equals(TYPE_POSITIVE)) {
                // These are the same pairings as in the positive branch, seen from the negative
                // side: the negative is filled by or cuts the positive.
                if ((selectedRelationship.equals(RELATION_FILLED_BY)) || (selectedRelationship.equals(RELATION_CUT))) {
                    return true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.Invalid_data));
                    builder.setMessage(getResources().getString(R.string.request_relation_cut_or_filled_by_1));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
            }
            // Negative type can only match a negative relation is same as
            else if (associatedSuGenus.equals(TYPE_NEGATIVE)) {
                if (selectedRelationship.equals(RELATION_EQUAL_TO)) {
                    return true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.Invalid_data));
                    builder.setMessage(getResources().getString(R.string.request_relation_same_as_1));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
            }
        }
        // Start in positive genus
        else if (selectedSuGenus.equals(TYPE_POSITIVE)) {
            // A positive can only have a negative relationship if it is cut by or fills
            if (associatedSuGenus.equals(TYPE_NEGATIVE)) {
                // These mirror the negative branch: the positive fills or is cut by the negative.
                if ((selectedRelationship.equals(RELATION_FILLS)) || (selectedRelationship.equals(RELATION_CUT_BY))) {
                    return true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.Invalid_data));
                    builder.setMessage(getResources().getString(R.string.request_relation_cut_by_or_fills_1));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
            }
            // A positive cannot have the relationships cut by - cut - fills - filled by if the associated su is also positive
            else if (associatedSuGenus.equals(TYPE_POSITIVE)) {
                // Between two positives, cut and fill relations are refused; any other type, such
                // as "same as", passes.
                if ((selectedRelationship.equals(RELATION_CUT)) ||
                        (selectedRelationship.equals(RELATION_FILLED_BY)) ||
                        (selectedRelationship.equals(RELATION_FILLS)) ||
                        (selectedRelationship.equals(RELATION_CUT_BY))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.Invalid_data));
                    builder.setMessage(getResources().getString(R.string.invalid_relation_cut_or_cut_by_or_filled_by_1));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return false;
                }
                return true;
            }
        }
        // Any combination not covered above, including a genus other than positive or negative, is
        // accepted.
        return true;
    }
}

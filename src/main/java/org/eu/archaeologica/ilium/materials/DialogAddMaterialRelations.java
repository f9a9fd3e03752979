/*
 * Lets the user pick materials for an SU composition. onCreate reads every material once and hands
 * that same list of objects to the adapter; sendRelations later scans those objects for their
 * checked flag and percentile. The list is the only link between what the rows show and what is
 * returned, so it must not be replaced between display and the OK tap.
 */
package org.eu.archaeologica.ilium.materials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.util.ArrayList;
import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

/**
 * Dialog that lists the recorded materials, each with a checkbox and a percentage, and returns
 * the checked ones to the caller.
 */
public class DialogAddMaterialRelations extends LocalizationActivity {
    private List<Material> materials;
    Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_material_relations);
        // The materials are read from the excavation named in Globals, which must already be set
        // when this dialog starts.
        materials = new MaterialsDataSource(this).fetchAllMaterials(new DatabaseHelper(this, Globals.dbName).getReadableDatabase());
        ((ListView) findViewById(R.id.materialsList)).setAdapter(new MaterialsRelationsDialogAdapter(this, materials));
        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRelations();
            }
        });
    }

    /**
     * Returns the ids and percentages of the checked rows as two parallel lists and closes the
     * dialog.
     */
    public void sendRelations() {
        // The two lists stay parallel: index i of both belongs to the same checked material, in
        // list order. A material checked with no percentile set adds null to percentiles.
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> percentiles = new ArrayList<>();
        for (Material material : materials) {
            if (material.isChecked()) {
                ids.add(material.getId());
                percentiles.add(material.getPercentile());
            }
        }
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("arrayOfMaterialsIds", ids);
        resultIntent.putStringArrayListExtra("arrayOfMaterialsPercentiles", percentiles);
        // With nothing checked the result is still RESULT_OK, carrying two empty lists.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}

package org.eu.archaeologica.ilium.utilities.export;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.R;

public class ExportData extends LocalizationActivity {

    private final String TAG = this.getClass().getSimpleName();
    Spinner recordType;
    Spinner fileType;
    Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_data);

        recordType = findViewById(R.id.exportSpinnerObject);
        fileType = findViewById(R.id.exportSpinnerType);
        okButton = findViewById(R.id.okButton);
        // The caller receives the two selected labels as the "recordType" and "fileType" extras
        // with RESULT_OK.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent output = new Intent();
                // The values are the displayed labels, so they depend on the string resources of
                // the current locale.
                output.putExtra("recordType", recordType.getSelectedItem().toString());
                output.putExtra("fileType", fileType.getSelectedItem().toString());
                setResult(RESULT_OK, output);
                finish();
            }
        });

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.records_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        recordType.setAdapter(adapter);

        // init spinner adapters
        ArrayAdapter adapterFileTypeSu = ArrayAdapter.createFromResource(this, R.array.form_export_file_type_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapterFileTypeSu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // All three file-type adapters are built once and swapped in, so a change of record type
        // rebuilds nothing.
        ArrayAdapter adapterFileTypeMatrix = ArrayAdapter.createFromResource(this, R.array.matrix_export_file_type_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapterFileTypeMatrix.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter adapterFileTypeJournal = ArrayAdapter.createFromResource(this, R.array.journal_export_file_type_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapterFileTypeJournal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // offer the file types that fit the selected record type
        recordType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is compared with localized string resources. A label matching none
                // of the three leaves the previous file-type adapter in place.
                String spinnerbase = recordType.getSelectedItem().toString();
                if (spinnerbase.equals(getString(R.string.Matrix))) {
                    Log.d(TAG, "iliumcontrol. Matrix selected");
                    fileType.setAdapter(adapterFileTypeMatrix);

                }

                if (spinnerbase.equals(getString(R.string.Journal))) {
                    fileType.setAdapter(adapterFileTypeJournal);
                }

                if (spinnerbase.equals(getString(R.string.su))) {
                    Log.d(TAG, "iliumcontrol. Su selected");
                    fileType.setAdapter(adapterFileTypeSu);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


}

/*
 * Collects one measurement from the user and hands it back to the activity that started this
 * screen. onCreate inflates the layout, looks up the views, wires the OK button and fills four
 * dropdowns (type, range, position, units) from string-array resources. The value itself is typed
 * into a text field. When OK is tapped, sendMeasurement reads the current choices, returns them as
 * extras on a RESULT_OK intent and finishes the activity.
 */
package org.eu.archaeologica.ilium.measurements;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.R;

public class DialogAddMeasurement extends LocalizationActivity {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * View references stay null until onCreate has looked them up, so sendMeasurement depends on
     * onCreate having run first.
     */
    Spinner measurementSpinnerType;
    Spinner measurementSpinnerRange;
    Spinner measurementSpinnerPosition;
    Spinner measurementSpinnerUnity;
    AutoCompleteTextView measurementSpinnerValue;
    Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_measurement);

        measurementSpinnerType = findViewById(R.id.measurementSpinnerType);
        measurementSpinnerRange = findViewById(R.id.measurementSpinnerRange);
        measurementSpinnerPosition = findViewById(R.id.measurementSpinnerPosition);
        measurementSpinnerUnity = findViewById(R.id.measurementSpinnerUnity);
        measurementSpinnerValue = findViewById(R.id.measurementSpinnerValue);
        okButton = findViewById(R.id.okButton);

        //We add a listener to the button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMeasurement();
            };
        });

        // Each spinner gets its own adapter built from a string-array resource. The first layout
        // draws the closed spinner, and the drop-down resource draws the open list. Entries are
        // CharSequence, which is why sendMeasurement converts them with toString().
        ArrayAdapter<CharSequence> measurementTypesAdapter = ArrayAdapter.createFromResource(this,
                R.array.measurement_types, android.R.layout.simple_spinner_item);
        measurementTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinnerType.setAdapter(measurementTypesAdapter);
        measurementTypesAdapter.notifyDataSetChanged();

        ArrayAdapter<CharSequence> measurementRangeAdapter = ArrayAdapter.createFromResource(this,
                R.array.measurement_ranges, android.R.layout.simple_spinner_item);
        measurementRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinnerRange.setAdapter(measurementRangeAdapter);

        ArrayAdapter<CharSequence> measurementPositionAdapter = ArrayAdapter.createFromResource(this,
                R.array.measurement_positions, android.R.layout.simple_spinner_item);
        measurementPositionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinnerPosition.setAdapter(measurementPositionAdapter);

        ArrayAdapter<CharSequence> measurementUnityAdapter = ArrayAdapter.createFromResource(this,
                R.array.measurement_units, android.R.layout.simple_spinner_item);
        measurementUnityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinnerUnity.setAdapter(measurementUnityAdapter);

    }

    /**
     * Devuelve la medida seleccionada como resultado y cierra el diálogo.
     */
    public void sendMeasurement() {
        // Each spinner must hold at least one entry, because getSelectedItem() returns null on an
        // empty spinner and toString() would then throw.
        String measurementType = measurementSpinnerType.getSelectedItem().toString();
        String measurementRange = measurementSpinnerRange.getSelectedItem().toString();
        String measurementPosition = measurementSpinnerPosition.getSelectedItem().toString();
        String measurementUnity = measurementSpinnerUnity.getSelectedItem().toString();
        // The value is taken as typed, with no parsing, so an empty field yields an empty string.
        String value = measurementSpinnerValue.getText().toString();
        Intent result = new Intent();
        // These extra keys are the contract with the receiving activity, which must read the units
        // under measurementUnits.
        result.putExtra("measurementType", measurementType);
        result.putExtra("measurementRange", measurementRange);
        result.putExtra("measurementPosition", measurementPosition);
        result.putExtra("measurementUnits", measurementUnity);
        result.putExtra("value", value);
        // The starting activity receives RESULT_OK and this intent once finish() closes this
        // screen.
        setResult(RESULT_OK, result);
        finish();

    }
}

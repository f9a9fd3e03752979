package org.eu.archaeologica.ilium.materials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.measurements.MedidaDeMaterial;

/**
 * Row adapter over the caller's own list: add and remove on the adapter change that list.
 */
public class MaterialHasMeasurementsAdapter extends ArrayAdapter<MedidaDeMaterial> {
    MaterialHasMeasurementsAdapter(Context context, ArrayList<MedidaDeMaterial> materialMeasurements) {
        // Resource 0 is never inflated, because getView builds its own row layout.
        super(context, 0, materialMeasurements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MedidaDeMaterial materialMeasurement = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.measurements_list_row, parent, false);
        }

        // Lookup view for data population
        TextView tvMaterialMeasurementType = convertView.findViewById(R.id.listViewMeasurementType);
        TextView tvMaterialMeasurementRange = convertView.findViewById(R.id.listViewMeasurementRange);
        TextView tvMaterialMeasurementPosition = convertView.findViewById(R.id.listViewMeasurementPosition);
        TextView tvMaterialMeasurementUnits = convertView.findViewById(R.id.listViewMeasurementUnits);
        TextView tvMaterialMeasurementValue = convertView.findViewById(R.id.listViewMeasurementValue);

        // Populate the data into the template view using the data object
        tvMaterialMeasurementType.setText(materialMeasurement.getTipo());
        tvMaterialMeasurementRange.setText(materialMeasurement.getSubtipo());
        tvMaterialMeasurementPosition.setText(materialMeasurement.getPosicion());
        tvMaterialMeasurementUnits.setText(materialMeasurement.getUnidades());
        tvMaterialMeasurementValue.setText(materialMeasurement.getValor());

        // Return the completed view to render on screen
        return convertView;
    }
}

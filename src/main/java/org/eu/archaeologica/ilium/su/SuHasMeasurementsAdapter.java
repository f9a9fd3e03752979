/*
 * Fills one measurements_list_row per MedidaDeUe, copying five of its fields into the row's five
 * text views.
 */
package org.eu.archaeologica.ilium.su;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.measurements.MedidaDeUe;

public class SuHasMeasurementsAdapter extends ArrayAdapter<MedidaDeUe> {
     /**
      * Resource id 0 is passed because getView inflates its own row layout instead of relying on
      * ArrayAdapter's default view.
      */
     SuHasMeasurementsAdapter(Context context, ArrayList<MedidaDeUe> meUes) {
        super(context, 0, meUes);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        MedidaDeUe meUe = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.measurements_list_row, parent, false);
        }

        TextView listViewMeasurementType = convertView.findViewById(R.id.listViewMeasurementType);
        TextView listViewMeasurementRange = convertView.findViewById(R.id.listViewMeasurementRange);
        TextView listViewMeasurementPosition = convertView.findViewById(R.id.listViewMeasurementPosition);
        TextView listViewMeasurementUnit = convertView.findViewById(R.id.listViewMeasurementUnits);
        TextView listViewMeasurementValue = convertView.findViewById(R.id.listViewMeasurementValue);

        // Mapping: tipo goes to the type field, subtipo to range, posicion to position, unidades
        // to units and valor to value; a reused row is fully overwritten, so stale text never
        // remains.
        listViewMeasurementType.setText(meUe.getTipo());
        listViewMeasurementRange.setText(meUe.getSubtipo());
        listViewMeasurementPosition.setText(meUe.getPosicion());
        listViewMeasurementUnit.setText(meUe.getUnidades());
        listViewMeasurementValue.setText(meUe.getValor());
        // Return the completed view to render on screen
        return convertView;
    }
}

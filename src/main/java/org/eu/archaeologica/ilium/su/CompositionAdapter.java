package org.eu.archaeologica.ilium.su;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.relationships.RelacionConMaterial;

/**
 * Adapter that shows each material relation as one row with its id, percentile and type.
 */
public class CompositionAdapter extends ArrayAdapter<RelacionConMaterial> {
    public CompositionAdapter(Context context, ArrayList<RelacionConMaterial> listaRelacionesTecnicaConMaterial) {
        // Resource id 0 is passed because getView always inflates its own row layout rather than
        // using the default one.
        super(context,0, listaRelacionesTecnicaConMaterial);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RelacionConMaterial relation_material = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. attachToRoot is false
            // because the list adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.relation_su_has_material_list_row, parent, false);
        }
        // Lookup view for data population
        TextView tvMaterialId = convertView.findViewById(R.id.listViewRelationMaterialId);
        TextView tvMaterialPercentile = convertView.findViewById(R.id.listViewRelationMaterialPercentile);
        TextView tvMaterialType = convertView.findViewById(R.id.listViewRelationMaterialType);

        // Populate the data into the template view using the data object
        tvMaterialId.setText(relation_material.getIdMaterial());
        tvMaterialPercentile.setText(relation_material.getPercentile());
        // The material type is resolved through the adapter's context.
        tvMaterialType.setText(relation_material.getTipoMaterial(super.getContext()));

        // Return the completed view to render on screen
        return convertView;
    }
}

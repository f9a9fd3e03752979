package org.eu.archaeologica.ilium.su;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.relationships.StratigraphicRelationship;

/**
 * Adapter that lists stratigraphic relations, one row each, showing the relation type and the
 * object SU.
 */
public class StratigraphicRelationsAdapter extends ArrayAdapter<StratigraphicRelationship> {
    /**
     * The constructor is package-private, so only classes in this package can create the adapter.
     * Resource id 0 is passed because getView inflates its own row.
     */
    StratigraphicRelationsAdapter(Context context, ArrayList<StratigraphicRelationship> arrayList){
        super(context,0,arrayList);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for the position
        StratigraphicRelationship stratigraphic_relationship = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. attachToRoot is false
            // because the list adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.relation_list_row, parent, false);
        }
        // Lookup view for data population
        TextView tvType = convertView.findViewById(R.id.listViewRelationType);
        TextView tvObject = convertView.findViewById(R.id.listViewRelationObject);

        // Populate the data into the template view using the data object
        tvType.setText(stratigraphic_relationship.getType());
        tvObject.setText(stratigraphic_relationship.getObject());

        // Return the completed view to render on screen
        return convertView;
    }
}

/*
 * Adapts a list of Material records to rows showing id, type and subtype, and filters them by type
 * text. Two references are kept: origMaterialsList, the full list given at construction, and
 * materialsList, which getCount, getItem and getView read. MaterialFilter builds a new list of
 * matches from the full list, and publishResults points materialsList at it. An empty constraint
 * or resetData points materialsList back at the full list. addMaterial keeps both lists in step
 * while a filter is active.
 */
package org.eu.archaeologica.ilium.materials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.eu.archaeologica.ilium.R;

public class MaterialsAdapter extends ArrayAdapter<Material> implements Filterable {

    private List<Material> materialsList;
    private Context context;
    private final String TAG = getClass().getSimpleName();
    private List<Material> origMaterialsList;
    private Filter materialsFilter;

    /**
     * Both fields, and the ArrayAdapter superclass, start out holding the same list object, so
     * inherited methods such as add always act on the full list.
     */
    MaterialsAdapter(Context context, ArrayList<Material> materialsList) {
        super(context, 0, materialsList);
        this.materialsList = materialsList;
        this.context = context;
        this.origMaterialsList = materialsList;
    }

    @Override
    public int getCount() {
        return materialsList.size();
    }

    @Override
    public Material getItem(int position) {
        return materialsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Material.hashCode rather than from the position.
        return materialsList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialsHolder holder = new MaterialsHolder();

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.material_list_row, null);

            holder.tvMaterialId = convertView.findViewById(R.id.listViewMaterialId);
            holder.tvMaterialType = convertView.findViewById(R.id.listViewMaterialType);
            holder.tvMaterialSubtype = convertView.findViewById(R.id.listViewMaterialSubtype);

            // The holder is kept in the row's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {

            holder = (MaterialsHolder) convertView.getTag();
        }

        // The row is filled from the currently displayed (possibly filtered) list
        Material material = materialsList.get(position);
        holder.tvMaterialId.setText(material.getId());
        holder.tvMaterialType.setText(material.getTipo());
        holder.tvMaterialSubtype.setText(material.getSubtipo());

        return convertView;
    }

    void resetData() {
        // Does not notify the list view, so callers must call notifyDataSetChanged for the change
        // to show.
        this.materialsList = origMaterialsList;
    }

    /**
     * Adds to the list currently shown and, after a filter, to origMaterialsList too, so the
     * material stays once the filter is cleared.
     */
    void addMaterial(Material material) {
        this.materialsList.add(material);
        // Reference comparison: with no filter, or after an empty one, both fields name one list,
        // so a single add is enough.
        if (this.materialsList != this.origMaterialsList) this.origMaterialsList.add(material);
    }

    @Override
    public Filter getFilter() {
        if (materialsFilter == null)
            materialsFilter = new MaterialFilter();

        return materialsFilter;
    }

    @Override
    public boolean areAllItemsEnabled() {

        return true;
    }

    @Override
    public boolean isEnabled(int position) {

        // Every row stays clickable, whatever the filter shows.
        return true;
    }

    private static class MaterialsHolder {
        TextView tvMaterialId;
        TextView tvMaterialType;
        TextView tvMaterialSubtype;
    }

    private class MaterialFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Each filter searches the full original list, so filters do not compound. An empty or
            // null constraint brings back the full original list.
            if (constraint != null && constraint.length() != 0) {

                List<Material> filteredData = new ArrayList<>();

                // Filter runs this on a worker thread while it reads origMaterialsList.
                for (Material material : origMaterialsList) {

                    // Matching is a case-insensitive substring test on the type, for example
                    // constraint "pot" matches type "Potsherd" because both are compared as "POT"
                    // and "POTSHERD".
                    if (material.getTipo().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredData.add(material);
                    }
                }

                results.values = filteredData;
                results.count = filteredData.size();
            } else {
                // Returns the full list itself rather than a copy, so publishResults makes both
                // fields the same object again.
                results.values = origMaterialsList;
                results.count = origMaterialsList.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // If no filtering, the original list is restored
            // for the listView to display all the registers
            materialsList = (List<Material>) results.values;
            // getCount and getView now read the newly assigned list.
            notifyDataSetChanged();
        }
    }
}

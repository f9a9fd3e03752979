package org.eu.archaeologica.ilium.images;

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
import org.eu.archaeologica.ilium.relationships.RelacionConUE;

/**
 * Array adapter for the creation of GUI forms for the linkage between ASCs and recording cards
 */
public class ImageToSuRelationsAdapter extends ArrayAdapter<RelacionConUE> implements Filterable {
    /*
    the object loaded into the adapter is a ue, used here to hold the recording card data
     */
    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private List<RelacionConUE> suList;
    private List<RelacionConUE> origSUList;
    private Filter suFilter;

    //constructor
    ImageToSuRelationsAdapter(Context context, ArrayList<RelacionConUE> suList) {
        // The superclass gets the same list, but getCount, getItem and getView use suList, which
        // filtering replaces.
        super(context, 0, suList);

        this.suList = suList;
        this.context = context;
        // origSUList is the same object as suList, not a copy, until a filter result replaces
        // suList.
        this.origSUList = suList;


    }

    @Override
    public int getCount() {
        // The count follows the current list, which may be filtered.
        return suList.size();
    }

    @Override
    public RelacionConUE getItem(int location) {
        return suList.get(location);
    }

    @Override
    public long getItemId(int location) {
        return suList.get(location).hashCode();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Return true to keep all items enabled
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Return true to keep all items enabled
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // This holder is used only when a new row is inflated; a recycled row uses the holder
        // stored in its tag.
        SuHolder holder = new SuHolder();
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.su_info, null);
            holder.id = v.findViewById(R.id.listViewSuItemId);
            holder.type = v.findViewById(R.id.listViewSuItemType);
            holder.definition = v.findViewById(R.id.listViewSuItemDefinition);
            holder.period = v.findViewById(R.id.listViewSuItemPeriod);
            v.setTag(holder);
        } else {
            holder = (SuHolder) v.getTag();
        }
        //only id and type of the ue are shown
        RelacionConUE UERecord = suList.get(position);




        holder.id.setText(UERecord.getIdUE());
        holder.type.setText(UERecord.getTipoUE(context));


        return v;
    }

    /*view holder for su items
    */
    private static class SuHolder {
        public TextView id;
        public TextView type;
        public TextView definition;
        public TextView period;
    }

    //restore the original list
    public void resetData() {
        // Points back to the original list without calling notifyDataSetChanged, so the caller
        // must refresh the view.
        suList = origSUList;
    }

    public void addRelation(RelacionConUE relacionConUE) {
        // Adds to the current list: when unfiltered this is the original list, but when filtered
        // the item goes only into the filtered copy and is gone after resetData.
        suList.add(relacionConUE);
    }

    @Override
    public Filter getFilter() {
        // Created on first use; the same filter instance is reused afterwards.
        if (suFilter == null)
            suFilter = new SuFilter();

        return suFilter;
    }
    /**
     * filter by su id
     *
     */
    private class SuFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Filter calls performFiltering on a worker thread and publishResults on the UI
            // thread.
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = origSUList;
                results.count = origSUList.size();
            } else {
                // We perform filtering operation
                List<RelacionConUE> filteredList = new ArrayList<>();

                // Searches the whole origSUList, so a shorter constraint finds again what a longer
                // one had hidden.
                for (RelacionConUE p : origSUList) {
                    // Case-insensitive substring match: the constraint "a1" matches the id "SA12".
                    if (p.getIdUE().toUpperCase().contains(constraint.toString().toUpperCase()))
                        filteredList.add(p);
                }


                results.values = filteredList;
                results.count = filteredList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Now we have to inform the adapter about the new list filtered
            suList = (List<RelacionConUE>) results.values;
            notifyDataSetChanged();

        }

    }

}

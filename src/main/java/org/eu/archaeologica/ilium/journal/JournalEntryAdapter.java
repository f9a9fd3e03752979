package org.eu.archaeologica.ilium.journal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.eu.archaeologica.ilium.R;

/**
 * List adapter for journal entries, with a filter on the description text.
 */
public class JournalEntryAdapter extends ArrayAdapter<JournalEntry> implements Filterable {
    private final String TAG = getClass().getSimpleName();
    private List<JournalEntry> entriesList;
    private List<JournalEntry> origEntriesList;
    private Context context;
    private android.widget.Filter entriesFilter;

    JournalEntryAdapter(Context context, ArrayList<JournalEntry> list) {
        super(context, 0, list);
        this.entriesList = list;
        this.context = context;
        // Both fields start as the same list object. Until a filter replaces entriesList, changes
        // through either one show in both.
        this.origEntriesList = list;
    }

    public int getCount() {
        return entriesList.size();
    }

    public JournalEntry getItem(int position) {
        return entriesList.get(position);
    }

    public long getItemId(int position) {
        // JournalEntry does not override hashCode, so the id follows object identity, not
        // contents.
        return entriesList.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // Replaced by the cached holder when a row view is recycled.
        EntriesHolder holder = new EntriesHolder();
        if (convertView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.material_list_row, null);

            // The date goes into the view with id listViewMaterialType and the title into
            // listViewMaterialSubtype.
            holder.tvEntryDate = rowView.findViewById(R.id.listViewMaterialType);
            holder.tvEntryTitle = rowView.findViewById(R.id.listViewMaterialSubtype);
            holder.tvEntryId = rowView.findViewById(R.id.listViewMaterialId);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            // Reuse the viewHolder object cached in the recycled view
            holder = (EntriesHolder) rowView.getTag();
        }

        // Set values in the entry row
        JournalEntry journalEntry = entriesList.get(position);
        holder.tvEntryDate.setText(journalEntry.getFecha());
        holder.tvEntryTitle.setText(journalEntry.getTitulo());
        holder.tvEntryId.setText(journalEntry.getId());

        return rowView;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list.
     */
    void resetData() {
        this.entriesList = this.origEntriesList;
    }

    void addEntry(JournalEntry entry) {
        // Adds to the current list and, after filtering, to origEntriesList too, so the entry
        // stays once the filter is cleared.
        this.entriesList.add(entry);
        if (this.entriesList != this.origEntriesList) this.origEntriesList.add(entry);
    }

    @Override
    public android.widget.Filter getFilter() {
        if (entriesFilter == null) {
            entriesFilter = new JournalEntryAdapter.Filter();
        }
        return entriesFilter;
    }

    /**
     * The ViewHolder pattern caches values in the object, so we don't have to constantly
     * search for the components in XML every time the getView method of the adapter is called.
     */
    private static class EntriesHolder {
        TextView tvEntryId;
        TextView tvEntryTitle;
        TextView tvEntryDate;


    }

    private class Filter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint brings back the full original list.
            if (constraint == null || constraint.length() == 0) {
                results.values = origEntriesList;
                results.count = origEntriesList.size();
            } else {
                List<JournalEntry> newEntriesList = new ArrayList<>();
                // Searches the full original list, so a shorter constraint finds entries again.
                // Matching ignores case, so "ab" finds "Fab stone". A null description throws.
                for (JournalEntry entrada : origEntriesList) {
                    if (entrada.getDescripcion().toUpperCase().contains(constraint.toString().toUpperCase()))
                        newEntriesList.add(entrada);
                }
                results.values = newEntriesList;
                results.count = newEntriesList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, after performFiltering has finished on a worker thread.
            entriesList = (List<JournalEntry>) results.values;
            notifyDataSetChanged();
        }

    }
}

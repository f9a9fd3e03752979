/*
 * Feeds a RecyclerView from a list of NavDrawerItem entries, drawing each one as either a section
 * header or a row. getItemViewType turns isRow into a view type, onCreateViewHolder inflates the
 * layout and holder for that type, and onBindViewHolder writes the item's section or row text into
 * the holder's title TextView. The constructor keeps the list by reference, so delete also changes
 * the caller's list.
 */
package org.eu.archaeologica.ilium.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import org.eu.archaeologica.ilium.R;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<NavDrawerItem> data = Collections.emptyList();

    /**
     * The list must be mutable if delete will be used, because removal happens on it directly.
     */
    NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Removes the entry before reporting the removal, so the RecyclerView shifts every later item
     * up by one; position must lie in 0..size-1 or remove throws.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Sections get type 0 and rows get type 1. onCreateViewHolder relies on exactly these
        // values, and onBindViewHolder casts by isRow, so all three must stay in step.
        if (!data.get(position).isRow()) return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.nav_drawer_section, parent, false);
            return new SectionViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
            return new RowViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);
        if (current.isRow()) {
            RowViewHolder h = (RowViewHolder) holder;
            h.textView.setText(current.getRow());
        } else {
            SectionViewHolder h = (SectionViewHolder) holder;
            h.textView.setText(current.getSection());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        SectionViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }

    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public RowViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }
}

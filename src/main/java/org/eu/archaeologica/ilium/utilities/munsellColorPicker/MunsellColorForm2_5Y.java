/*
 * Fills a grid with the Munsell chips of hue 2.5Y and hands a tapped chip's data to the host
 * dialog. onCreateView reads 19 notations through DatabaseMunsellHelper into the colors list,
 * closes the helper, and binds the list to the GridView with a ColorButtonAdapter. A tap looks up
 * the entry at the clicked position in the adapter's list and sends its notation and color to
 * DialogColorPicker. The hosting activity has to be a DialogColorPicker, because the listener
 * casts getActivity() to that type.
 */
package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseMunsellHelper;

/**
 * Shows the 2.5Y forms of Munsell colors
 */

public class MunsellColorForm2_5Y extends Fragment {

    /**
     * Replaced with a new list on each onCreateView, so the lookups run again whenever the view is
     * recreated.
     */
    ArrayList<MunsellColor> colors;

    /**
     * Held as a field because the click listener reads its colors list.
     */
    private ColorButtonAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This layout must contain a GridView with id gridview, or the findViewById result below
        // is null.
        View parent = inflater.inflate(R.layout.munsell_color_form_10r, container, false);

        DatabaseMunsellHelper db = new DatabaseMunsellHelper(getActivity());
        // The handle returned here is discarded; the lookups use the helper directly.
        db.getWritableDatabase();

        colors = new ArrayList<>();

        // List order sets grid position: value goes from 8 down to 3, and chroma rises within each
        // value. Values 5 and 4 stop at chroma 6, and value 3 has only chroma 2, so position 12 is
        // 2.5Y 5/2.
        colors.add(db.getColorListByNotation("2.5Y 8/2"));
        colors.add(db.getColorListByNotation("2.5Y 8/4"));
        colors.add(db.getColorListByNotation("2.5Y 8/6"));
        colors.add(db.getColorListByNotation("2.5Y 8/8"));
        colors.add(db.getColorListByNotation("2.5Y 7/2"));
        colors.add(db.getColorListByNotation("2.5Y 7/4"));
        colors.add(db.getColorListByNotation("2.5Y 7/6"));
        colors.add(db.getColorListByNotation("2.5Y 7/8"));
        colors.add(db.getColorListByNotation("2.5Y 6/2"));
        colors.add(db.getColorListByNotation("2.5Y 6/4"));
        colors.add(db.getColorListByNotation("2.5Y 6/6"));
        colors.add(db.getColorListByNotation("2.5Y 6/8"));
        colors.add(db.getColorListByNotation("2.5Y 5/2"));
        colors.add(db.getColorListByNotation("2.5Y 5/4"));
        colors.add(db.getColorListByNotation("2.5Y 5/6"));
        colors.add(db.getColorListByNotation("2.5Y 4/2"));
        colors.add(db.getColorListByNotation("2.5Y 4/4"));
        colors.add(db.getColorListByNotation("2.5Y 4/6"));
        colors.add(db.getColorListByNotation("2.5Y 3/2"));

        // Closed after the last lookup; the rest of the method does not use the database.
        db.close();

        GridView gridView = parent.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(getActivity(), colors);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position indexes the list in insertion order; this parent parameter is the
            // AdapterView, not the inflated layout.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((DialogColorPicker) getActivity()).setSelectedColor(adapter.colors.get(position).getNotation());
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });

        return parent;

    }

}

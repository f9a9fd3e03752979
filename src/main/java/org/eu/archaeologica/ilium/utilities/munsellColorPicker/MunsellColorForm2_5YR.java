/*
 * Shows the Munsell chips of hue 2.5YR in a grid and reports a tapped chip to the host dialog.
 * onCreateView looks up 24 notations through DatabaseMunsellHelper into the colors list, then
 * closes the helper. It binds the list to the GridView through a ColorButtonAdapter. The click
 * listener reads the adapter's list at the tapped position and forwards that entry's notation and
 * color to DialogColorPicker. The activity must be a DialogColorPicker, or the cast in the
 * listener throws ClassCastException.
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
 * Shows the 2.5YR forms of Munsell colors
 */

public class MunsellColorForm2_5YR extends Fragment {

    /**
     * A fresh list is built on every onCreateView, so recreating the view repeats all 24 lookups.
     */
    ArrayList<MunsellColor> colors;

    /**
     * Stored as a field so the click listener can index its colors list.
     */
    private ColorButtonAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout needs a GridView with id gridview, else findViewById returns null and
        // setAdapter fails.
        View parent = inflater.inflate(R.layout.munsell_color_form_10r, container, false);

        DatabaseMunsellHelper db = new DatabaseMunsellHelper(getActivity());
        // The returned database is not kept; each lookup goes through the helper's method.
        db.getWritableDatabase();

        colors = new ArrayList<>();

        // This list is grouped by chroma, not by value: positions 0 to 5 are chroma 2 with value 8
        // down to 3, and each later block of six raises chroma by 2. So position 6 is 2.5YR 8/4
        // and position 23 is 2.5YR 3/8.
        colors.add(db.getColorListByNotation("2.5YR 8/2"));
        colors.add(db.getColorListByNotation("2.5YR 7/2"));
        colors.add(db.getColorListByNotation("2.5YR 6/2"));
        colors.add(db.getColorListByNotation("2.5YR 5/2"));
        colors.add(db.getColorListByNotation("2.5YR 4/2"));
        colors.add(db.getColorListByNotation("2.5YR 3/2"));
        colors.add(db.getColorListByNotation("2.5YR 8/4"));
        colors.add(db.getColorListByNotation("2.5YR 7/4"));
        colors.add(db.getColorListByNotation("2.5YR 6/4"));
        colors.add(db.getColorListByNotation("2.5YR 5/4"));
        colors.add(db.getColorListByNotation("2.5YR 4/4"));
        colors.add(db.getColorListByNotation("2.5YR 3/4"));
        colors.add(db.getColorListByNotation("2.5YR 8/6"));
        colors.add(db.getColorListByNotation("2.5YR 7/6"));
        colors.add(db.getColorListByNotation("2.5YR 6/6"));
        colors.add(db.getColorListByNotation("2.5YR 5/6"));
        colors.add(db.getColorListByNotation("2.5YR 4/6"));
        colors.add(db.getColorListByNotation("2.5YR 3/6"));
        colors.add(db.getColorListByNotation("2.5YR 8/8"));
        colors.add(db.getColorListByNotation("2.5YR 7/8"));
        colors.add(db.getColorListByNotation("2.5YR 6/8"));
        colors.add(db.getColorListByNotation("2.5YR 5/8"));
        colors.add(db.getColorListByNotation("2.5YR 4/8"));
        colors.add(db.getColorListByNotation("2.5YR 3/8"));

        // Closed only after all lookups; no later step in this method uses the database.
        db.close();

        GridView gridView = parent.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(getActivity(), colors);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position counts in the chroma-grouped order above; this parent is the AdapterView,
            // not the inflated layout.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((DialogColorPicker) getActivity()).setSelectedColor(adapter.colors.get(position).getNotation());
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });

        return parent;

    }

}

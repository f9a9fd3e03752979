/*
 * Fills a grid with the Munsell chips of hue 10YR and reports a tapped chip to the host dialog.
 * onCreateView inflates the layout and looks up 22 notations through DatabaseMunsellHelper into
 * the colors list. It then closes the helper and binds the list to the GridView through a
 * ColorButtonAdapter. The click listener maps the tapped position back into the adapter's list and
 * passes that entry's notation and color to DialogColorPicker. The host activity must be a
 * DialogColorPicker, or the cast in the listener throws ClassCastException.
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
 * Shows the 10YR forms of Munsell colors
 */

public class MunsellColorForm10YR extends Fragment {

    /**
     * Rebuilt from scratch on every onCreateView, so a recreated view repeats all 22 lookups
     * rather than reusing earlier results.
     */
    ArrayList<MunsellColor> colors;

    /**
     * Kept as a field so the click listener can read the adapter's colors list at the tapped
     * position.
     */
    private ColorButtonAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout must hold a GridView with id gridview, or findViewById below returns
        // null and setAdapter throws.
        View parent = inflater.inflate(R.layout.munsell_color_form_10r, container, false);

        DatabaseMunsellHelper db = new DatabaseMunsellHelper(getActivity());
        // The returned database handle is not kept; every lookup below goes through the helper's
        // own method.
        db.getWritableDatabase();

        colors = new ArrayList<>();

        // Insertion order is grid position: value falls from 8 to 2 and chroma rises within each
        // value, so position 0 is 10YR 8/2 and position 4 is 10YR 7/2.
        colors.add(db.getColorListByNotation("10YR 8/2"));
        colors.add(db.getColorListByNotation("10YR 8/4"));
        colors.add(db.getColorListByNotation("10YR 8/6"));
        colors.add(db.getColorListByNotation("10YR 8/8"));
        colors.add(db.getColorListByNotation("10YR 7/2"));
        colors.add(db.getColorListByNotation("10YR 7/4"));
        colors.add(db.getColorListByNotation("10YR 7/6"));
        colors.add(db.getColorListByNotation("10YR 7/8"));
        colors.add(db.getColorListByNotation("10YR 6/2"));
        colors.add(db.getColorListByNotation("10YR 6/4"));
        colors.add(db.getColorListByNotation("10YR 6/6"));
        colors.add(db.getColorListByNotation("10YR 6/8"));
        colors.add(db.getColorListByNotation("10YR 5/2"));
        colors.add(db.getColorListByNotation("10YR 5/4"));
        colors.add(db.getColorListByNotation("10YR 5/6"));
        colors.add(db.getColorListByNotation("10YR 5/8"));
        colors.add(db.getColorListByNotation("10YR 4/2"));
        colors.add(db.getColorListByNotation("10YR 4/4"));
        colors.add(db.getColorListByNotation("10YR 4/6"));
        colors.add(db.getColorListByNotation("10YR 3/2"));
        colors.add(db.getColorListByNotation("10YR 3/4"));
        colors.add(db.getColorListByNotation("10YR 2/2"));

        // Closed once all lookups have run; nothing later in this method touches the database.
        db.close();

        GridView gridView = parent.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(getActivity(), colors);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Here parent is the AdapterView, not the inflated layout, and position follows the
            // order the list was built in.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((DialogColorPicker) getActivity()).setSelectedColor(adapter.colors.get(position).getNotation());
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });

        return parent;

    }

}

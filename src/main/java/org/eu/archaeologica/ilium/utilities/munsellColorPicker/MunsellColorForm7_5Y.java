/*
 * Shows the Munsell chips of hue 7.5Y in a grid and reports a tapped chip to the host dialog.
 * onCreateView reads seven notations through DatabaseMunsellHelper, closes the helper, and binds
 * the list to the GridView via a ColorButtonAdapter. The click listener sends the tapped entry's
 * notation and color to DialogColorPicker, so the host activity must be of that type.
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
 * Shows the 7.5Y forms of Munsell colors
 */

public class MunsellColorForm7_5Y extends Fragment {

    /**
     * Rebuilt with new lookups on every onCreateView.
     */
    ArrayList<MunsellColor> colors;

    private ColorButtonAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must contain a GridView with id gridview, or findViewById returns null.
        View parent = inflater.inflate(R.layout.munsell_color_form_10r, container, false);

        DatabaseMunsellHelper db = new DatabaseMunsellHelper(getActivity());
        db.getWritableDatabase();

        colors = new ArrayList<>();

        // All seven entries have chroma 2, with value falling from 8 to 2, so position i holds
        // value 8 minus i. For example, position 3 is 7.5Y 5/2.
        colors.add(db.getColorListByNotation("7.5Y 8/2"));
        colors.add(db.getColorListByNotation("7.5Y 7/2"));
        colors.add(db.getColorListByNotation("7.5Y 6/2"));
        colors.add(db.getColorListByNotation("7.5Y 5/2"));
        colors.add(db.getColorListByNotation("7.5Y 4/2"));
        colors.add(db.getColorListByNotation("7.5Y 3/2"));
        colors.add(db.getColorListByNotation("7.5Y 2/2"));

        // Closed after the seventh lookup; the rest of the method does not use the database.
        db.close();

        GridView gridView = parent.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(getActivity(), colors);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // This parent is the AdapterView, not the inflated layout; position maps straight to
            // the list built above.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((DialogColorPicker) getActivity()).setSelectedColor(adapter.colors.get(position).getNotation());
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });

        return parent;

    }

}

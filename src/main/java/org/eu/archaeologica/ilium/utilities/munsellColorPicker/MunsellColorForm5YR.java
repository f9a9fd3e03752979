/*
 * Presents the Munsell chips of hue 5YR in a grid and forwards a tapped chip to the host dialog.
 * onCreateView queries 23 notations through DatabaseMunsellHelper into the colors list, closes the
 * helper, and binds the list to the GridView with a ColorButtonAdapter. On a tap the listener
 * takes the adapter's entry at that position and sends its notation and color to
 * DialogColorPicker. The host activity must be a DialogColorPicker, or the cast in the listener
 * throws ClassCastException.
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
 * Shows the 5YR forms of Munsell colors
 */

public class MunsellColorForm5YR extends Fragment {

    /**
     * A new list is built on each onCreateView call, so the lookups repeat whenever the view is
     * recreated.
     */
    ArrayList<MunsellColor> colors;

    /**
     * A field so the click listener can index the adapter's colors list.
     */
    private ColorButtonAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needs a GridView with id gridview in this layout, or the findViewById below yields null.
        View parent = inflater.inflate(R.layout.munsell_color_form_10r, container, false);

        DatabaseMunsellHelper db = new DatabaseMunsellHelper(getActivity());
        // The returned handle is not kept; every lookup uses the helper's method.
        db.getWritableDatabase();

        colors = new ArrayList<>();

        // Insertion order is grid position. Value 8 has only chromas 2 and 4, values 7 to 4 have 2
        // to 8, and value 3 has 2 to 6. The last two entries are value 2 with chroma 4 before
        // chroma 2, so position 21 is 5YR 2/4 and position 22 is 5YR 2/2.
        colors.add(db.getColorListByNotation("5YR 8/2"));
        colors.add(db.getColorListByNotation("5YR 8/4"));
        colors.add(db.getColorListByNotation("5YR 7/2"));
        colors.add(db.getColorListByNotation("5YR 7/4"));
        colors.add(db.getColorListByNotation("5YR 7/6"));
        colors.add(db.getColorListByNotation("5YR 7/8"));
        colors.add(db.getColorListByNotation("5YR 6/2"));
        colors.add(db.getColorListByNotation("5YR 6/4"));
        colors.add(db.getColorListByNotation("5YR 6/6"));
        colors.add(db.getColorListByNotation("5YR 6/8"));
        colors.add(db.getColorListByNotation("5YR 5/2"));
        colors.add(db.getColorListByNotation("5YR 5/4"));
        colors.add(db.getColorListByNotation("5YR 5/6"));
        colors.add(db.getColorListByNotation("5YR 5/8"));
        colors.add(db.getColorListByNotation("5YR 4/2"));
        colors.add(db.getColorListByNotation("5YR 4/4"));
        colors.add(db.getColorListByNotation("5YR 4/6"));
        colors.add(db.getColorListByNotation("5YR 4/8"));
        colors.add(db.getColorListByNotation("5YR 3/2"));
        colors.add(db.getColorListByNotation("5YR 3/4"));
        colors.add(db.getColorListByNotation("5YR 3/6"));
        colors.add(db.getColorListByNotation("5YR 2/4"));
        colors.add(db.getColorListByNotation("5YR 2/2"));

        // Closed after all lookups; the remaining steps do not use the database.
        db.close();

        GridView gridView = parent.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(getActivity(), colors);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position follows the list order above; this parent is the AdapterView, not the
            // inflated layout.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((DialogColorPicker) getActivity()).setSelectedColor(adapter.colors.get(position).getNotation());
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });

        return parent;

    }

}

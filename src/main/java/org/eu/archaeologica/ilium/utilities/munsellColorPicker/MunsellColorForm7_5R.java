/*
 * Shows the Munsell chips of hue 7.5R in a grid and reports a tapped chip to the host dialog.
 * onCreateView looks up 10 notations through DatabaseMunsellHelper, closes the helper, and binds
 * the resulting list to the GridView through a ColorButtonAdapter. The click listener reads the
 * adapter's list at the tapped position and passes that entry's notation and color to
 * DialogColorPicker. The host activity must be a DialogColorPicker.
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
 * Shows the 7.5R forms of Munsell colors
 */

public class MunsellColorForm7_5R extends Fragment {

    /**
     * Rebuilt on every onCreateView.
     */
    ArrayList<MunsellColor> colors;

    private ColorButtonAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // findViewById below returns null unless this layout has a GridView with id gridview.
        View parent = inflater.inflate(R.layout.munsell_color_form_10r, container, false);

        DatabaseMunsellHelper db = new DatabaseMunsellHelper(getActivity());
        db.getWritableDatabase();

        colors = new ArrayList<>();

        // This list is grouped by chroma. Positions 0 to 4 are chroma 2 with value 6 down to 2,
        // then chroma 4 at values 4 and 3, then chroma 6 at values 4 and 3, then 4/8. So position
        // 5 is 7.5R 4/4 and position 9 is 7.5R 4/8.
        colors.add(db.getColorListByNotation("7.5R 6/2"));
        colors.add(db.getColorListByNotation("7.5R 5/2"));
        colors.add(db.getColorListByNotation("7.5R 4/2"));
        colors.add(db.getColorListByNotation("7.5R 3/2"));
        colors.add(db.getColorListByNotation("7.5R 2/2"));
        colors.add(db.getColorListByNotation("7.5R 4/4"));
        colors.add(db.getColorListByNotation("7.5R 3/4"));
        colors.add(db.getColorListByNotation("7.5R 4/6"));
        colors.add(db.getColorListByNotation("7.5R 3/6"));
        colors.add(db.getColorListByNotation("7.5R 4/8"));

        // Closed once the ten lookups are done; nothing later uses the database.
        db.close();

        GridView gridView = parent.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(getActivity(), colors);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position indexes the chroma-grouped list above; the parent parameter is the
            // AdapterView, not the layout.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((DialogColorPicker) getActivity()).setSelectedColor(adapter.colors.get(position).getNotation());
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });

        return parent;

    }

}

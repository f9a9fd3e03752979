/*
 * Fills a grid with the Munsell chips of hue 5Y and reports the tapped one to the host dialog.
 * onCreateView loads 19 notations through DatabaseMunsellHelper into the colors list, closes the
 * helper, and attaches the list to the GridView through a ColorButtonAdapter. A tap reads the
 * adapter's list at that position and passes its notation and color to DialogColorPicker. The
 * activity must be a DialogColorPicker, since the listener casts getActivity() to it.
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
 * Shows the 5Y forms of Munsell colors
 */

public class MunsellColorForm5Y extends Fragment {

    /**
     * Replaced on every onCreateView, so each new view reruns all lookups.
     */
    ArrayList<MunsellColor> colors;

    /**
     * Kept so the click listener can reach the adapter's colors list.
     */
    private ColorButtonAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A GridView with id gridview must exist in this layout, or findViewById returns null.
        View parent = inflater.inflate(R.layout.munsell_color_form_10r, container, false);

        DatabaseMunsellHelper db = new DatabaseMunsellHelper(getActivity());
        // The handle is discarded; the lookups below go through the helper.
        db.getWritableDatabase();

        colors = new ArrayList<>();

        // Grid position follows insertion order: value descends and chroma rises within each
        // value. Below value 6 fewer chromas appear, so position 12 is 5Y 5/2, position 17 is 5Y
        // 3/2 and position 18 is 5Y 2/2.
        colors.add(db.getColorListByNotation("5Y 8/2"));
        colors.add(db.getColorListByNotation("5Y 8/4"));
        colors.add(db.getColorListByNotation("5Y 8/6"));
        colors.add(db.getColorListByNotation("5Y 8/8"));
        colors.add(db.getColorListByNotation("5Y 7/2"));
        colors.add(db.getColorListByNotation("5Y 7/4"));
        colors.add(db.getColorListByNotation("5Y 7/6"));
        colors.add(db.getColorListByNotation("5Y 7/8"));
        colors.add(db.getColorListByNotation("5Y 6/2"));
        colors.add(db.getColorListByNotation("5Y 6/4"));
        colors.add(db.getColorListByNotation("5Y 6/6"));
        colors.add(db.getColorListByNotation("5Y 6/8"));
        colors.add(db.getColorListByNotation("5Y 5/2"));
        colors.add(db.getColorListByNotation("5Y 5/4"));
        colors.add(db.getColorListByNotation("5Y 5/6"));
        colors.add(db.getColorListByNotation("5Y 4/2"));
        colors.add(db.getColorListByNotation("5Y 4/4"));
        colors.add(db.getColorListByNotation("5Y 3/2"));
        colors.add(db.getColorListByNotation("5Y 2/2"));

        // Closed after the last lookup; nothing after this point queries the database.
        db.close();

        GridView gridView = parent.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(getActivity(), colors);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // This parent is the AdapterView, not the inflated layout; position indexes the list
            // as built above.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((DialogColorPicker) getActivity()).setSelectedColor(adapter.colors.get(position).getNotation());
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });

        return parent;

    }

}

/*
 * Fragment that shows a grid of fixed 10R hue chips loaded from the Munsell database by notation.
 * Tapping a chip passes its notation and colour to the hosting DialogColorPicker. The list is
 * filled once per view creation, and the helper is closed before the grid is built.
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

public class MunsellColorForm10R extends Fragment {
    private ColorButtonAdapter adapter;
    ArrayList<MunsellColor> colors;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.munsell_color_form_10r,
                                     container, false);

        colors = new ArrayList<>();
        
        DatabaseMunsellHelper dbDaoColors = new DatabaseMunsellHelper(getActivity());

        // The order of these calls is the grid order: chroma 2 with value 6 down to 2, then chroma
        // 4 with value 6 down to 3, chroma 6 with value 6 down to 3, and chroma 8 with value 6
        // down to 4, sixteen chips in all.
        colors.add(dbDaoColors.getColorListByNotation("10R 6/2"));
        colors.add(dbDaoColors.getColorListByNotation("10R 5/2"));
        colors.add(dbDaoColors.getColorListByNotation("10R 4/2"));
        colors.add(dbDaoColors.getColorListByNotation("10R 3/2"));
        colors.add(dbDaoColors.getColorListByNotation("10R 2/2"));
        colors.add(dbDaoColors.getColorListByNotation("10R 6/4"));
        colors.add(dbDaoColors.getColorListByNotation("10R 5/4"));
        colors.add(dbDaoColors.getColorListByNotation("10R 4/4"));
        colors.add(dbDaoColors.getColorListByNotation("10R 3/4"));
        colors.add(dbDaoColors.getColorListByNotation("10R 6/6"));
        colors.add(dbDaoColors.getColorListByNotation("10R 5/6"));
        colors.add(dbDaoColors.getColorListByNotation("10R 4/6"));
        colors.add(dbDaoColors.getColorListByNotation("10R 3/6"));
        colors.add(dbDaoColors.getColorListByNotation("10R 6/8"));
        colors.add(dbDaoColors.getColorListByNotation("10R 5/8"));
        colors.add(dbDaoColors.getColorListByNotation("10R 4/8"));

        // Closed once loading is done; the grid only reads the MunsellColor objects already in the
        // list.
        dbDaoColors.close();


        GridView gridView = view.findViewById(R.id.gridview);
        gridView.setAdapter(adapter = new ColorButtonAdapter(getActivity(), colors ));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Reads through the adapter's list, whose positions match the add order above. The
                // casts below need the host activity to be a DialogColorPicker, or they throw
                // ClassCastException.
                String itemSelected=adapter.colors.get(position).getNotation();

                ((DialogColorPicker) getActivity()).setSelectedColor(itemSelected);
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });
        return view;
    }
}

/*
 * Fragment that shows a grid of 10Y hue chips, reusing the 10R grid layout. It loads seven colours
 * with chroma 2 and value 8 down to 2 from the Munsell database. Tapping a chip passes its
 * notation and colour to the hosting DialogColorPicker.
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

public class MunsellColorForm10Y extends Fragment {
    private ColorButtonAdapter adapter;
    ArrayList<MunsellColor> colors;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.munsell_color_form_10r,
                                     container, false);

        DatabaseMunsellHelper dbDaoColors = new DatabaseMunsellHelper(getActivity());
        dbDaoColors.getWritableDatabase();
        colors = new ArrayList<>();

        // The order of these calls is the grid order, from lightest value 8 to darkest value 2.
        colors.add(dbDaoColors.getColorListByNotation("10Y 8/2"));
        colors.add(dbDaoColors.getColorListByNotation("10Y 7/2"));
        colors.add(dbDaoColors.getColorListByNotation("10Y 6/2"));
        colors.add(dbDaoColors.getColorListByNotation("10Y 5/2"));
        colors.add(dbDaoColors.getColorListByNotation("10Y 4/2"));
        colors.add(dbDaoColors.getColorListByNotation("10Y 3/2"));
        colors.add(dbDaoColors.getColorListByNotation("10Y 2/2"));

        // Closed before the grid is built; the adapter only reads the loaded objects.
        dbDaoColors.close();

        GridView gridView = view.findViewById(R.id.gridview);
        gridView.setAdapter(adapter = new ColorButtonAdapter(getActivity(), colors ));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Positions map to the add order above, and the casts below need the host activity
                // to be a DialogColorPicker.
                String itemSelected=adapter.colors.get(position).getNotation();

                ((DialogColorPicker) getActivity()).setSelectedColor(itemSelected);
                ((DialogColorPicker) getActivity()).setReferenceColor(adapter.colors.get(position).getColor());
            }
        });


        return view;
    }
}

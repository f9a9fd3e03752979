/*
 * Builds the picker page for the 7.5YR hue: it looks up twenty-two Munsell colors by notation
 * through DatabaseMunsellHelper, gives the list to a ColorButtonAdapter that fills a GridView, and
 * reports a tapped color to the hosting activity. The database is opened, queried and closed
 * within onCreateView, so the list is rebuilt each time the view is created. A tap works only if
 * the host activity is a DialogColorPicker, which receives the notation first and then the
 * reference color.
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

public class MunsellColorForm7_5YR extends Fragment {
	
	/**
	 * Refilled on each onCreateView; the order of the adds fixes each cell's grid position.
	 */
	ArrayList<MunsellColor> colors;
	private ColorButtonAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.munsell_color_form_10r,
				container, false);
		
        // Every lookup below runs between this open call and close().
        DatabaseMunsellHelper dbMHelper = new DatabaseMunsellHelper(getActivity());
        dbMHelper.getWritableDatabase();
        
        colors = new ArrayList<MunsellColor>();
        
        // Rows run from value 8 down to 2, with rising chroma within each value; value 4 stops at
        // chroma 6, value 3 at 4, and value 2 has only 2/2, which gives 22 cells.
        colors.add(dbMHelper.getColorListByNotation("7.5YR 8/2"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 8/4"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 8/6"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 8/8"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 7/2"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 7/4"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 7/6"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 7/8"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 6/2"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 6/4"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 6/6"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 6/8"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 5/2"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 5/4"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 5/6"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 5/8"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 4/2"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 4/4"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 4/6"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 3/2"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 3/4"));
        colors.add(dbMHelper.getColorListByNotation("7.5YR 2/2"));
        
        dbMHelper.close();
        
        
        GridView gridView = rootView.findViewById(R.id.gridview);
        // The adapter is built from the list above.
        adapter = new ColorButtonAdapter(this.getActivity(), colors);
        gridView.setAdapter(adapter);

        
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        		
        		// The cast throws ClassCastException if this fragment is hosted by any other
        		// activity type.
        		DialogColorPicker picker = (DialogColorPicker) getActivity();
        		// Position indexes the adapter's list, e.g. tapping the fifth cell (position 4)
        		// gives 7.5YR 7/2.
        		picker.setSelectedColor(adapter.colors.get(position).getNotation());
        		picker.setReferenceColor(adapter.colors.get(position).getColor());
        	}
        });
        
        
		return rootView;
	}

}

/*
 * Builds the picker page for neutral grays: seven N notations at chroma 0 are read from
 * DatabaseMunsellHelper, shown in a GridView through ColorButtonAdapter, and a tapped cell sends
 * its notation and reference color to the host activity. The database is opened and closed inside
 * onCreateView, and the host must be a DialogColorPicker for taps to work.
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

public class MunsellColorFormN extends Fragment {
	
	ArrayList<MunsellColor> colors;
	private ColorButtonAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.munsell_color_form_10r,
				container, false);
		
        DatabaseMunsellHelper dbMHelper = new DatabaseMunsellHelper(getActivity());
        dbMHelper.getWritableDatabase();
        
        colors = new ArrayList<MunsellColor>();
        
        
        // Values descend from 8 to 2, so position 0 is N 8/0 and position 6 is N 2/0.
        colors.add(dbMHelper.getColorListByNotation("N 8/0"));
        colors.add(dbMHelper.getColorListByNotation("N 7/0"));
        colors.add(dbMHelper.getColorListByNotation("N 6/0"));
        colors.add(dbMHelper.getColorListByNotation("N 5/0"));
        colors.add(dbMHelper.getColorListByNotation("N 4/0"));
        colors.add(dbMHelper.getColorListByNotation("N 3/0"));
        colors.add(dbMHelper.getColorListByNotation("N 2/0"));
        
        
        // All seven lookups must run before this close.
        dbMHelper.close();

        
        GridView gridView = rootView.findViewById(R.id.gridview);
        adapter = new ColorButtonAdapter(this.getActivity(), colors);
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        		
        		DialogColorPicker picker = (DialogColorPicker) getActivity();
        		// For example, position 3 selects N 5/0.
        		picker.setSelectedColor(adapter.colors.get(position).getNotation());
        		picker.setReferenceColor(adapter.colors.get(position).getColor());
        	}
        });
        
        
		return rootView;
	}

}

/*
 * Supplies one square button per MunsellColor to a list-based view, each showing the color's
 * notation in white on that color. getView builds a Button sized by the munsell_square_width
 * dimension when no recycled view is given, and otherwise reuses the recycled one. It then rebinds
 * the text, id and background for the position.
 */
package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.eu.archaeologica.ilium.R;

public class ColorButtonAdapter extends ArrayAdapter<MunsellColor> {

    private final String TAG = getClass().getSimpleName();

    List<MunsellColor> colors;
    private Context mContext;

    public ColorButtonAdapter(Context c, ArrayList<MunsellColor> allColors){
        super(c, 0, allColors);
        // getCount and getItem read this field rather than the superclass's list.
        colors = allColors;
        mContext = c;
    }

    public int getCount() {
        return colors.size();
    }

    public MunsellColor getItem(int position) {
        return colors.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        Button btn;
        // A recycled view from this adapter is always one of its Buttons, so it is cast back. Only
        // new buttons get layout params and padding.
        if (convertView == null) {
            btn = new Button (mContext);
            btn.setLayoutParams(new AbsListView.LayoutParams(
                    (int)mContext.getResources().getDimension(R.dimen.munsell_square_width),
                    (int)mContext.getResources().getDimension(R.dimen.munsell_square_width)));
            btn.setPadding(8, 8, 8, 8);
        } else {
            btn = (Button) convertView;
        }
        btn.setText(colors.get(position).getNotation());
        btn.setTextColor(Color.WHITE);
        btn.setId(position);
        btn.setBackgroundColor(colors.get(position).getColor());

        // Making the button non-clickable and non-focusable keeps it from consuming touches, so
        // the parent view receives item clicks for the position.
        btn.setClickable(false);
        btn.setFocusable(false);

        return btn;
    }

    class MyOnClickListener implements View.OnClickListener {

        private final int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {}
    }


}

package org.eu.archaeologica.ilium.images;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.eu.archaeologica.ilium.R;

/**
 * This class define array adapter
 * to populate the list of images
 *
 *
 */
public class ImageAdapter extends ArrayAdapter<Image> {

    /**
     * Width in pixels; passing 0 as the height to resize keeps the aspect ratio.
     */
    private final int THUMBSIZE = 96;
    private final String TAG = this.getClass().getSimpleName();

    public ImageAdapter(Context context, ArrayList<Image> images) {
        // The resource id is 0 because getView inflates image_item itself and never uses the
        // default view creation.
        super(context, 0, images);

    }

    private static class ViewHolder {
        TextView description;
        ImageView imgIcon;
        // True once Picasso was asked for this row's picture.
        boolean picture;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertedView;
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        //looks if viewHolder is present otherwise creates it.

        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; the holder is kept in the
            // tag so later calls skip findViewById.
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertedView = inflater.inflate(R.layout.image_item, parent, false);
            viewHolder.description = convertedView.findViewById(R.id.item_img_infor);
            viewHolder.imgIcon = convertedView.findViewById(R.id.item_img_icon);
            convertedView.setTag(viewHolder);
        } else {
            convertedView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Get the data item for this position
        Image image = getItem(position);
        // Populate the data into the template view using the data object
        // use holder to call structure
        viewHolder.description.setText(image.getId() + "\n" + "Description: " + image.getDescripcion());
        //we load and set the picture
        File file;
        // A null or empty path skips loading, so nothing is read from disk for that row; a reused
        // row that had a picture drops it and any pending load of the image it showed before.
        if (image.getPath() != null && !image.getPath().equals("")) {
            file = new File(image.getPath());
            if (!image.getPath().equals("")) {
                // Picasso loads and scales the file off the main thread and sets the view when it
                // is ready.
                Picasso.get().load(file).resize(THUMBSIZE, 0).into(viewHolder.imgIcon);
                viewHolder.picture = true;
            }
        } else if (viewHolder.picture) {
            Picasso.get().cancelRequest(viewHolder.imgIcon);
            viewHolder.imgIcon.setImageDrawable(null);
            viewHolder.picture = false;
        }


        // Return the completed view to render on screen
        return convertedView;
    }
}

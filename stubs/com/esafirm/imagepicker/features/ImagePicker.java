package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

/**
 * Stand-in for the image picker library's ImagePicker, which no registry serves here: start() opens
 * ImagePickerActivity, which lets the user pick one picture through the system and returns a copy
 * of it to the calling activity under request code 553; getFirstImageOrNull reads it back.
 * The mode, camera and folder options are taken and ignored: the system's picker decides them.
 */
public class ImagePicker {

    static final int REQUEST_CODE = 553;

    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public ImagePicker single() {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public void start() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE);
    }

    /** The picked image, or null when the result holds none. */
    public static Image getFirstImageOrNull(Intent data) {
        String path = data == null ? null : data.getStringExtra(ImagePickerActivity.EXTRA_PATH);
        return path == null ? null : new Image(path);
    }
}

/*
 * A fragment that shows the picture attached to an image record and lets the user replace it.
 * onCreateView reloads the database name into Globals, reads the stored path from the ITER column
 * in "edit" or "view" mode, and publishes that path to the host. When the view is recreated, the
 * host's saved path wins instead. A floating button asks the host to load a new picture. onResume
 * reads the host's current path back and decodes it scaled to the display. Tapping the picture
 * opens it in an external viewer through a FileProvider URI, and view mode hides the button.
 */
package org.eu.archaeologica.ilium.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesFormImage extends Fragment {

    ImageView imageView;
    private FloatingActionButton fab;

    private SQLiteDatabase db;
    /**
     * Local copy of the host's picture path; onCreateView sets it and hands it to the host, and
     * onResume replaces it with the host's value.
     */
    private String pathImage;
    private SharedPreferences settings;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    /**
     * Set in onAttach only when the context is an Activity; every host call casts it to
     * ImagesFormMain.
     */
    private Activity mActivity;

    // ILIUM TAG
    private final String TAG=this.getClass().getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment receive menu callbacks; onOptionsItemSelected only passes them on to
        // the default handling.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Retrieve the name of the current database from a saved SharedPreferences
        settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db","");
        Globals.dbDir = settings.getString("dbDir","");
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

        final View rootView = inflater.inflate(R.layout.image_form_display, container, false);

        imageView = rootView.findViewById(R.id.display_image_view);

        fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View view) {
                ((ImagesFormMain) mActivity).ChargeImage(); //Ask the activity to load an image

            }
        });
        String activityMode = ((ImagesFormMain) mActivity).getMode();
        if (activityMode.equals("edit")) {
            DatabaseHelper dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
            db = dbHelper.getReadableDatabase();
            // In "new" mode no query runs, so pathImage stays null unless the saved-state branch
            // below restores one.
            pathImage =dbHelper.getValor("SELECT ITER FROM IMAGINES WHERE ID = '"+escapeQuotes(((ImagesFormMain)mActivity).getIdImage())+"'", db);
            db.close();

        } else if (activityMode.equals("view")) {
            DatabaseHelper dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
            db = dbHelper.getReadableDatabase();
            pathImage =dbHelper.getValor("SELECT ITER FROM IMAGINES WHERE ID = '"+escapeQuotes(((ImagesFormMain)mActivity).getIdImage())+"'", db);
            db.close();
            // Called after fab has been found, which DisableAllFieldsForView requires.
            DisableAllFieldsForView();

        }
        // On recreation the host's current path replaces the database value, so a newly chosen
        // picture is kept; the result is then handed back to the host.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            pathImage = ((ImagesFormMain) mActivity).getPicturePath();

        }
        ((ImagesFormMain) mActivity).setPicturePath(pathImage);




        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses pathImage as it is at click time, which onResume refreshes; with no picture
                // yet there is nothing to open.
                if (pathImage != null) openImageInGallery(pathImage);


            }
        });


        return rootView;
    }

    // Doubles single quotes so the value can be used inside an SQL string literal
    private static String escapeQuotes(String value) {
        // A null value passes through unchanged; it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    private void openImageInGallery(String newCurrentPhotoPath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Log.d(TAG, "iliumcontrol. Path to be opened in the Gallery: "+newCurrentPhotoPath);
        File file= new File(newCurrentPhotoPath);
        // The authority must match a provider declared for the app, and the file must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(mActivity,
                "org.eu.archaeologica.ilium.contentprovider",
                file);
        intent.setDataAndType(photoURI, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //avoid SecurityException when going to view the image (permission)
        startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        //Get the current picture path and show it

        pathImage=((ImagesFormMain) mActivity).getPicturePath();
        setImage(pathImage);

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    public void setImage(String pathImage){
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The display size in pixels, for example 1080x1920, serves as the requested bounds for
        // decoding.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Log.d(TAG, "iliumcontrol (setImage). Size of image in the view: "+width+"x"+height);
        Bitmap bitmap=ImageResizer.decodeSampledBitmapFromFile(pathImage,width,height);
        imageView.setImageBitmap(bitmap);

    }

    /**
     * Same as the one-argument form, but the caller supplies the bounds instead of the display
     * size.
     */
    public void setImage(String pathImage, int width,int height){
        Bitmap bitmap=ImageResizer.decodeSampledBitmapFromFile(pathImage,width,height);
        imageView.setImageBitmap(bitmap);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds an Image from a JSON object, using only its "tipo" and "path" keys; every other
     * constructor argument is an empty string. A missing key or malformed text throws
     * JSONException, and the method then returns null.
     */
    private Image getImage(String json) {

        try {
            JSONObject obj = new JSONObject(json);
            return new Image("",
                    "",
                    "",
                    obj.getString("tipo"),
                    "",
                    "",
                    "",
                    "",
                    "",
                    obj.getString("path")
            );
        }

        catch(JSONException e){
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Must run after onCreateView finds fab. In view mode it hides the button so no new image can be
     * loaded.
     */
    public void DisableAllFieldsForView(){

        // Disabling stops clicks and hide removes the button from view, so no new picture can be
        // loaded.
        fab.setEnabled(false);
        fab.hide();


    }
    /**
     * Returns the path from onCreateView or the last onResume, which is null in "new" mode until a
     * picture has been chosen.
     */
    public String getPathImage() {
        return pathImage;
    }

}

/*
 * Lists the images linked to the host SuFormMain's record and routes actions on them. onCreateView
 * inflates the layout, registers the context menu and copies the database settings and viewMode
 * from shared preferences. onActivityCreated then takes the image list from the host, wraps it in
 * an ImageAdapter and disables the list in view mode. A tap opens ImagesFormMain read-only. The
 * context menu's delete and edit work only when viewMode is "0"; otherwise they show a view-only
 * notice. A confirmed delete is handed to the host's RemoveImageFromList, and the host can swap
 * the whole list with setImages.
 */
package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.images.DAOdb;
import org.eu.archaeologica.ilium.images.Image;
import org.eu.archaeologica.ilium.images.ImageAdapter;
import org.eu.archaeologica.ilium.images.ImagesFormMain;
import org.eu.archaeologica.ilium.utilities.help_activity;

/**
 * SuFormImages Fragment Class
 *
 * Displays a list of images for the current SU.
 *
 */
public class SuFormImages extends ListFragment {

    /**
     * Request code sent with the edit launch, so the result of that launch can be told apart from
     * others.
     */
    final public static int REQ_CODE_EDIT_IMAGE = 7;
    public final static String PREFS_NAME = "iliumPreferencesFile";

    private ImageAdapter imageAdapter;
    private ArrayList<Image> images;
    View rootView;
    /**
     * Set in onAttach, and used in place of getActivity for preferences, menus, dialogs and casts
     * to SuFormMain.
     */
    Activity mActivity;
    private Uri mCapturedImageURI;
    FloatingActionButton fab;
    SharedPreferences settings;
    /**
     * "0" permits editing and deleting. Any other value, including the empty default, leads to the
     * view-only dialog. It is re-read in onStart.
     */
    private String viewMode;
    private final String TAG = this.getClass().getSimpleName();
    private  DAOdb daOdb;
    private ListView listView;
    /**
     * Id of the image last chosen from the context menu. The delete toast reads it as
     * SuFormImages.this.id because the dialog callback's int parameter shadows the name.
     */
    private String id = "";

    /**
     * Needs onCreateView to have run, since listView is set there.
     */
    public void  enableListview(boolean enable){
        this.listView.setEnabled(enable);
    }
    /**
     * Builds a new adapter but does not attach it to the list; the list keeps showing its current
     * adapter until setAdapter is called.
     */
    public void setAdapterNew(ArrayList<Image> images) {
        this.imageAdapter  = new ImageAdapter(this.getActivity(),images);
    }
    public SuFormImages() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            // Only an Activity context is kept; with any other context mActivity stays null and
            // later calls that use it would fail.
            if (context instanceof Activity) {
                mActivity = (Activity) context;
            }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.images_list, container, false);
            listView = rootView.findViewById(android.R.id.list);
            settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Registering the list lets a long press open the menu built in onCreateContextMenu.
            registerForContextMenu(listView);
            Globals.dbName = settings.getString("db", "");
            Globals.dbDir = settings.getString("dbDir", "");
            Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
            viewMode = settings.getString("viewMode", "");
            fab = rootView.findViewById(R.id.fab);

            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((SuFormMain) mActivity).addImage();
                }
            });
        } catch (Exception e){
            Log.e(TAG, "ilium error: " + e);
        }

        return rootView;
    }
    public void DisableAllFieldsForView() {

        listView.setEnabled(false);
        fab.setEnabled(false);
        fab.setVisibility(View.INVISIBLE);

    }
    /**
     * Runs once the host activity is created, so its image list is available here. In view mode
     * the list and the add button are disabled after the adapter is attached.
     */
    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        images = ((SuFormMain) mActivity).getArrayOfImages();
        imageAdapter = new ImageAdapter(getActivity(),images);
        listView.setAdapter(imageAdapter);
        if (((SuFormMain)mActivity).getMode().equals("view"))
            DisableAllFieldsForView();

    }

    /**
     * Replaces the list and attaches a fresh adapter over it; listView must already exist.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
        imageAdapter = new ImageAdapter(getActivity(),this.images);
        listView.setAdapter(imageAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item comes from the list by position, and only its id is passed to ImagesFormMain,
        // which is opened in "view" mode.
        Image item = (Image) listView.getItemAtPosition(position);
        String imageId = item.getId();
        Intent intent = new Intent(getActivity(), ImagesFormMain.class);
        intent.putExtra("image_form_mode", "view");
        intent.putExtra("image_id", imageId);
        startActivity(intent);
    }

    /**
     * Background task that appends every image from DAOdb.getImages to the current list, without
     * clearing it. On the main thread it then finds the list view again and attaches a new adapter
     * over that list.
     */
    private class getItemLists extends AsyncTask<Void, String, ArrayList<Image>> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected ArrayList<Image> doInBackground(Void... voids) {

            daOdb = new DAOdb(getActivity());

            for (Image item : daOdb.getImages()) {
                getImages().add(item);
            }

            return getImages();
        }

        @Override
        protected void onPostExecute(ArrayList<Image> result) {
            super.onPostExecute(result);
            imageAdapter = new ImageAdapter(getActivity(), getImages());
            listView = rootView.findViewById(android.R.id.list);
            listView.setAdapter(imageAdapter);
        }
    }

    /**
     * Adds the images related to the given id through imageAdapter, which must already be set, so
     * it is appended to whatever the adapter holds.
     */
    private void initDB(String id) {

        daOdb = new DAOdb(getActivity());

        ArrayList<Image> imagesList = daOdb.getImagesRelatedToSU(id);

        for (Image item : imagesList) {
            imageAdapter.add(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The URI is stored as a string under "mCapturedImageURI" only when one is set.
        if (mCapturedImageURI != null) {
            savedInstanceState.putString("mCapturedImageURI",
                    mCapturedImageURI.toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reading the mode here means a preference change made while the fragment was stopped
        // applies to the next menu action.
        viewMode = settings.getString("viewMode", "");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater mInflater = mActivity.getMenuInflater();
        mInflater.inflate(R.menu.floating_contextual_menu_listview, menu);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are offered to every fragment. A fragment that is not visible
        // returns false so the selection passes on to the others.
        if (getUserVisibleHint()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.delete_item:
                    // The id is captured here, and DeleteImage captures it again from the same
                    // position before showing its confirmation.
                    if (viewMode.equals("0")){
                        Image it = (Image) listView.getItemAtPosition(info.position);
                        id = it.getId();
                        DeleteImage(info.position);}
                    else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.Invalid_action));
                        alertDialogBuilder.setMessage(getResources().getString(R.string.View_only));
                        alertDialogBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    // Both branches consume the selection, whether the action ran or the view-only
                    // notice was shown.
                    return true;
                case R.id.edit_item:
                    if (viewMode.equals("0")) {
                        Image i = (Image) listView.getItemAtPosition(info.position);
                        id = i.getId();

                        Log.d(TAG, "iliumcontrol image position: " + info.position);

                        // Edit mode and the image id tell ImagesFormMain which image to open for
                        // changes.
                        Intent intent = new Intent(getActivity(), ImagesFormMain.class);
                        intent.putExtra("image_form_mode", "edit");
                        intent.putExtra("image_id", id);

                        // The result comes back under REQ_CODE_EDIT_IMAGE (7).
                        startActivityForResult(intent, REQ_CODE_EDIT_IMAGE);

                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.Invalid_action));
                        alertDialogBuilder.setMessage(getResources().getString(R.string.View_only));
                        alertDialogBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Shows a confirmation that names the image id. On Yes it toasts and asks the host to remove
     * the image, so this fragment never changes its adapter directly. The image is final so the
     * callback can reach it.
     */
    public void DeleteImage(int position) {
        final Image image = (Image) listView.getItemAtPosition(position);
        id = image.getId();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setTitle(getResources().getString(R.string.Delete_image));
        alertDialogBuilder.setMessage(getResources().getString(R.string.want_delete_image) + " '" + id + "'?");
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Toast.makeText(mActivity,
                                getResources().getString(R.string.The_image)
                                        + " '" + SuFormImages.this.id
                                        + "' " + getResources().getString(R.string.deleted),
                                Toast.LENGTH_SHORT).show();
                        (((SuFormMain) mActivity)).RemoveImageFromList(image);
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens the help screen on the "image_list" topic; any other item goes to the default
            // handling.
            case R.id.action_help:
                Intent i = new Intent(getActivity(), help_activity.class);
                i.putExtra("topic", "image_list");
                startActivity(i);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns null before onActivityCreated or setImages has assigned a list.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

}

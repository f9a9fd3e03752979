/*
 * Lists every image stored through DAOdb and sends the user to ImagesFormMain to create, view or
 * edit one. initDB fills the adapter from DAOdb, and onResume clears the shared images list,
 * reloads it and binds a new adapter, so the list shows changes made in the form when the user
 * comes back. The viewMode preference gates changes: only "0" allows create, edit and delete, and
 * any other value shows a view-only dialog. A tap opens the form in view mode. The context menu
 * opens it in edit mode or asks for confirmation before deleting through DAOdb and removing the
 * item from the adapter.
 */
package org.eu.archaeologica.ilium.images;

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
import android.view.Menu;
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
import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.utilities.help_activity;

public class ImagesList extends ListFragment {

	View rootView;
	private ListView listView;

	private ImageAdapter imageAdapter;
	private ArrayList<Image> images = new ArrayList<Image>();

	/**
	 * Set in onAttach only when the context is an Activity; dialogs, menus and preferences use it.
	 */
	private Activity mActivity;

    /**
     * Request codes that tell an edit launch apart from a new-image launch of ImagesFormMain.
     */
    public static final int REQ_CODE_EDIT_IMAGE = 7;
    public static final int REQ_CODE_NEW_IMAGE = 8;

	/**
	 * Id of the image most recently chosen for edit or delete; the delete dialog and toast include
	 * it.
	 */
	private String id ="";

	private DAOdb daOdb;

	private Uri mCapturedImageURI;
	SharedPreferences settings;
	public static final String PREFS_NAME = "iliumPreferencesFile";

	/**
	 * "0" permits changes; it is read again in onStart so a change made elsewhere takes effect on
	 * return.
	 */
	private String viewMode;

	private final String TAG = getClass().getSimpleName();

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		if (activity instanceof Activity) {
			mActivity = (Activity) activity;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try{
			rootView = inflater.inflate(R.layout.images_list, container, false);

			// The adapter must be created before initDB, which adds each loaded image through it.
			imageAdapter = new ImageAdapter(getActivity(), images);

            listView = rootView.findViewById(android.R.id.list);

			listView.setAdapter(imageAdapter);

			initDB();

			settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			registerForContextMenu(listView);

			Globals.dbName = settings.getString("db", "");
			Globals.dbDir = settings.getString("dbDir", "");
			// Drops the last extension, e.g. "site.db" becomes "site"; a name without a dot stays
			// as is.
			Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

			viewMode = settings.getString("viewMode", "");

			FloatingActionButton fab = rootView.findViewById(R.id.fab);

			fab.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
										
					// A new image can only be started when viewMode is "0"; otherwise an
					// explanatory dialog appears instead.
					if (viewMode.equals("0")) {
						
					Intent i = new Intent(mActivity, ImagesFormMain.class);
					i.putExtra("image_form_mode", "new");
					startActivityForResult(i, REQ_CODE_NEW_IMAGE); 
					
					} else {
						AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
				        build.setTitle(getResources().getString(R.string.Invalid_action));
				        build.setMessage(getResources().getString(R.string.View_only));
				        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                dialog.cancel();
				            }
				        });
				        build.create().show();
					}
				}
			});

			} catch (Exception mException) {

				Log.e(TAG, "ilium error: " + mException);

			} 
		return rootView;
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The tapped row's Image supplies the id that ImagesFormMain receives as "image_id".
        Image image = (Image) listView.getItemAtPosition(position);

        String id_image = image.getId();

        Intent i = new Intent(getActivity(), ImagesFormMain.class);
        i.putExtra("image_form_mode", "view");
        i.putExtra("image_id", id_image);
        startActivity(i);
    }
	

	/**
	 * Opens DAOdb, adds every stored image to the current adapter, then closes it; the local list
	 * shadows the field of the same name.
	 */
	private void initDB() {
		
		daOdb = new DAOdb(getActivity());
		
		 List<Image> images = daOdb.getImages();

			for (Image image : images) {
				imageAdapter.add(image);
			}

			daOdb.close();
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Saved as a string because the Bundle key stores a String, and only when a URI is set.
		if (mCapturedImageURI != null) {

			savedInstanceState.putString("mCapturedImageURI", mCapturedImageURI.toString());

		}

		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Re-reads the mode so changes made while another screen was in front take effect.
		viewMode = settings.getString("viewMode", "");

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = mActivity.getMenuInflater();

		inflater.inflate(R.menu.floating_contextual_menu_listview, menu);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Clearing first stops the reload from adding every image a second time on top of the load
		// done in onCreateView.
		images.clear();
		initDB();
		
		// A fresh adapter over the reloaded list is attached so the view reflects the current
		// data.
		imageAdapter = new ImageAdapter(getActivity(), images);
		imageAdapter.notifyDataSetChanged();

		listView.setAdapter(imageAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.material_list_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Gives the list position of the row whose context menu was opened.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {

		case R.id.edit_item:

			if (viewMode.equals("0")) {
			
           final int position = info.position;

           Image image = (Image) listView.getItemAtPosition(position);

           String id_image = image.getId();

           // Stored for later use by the delete dialog text and toast.
           id = id_image;

			Intent i = new Intent(getActivity(), ImagesFormMain.class);
			i.putExtra("image_form_mode", "edit");
			i.putExtra("image_id", id_image);
			startActivityForResult(i, REQ_CODE_EDIT_IMAGE);

		} else {
			AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
	        build.setTitle(getResources().getString(R.string.Invalid_action));
	        build.setMessage(getResources().getString(R.string.View_only));
	        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });
	        build.create().show();
		}

			return true;

		case R.id.delete_item:

			if (viewMode.equals("0")) {
			
            final int position = info.position;

            Image image = (Image) listView.getItemAtPosition(position);

            id = image.getId();
            
            // DeleteImage looks the item up again at this position and asks for confirmation
            // before deleting.
            DeleteImage(position);
            
        } else {
			AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
	        build.setTitle(getResources().getString(R.string.Invalid_action));
	        build.setMessage(getResources().getString(R.string.View_only));
	        build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });
	        build.create().show();
		}

			return true;

        default:
			return super.onContextItemSelected(item);

		}

	}


    public void DeleteImage(int position) {

        // Final so the Yes listener can delete and remove this exact object after the method
        // returns.
        final Image image = (Image) listView.getItemAtPosition(position);

        id = image.getId();

        AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
        build.setTitle(getResources().getString(R.string.Delete_image));
        build.setMessage(getResources().getString(R.string.want_delete_image) + " '" + id + "'?");
        build.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A new DAOdb is opened just for this delete and closed right after.
                daOdb = new DAOdb(getActivity());
                daOdb.deleteImage(image);
                daOdb.close();

                Toast.makeText(mActivity, getResources().getString(R.string.The_image) + " '" +
                        id + "' " + getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();

                // Removing from the adapter updates the list without reloading the whole image
                // list from DAOdb.
                imageAdapter.remove(image);
                imageAdapter.notifyDataSetChanged();

                listView.setAdapter(imageAdapter);

                dialog.cancel();

            }
        });
        build.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        build.create().show();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case R.id.action_help:

			Intent i = new Intent(getActivity(), help_activity.class);

			// Tells help_activity which help topic to show.
			i.putExtra("topic", "images_list");
			startActivity(i);
			
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDetach (){
		super.onDetach();
		
	}
	
	
	/**
	 * Loads images on a background thread, then binds a new adapter on the main thread in
	 * onPostExecute.
	 */
	private class getItemLists extends AsyncTask<Void, String, ArrayList<Image>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			}

		@Override
		protected ArrayList<Image> doInBackground(Void... params) {
			
			daOdb = new DAOdb(getActivity());
			
			// Appends to the shared images field without clearing it first.
			images.addAll(daOdb.getImages());

			return images;
		}



		@Override
		protected void onPostExecute(ArrayList<Image> result) {
			super.onPostExecute(result);
			
			imageAdapter = new ImageAdapter(getActivity(), images);
			
	        listView = rootView.findViewById(android.R.id.list);
	        
			listView.setAdapter(imageAdapter);

		}


	}
	

}

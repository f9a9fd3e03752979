/*
 * Shows a list of SU records in a RecyclerView and lets the user view, add, edit, delete, filter
 * and summarize them. The list comes from SuViewModel as observed data for the current filter
 * string. The first emission creates the adapter, and each later one is diffed against the
 * previous list. Forms and the filter dialog are opened for a result, and onActivityResult hands
 * their output back to the view model together with the filter. The adapter, the context-menu
 * handlers and the dialogs share mSU, the selected row position and the id field. Editing actions
 * run only when the stored view mode is "0".
 */
package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.navigation.ExcavationMain;
import org.eu.archaeologica.ilium.utilities.DialogFilter;
import org.eu.archaeologica.ilium.utilities.Statistics;
import org.eu.archaeologica.ilium.utilities.help_activity;

public class SuList extends Fragment {
    /**
     * Request codes that let onActivityResult tell a filter dialog result apart from an SU form
     * result.
     */
    private static final int ASK_FOR_FILTER = 1;
    private static final int ASK_FOR_SU = 2;
    private final String TAG = getClass().getSimpleName();
    /**
     * Name of the private preferences file read in onStart for the database name, its directory
     * and the view mode.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";
    SharedPreferences settings;
    private DatabaseHelper dbHelper;
    /**
     * List the adapter draws from. It stays null until the first emission after a view is created,
     * and each later emission replaces it once the diff is dispatched.
     */
    private List<SU> mSU;
    private SuViewModel suViewModel;
    private SuListAdapter suListAdapter;
    /**
     * Only the value "0" enables add, edit and delete; any other value, including the empty
     * default, leads to the View-only dialog instead.
     */
    private String viewMode;
    View rootView;
    private RecyclerView suRecyclerView;
    private Activity mActivity;
    private FloatingActionButton fab;

    /**
     * True while completeFilter holds at least one clause. It controls whether the reset menu item
     * is shown and which fetch the statistics use.
     */
    private boolean isFiltering = false;

    /**
     * SU id of the row last clicked or chosen from the context menu, read from the row's id text
     * view. The confirmation dialogs and the toast read it later.
     */
    String id = "";
    private String suIdModified = "";
    /**
     * Accumulated filter clauses joined by " AND ". It is empty when no filter is applied, and it
     * is passed with every query, insert and delete to the view model.
     */
    private String completeFilter = "";

    //declare db:
    SQLiteDatabase db;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("completeFilter", completeFilter);
        outState.putBoolean("isFiltering", isFiltering);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "iliumcontrol. OnPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "iliumcontrol. OnStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "iliumcontrol. OnDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        // PREFERENCES
        settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db", ""); //Name Sqlite file
        Globals.dbDir=settings.getString("dbDir", "");
        // Strips only the last extension: "dig.sqlite" becomes "dig", "a.b.db" becomes "a.b", and
        // a name without a dot stays unchanged.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
        viewMode=settings.getString("viewMode", "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            completeFilter = savedInstanceState.getString("completeFilter");
            isFiltering = savedInstanceState.getBoolean("isFiltering");
        }
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The row is located through the position the adapter stored on long click, and the SU
            // id is taken from that row's visible text.
            View view = suRecyclerView.findViewHolderForAdapterPosition(suListAdapter.getPosition()).itemView;
            id = ((TextView) view.findViewById(R.id.listViewSuItemId)).getText().toString();

            switch (item.getItemId()) {
                case R.id.edit_item:

                    // Edit opens the form with the selected id; the saved result returns through
                    // ASK_FOR_SU in onActivityResult.
                    if (viewMode.equals("0")) {
                        Intent intent = new Intent(getActivity(), SuFormMain.class);
                        intent.putExtra("mode", "edit");
                        intent.putExtra("suId", id);
                        startActivityForResult(intent, ASK_FOR_SU);
                    } else {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
                        dlg.setTitle(getResources().getString(R.string.Invalid_action));
                        dlg.setMessage(getResources().getString(R.string.View_only));
                        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dlg.create();
                        alert.show();
                    }
                    return true;

                case R.id.delete_item:

                    // Deletion first asks for confirmation and names the SU id in the message.
                    if (viewMode.equals("0")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                        alert.setTitle(getResources().getString(R.string.Delete_su));
                        alert.setMessage(getResources().getString(R.string.want_delete) + " " + id + "?");
                        alert.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The click parameter named id hides the field, so the SU id has
                                // to be read as SuList.this.id.
                                Toast.makeText(mActivity, getResources().getString(R.string.The_su) + " " + SuList.this.id + " " + getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                                // Remove the item within array at position, and its row, before
                                // the reloaded list is diffed against mSU
                                mSU.remove(suListAdapter.getPosition());
                                suListAdapter.notifyItemRemoved(suListAdapter.getPosition());
                                // The view model gets the current filter with the id, so the list
                                // that follows can be loaded for the same filter; the observer
                                // then diffs it against the already shortened mSU.
                                suViewModel.deleteSu(SuList.this.id, completeFilter);
                                Log.d(TAG, "iliumcontrol delete called");
                                dialog.cancel();
                            }
                        });
                        alert.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertToShow = alert.create();
                        alertToShow.show();
                    } else {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
                        dlg.setTitle(getResources().getString(R.string.Invalid_action));
                        dlg.setMessage(getResources().getString(R.string.View_only));
                        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = dlg.create();
                        alert.show();
                    }
                    return true;
            }
        // Menu items other than edit and delete fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view gets a fresh RecyclerView, which is why mSU is reset below.
        rootView = inflater.inflate(R.layout.su_list, container, false);
        suRecyclerView =  rootView.findViewById(R.id.rvSu);
        // A new view needs its own adapter, so the next emission is taken as the first.
        mSU = null;
        registerForContextMenu(suRecyclerView);
        // The view model is scoped to the fragment, so it outlives view recreation. The observer
        // is tied to the view lifecycle and is removed when the view is destroyed.
        suViewModel = ViewModelProviders.of(this).get(SuViewModel.class);
        Observer<List<SU>> observer = new Observer<List<SU>>() {
            @Override
            public void onChanged(final List<SU> newList) {

                // On the first emission the list is taken as-is and the adapter is attached; there
                // is no earlier list to diff against.
                if (mSU == null) {
                    // First load: create the adapter
                    Log.d(TAG, "iliumcontrol. mSU null");
                    mSU = newList;
                    suListAdapter = new SuListAdapter();
                    suRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    suRecyclerView.setAdapter(suListAdapter);
                } else {
                    // Rows count as the same item when their ids are equal, and as unchanged when
                    // SU.equals holds. DiffUtil then issues the minimal insert, remove, move and
                    // change notifications.
                    final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return mSU.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return newList.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            return (mSU.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId()));
                        }


                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            SU newSU = newList.get(newItemPosition);
                            SU oldSU = mSU.get(oldItemPosition);

                            return newSU.equals(oldSU);
                        }

                        @Nullable
                        @Override
                        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                            SU newSU = newList.get(newItemPosition);
                            SU oldSU = mSU.get(oldItemPosition);
                            Bundle diff = new Bundle();
                            // A changed epoca is reported as a payload flag. For example, if only
                            // the period of "UE12" differs, the bundle holds epoca_changed=true.
                            if (!TextUtils.equals(newSU.getEpoca(), oldSU.getEpoca())) {
                                diff.putBoolean("epoca_changed", true);
                            }
                            // An empty bundle is turned into null, which asks for a full rebind
                            // rather than a partial one.
                            if (diff.size() == 0) {
                                return null;
                            }
                            return diff;
                        }
                    });

                    // calculateDiff has already read mSU as the old list, so the list is replaced
                    // only after that. Rebinds triggered by the dispatched notifications happen on
                    // a later layout pass and read the new list.
                    result.dispatchUpdatesTo(suListAdapter);
                    mSU = newList;
                }
            }
        };

        // Starts observing the list for the current filter; later filter changes go through
        // suViewModel.upDate rather than a new observation.
        suViewModel.getSU(completeFilter).observe(getViewLifecycleOwner(), observer);

        // The add button opens the form in "new" mode in edit mode; otherwise it shows the
        // View-only dialog.
        fab =  rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Log.d(TAG, "iliumcontrol. is Premium from add action: " + ((ExcavationMain) mActivity).isPremiumPurchased());

                if (viewMode.equals("0")) {
                    Intent intent = new Intent(getActivity(), SuFormMain.class);
                    intent.putExtra("mode", "new");
                    startActivityForResult(intent, ASK_FOR_SU);
                } else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
                    dlg.setTitle(getResources().getString(R.string.Invalid_action));
                    dlg.setMessage(getResources().getString(R.string.View_only));
                    dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = dlg.create();
                    alert.show();
                }
            }
        });




        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "iliumcontrol. onResume");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.su_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem reset = menu.findItem(R.id.action_reset_filter);
        if (isFiltering) {
            reset.setVisible(true);
        } else {
            reset.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) { //action bar actions
                case R.id.action_filter:
                    // The filter dialog is told its subject is "su" and returns one clause in the
                    // "filter" extra.
                    Intent intent = new Intent(getActivity(), DialogFilter.class);
                    intent.putExtra("subject", "su");
                    startActivityForResult(intent, ASK_FOR_FILTER);
                    return true;
                case R.id.action_reset_filter:
                    // Clears every accumulated clause at once and reloads the unfiltered list.
                    completeFilter = "";
                    isFiltering = false;
                    mActivity.invalidateOptionsMenu();
                    suViewModel.upDate(completeFilter);
                    return true;
                case R.id.action_statistics:
                    // Records for the statistics are fetched on the calling thread, all of them or
                    // only those matching the filter. The figures are then computed in
                    // ProcessStatistics.
                    dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
                    db = dbHelper.getWritableDatabase();

                    SUDataSource suDataSource = new SUDataSource(mActivity); //Create a new DataSource
                    ArrayList<SU> arrayOfSuForStatistics; //Define the ArrayList that will contain all SU fetched.

                    //FETCH ALL SU FROM DB AND INSERT THEM IN ARRAYSU  -> We will calculate the statistics from arrayOfSu
                    if (!isFiltering) {
                        arrayOfSuForStatistics = new ArrayList(suDataSource.fetchAllSU(db));
                    } else {
                        arrayOfSuForStatistics = new ArrayList(suDataSource.fetchFilteredSU(db, completeFilter));
                    }
                    ProcessStatistics statistics = new ProcessStatistics(mActivity, arrayOfSuForStatistics);
                    statistics.execute();

                    return true;

                case R.id.action_help:
                    Intent intentToHelp = new Intent(getActivity(), help_activity.class);
                    intentToHelp.putExtra("topic", "su_list");
                    startActivity(intentToHelp);
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }

    @Override
    public void onDetach() {
        Log.d(TAG, "iliumcontrol: cursor onDetach called");
        super.onDetach();
        Log.d(TAG, "iliumcontrol: cursor super.onDetach called");
    }

    /**
     * Shows the same confirmation as the context-menu delete, using the id field. On Yes it shows
     * the toast and opens and closes the database.
     */
    public void DeleteSu(final int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle(getResources().getString(R.string.Delete_su));
        alert.setMessage(getResources().getString(R.string.want_delete) + " " + id + "?");
        alert.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(mActivity, getResources().getString(R.string.The_su) + " " + SuList.this.id + " " + getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                dbHelper = new DatabaseHelper(mActivity, Globals.dbName);
                db = dbHelper.getWritableDatabase();
                db.close();

                dialog.cancel();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertToShow = alert.create();
        alertToShow.show();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case ASK_FOR_FILTER:
                if (resultCode == Activity.RESULT_OK) {

                    String filter = data.getStringExtra("filter");
                    // The first clause is stored as-is and later ones are appended; "a" followed
                    // by "b" gives "a AND b".
                    if (completeFilter.equals("")) {
                        completeFilter = filter;
                    } else {
                        completeFilter = completeFilter + " AND " + filter;

                    }
                    isFiltering = true;
                    mActivity.invalidateOptionsMenu();
                    suViewModel.upDate(completeFilter);
                }
                break;
            case ASK_FOR_SU:
                if (resultCode == Activity.RESULT_OK) {
                    // The form returns the SU, its relations, measurements, materials and images,
                    // an access type and the modified id. All of them go to InsertSu together with
                    // the filter so the list that follows stays filtered.
                    final SU suAux = data.getExtras().getParcelable("SU");
                    final ArrayList arrayOfRelations = data.getExtras().getParcelableArrayList("arrayOfRelations");
                    final ArrayList arrayOfMeasurements = data.getExtras().getParcelableArrayList("arrayOfMeasurements");
                    final ArrayList arrayOfMaterials = data.getExtras().getParcelableArrayList("arrayOfMaterials");
                    final ArrayList arrayOfImages = data.getExtras().getParcelableArrayList("arrayOfImages");
                    String accessType = data.getStringExtra("accessType");
                    suIdModified = data.getStringExtra("suIdModified");


                    suViewModel.InsertSu(accessType, suIdModified, suAux, arrayOfRelations, arrayOfMeasurements, arrayOfMaterials, arrayOfImages, completeFilter);

                }

                break;
        }
    }

    /**
     * Computes statistics for a given list of SU off the main thread while a spinner is shown. The
     * result is an HTML-tagged text handed to ExcavationMain.
     */
    private class ProcessStatistics extends AsyncTask<String, Void, String> {
        ProgressDialog progDialog;
        ArrayList <SU> arrayOfSuForStatistics;
        String stats;

        // Declare Context
        private Context mActivity;

        private WeakReference<Context> mContext;



        /**
         * The context is kept both strongly and through a WeakReference. The list is kept as given
         * and read in doInBackground.
         */
        ProcessStatistics(Context context, ArrayList<SU> arrayOfSuForStatistics) {

            mContext = new WeakReference<>(context);
            mActivity = context;

            this.arrayOfSuForStatistics = arrayOfSuForStatistics;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDialog = new ProgressDialog(mActivity);
            progDialog.setMessage(getResources().getString(R.string.Statistics_background_dialog));
            progDialog.setIndeterminate(false);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setCancelable(true);
            progDialog.show();

        }
        /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */
        protected String doInBackground(String... params) {

            // The Statistics helper examines the list first; the grouped-by-period text and every
            // count below are read from it afterwards.
            String statsGrouped;
            Statistics statistics = new Statistics(arrayOfSuForStatistics, mActivity);
            statistics.ExamineSU();

            statsGrouped = statistics.GetStatisticsByPeriod();

            int percentagePositive;
            int percentageNegative;
            int percentagePositiveVolume;
            int percentageNegativeVolume;

            // Integer percentages truncate, and a zero count gives 0 instead of dividing. For
            // example, 7 positive of 9 total gives 700 / 9 = 77.
            if (statistics.CountTotalSU() >0 ) {
                percentagePositive = statistics.getNumberOfPositive() * 100 / statistics.CountTotalSU();
            } else { percentagePositive=0;}

            if (statistics.CountTotalSU() >0 ) {
                percentageNegative = statistics.getNumberOfNegative() * 100 / statistics.CountTotalSU();
            } else { percentageNegative=0;}

            // Volume coverage is the share of positive SU that have a volume. For example, 3
            // volumes among 4 positive SU gives 75.
            if (statistics.getNumberOfPositive() >0 ) {
                percentagePositiveVolume = statistics.getNumberOfVolumesPositive() * 100 / statistics.getNumberOfPositive();
            }   else { percentagePositiveVolume=0;}

            if (statistics.getNumberOfNegative () >0 ) {
                percentageNegativeVolume = statistics.getNumberOfVolumesNegative() * 100 / statistics.getNumberOfNegative();
            }   else { percentageNegativeVolume=0;}

                // The summary uses <br> and <b> tags: overall totals and accuracy, then the
                // positive and negative counts and volumes, then the period breakdown.
                stats="<br>"+"<b>"+ "***OVERALL***"+"</b>" +": <br>"+"<b>"+ "Total SU"+"</b>" +": " + Integer.toString(statistics.CountTotalSU())
                        + "<br>" + "<b>" +"ILIUM 'Minimum Accuracy Level' of documentation"+"</b>" +": " + statistics.CalculateAccuracy() + "<br>" + "<b>" +"Total volume"+"</b>" +": "
                        + Float.toString(statistics.getTotalVolume()) + " m3"+"<br>"+ "<br>" + "<b>" +"***SU GROUPED BY TYPE***"+"</b>" +": " + "<br>"+ "<b>" +"Positive SU"+"</b>" +": " + Integer.toString(statistics.getNumberOfPositive())
                        + " (" + Integer.toString(percentagePositive)+ "%" + ")" +"<br>"+ "<b>" +"Positive volume"+"</b>" +" calculated on " + statistics.getNumberOfVolumesPositive() + " of " + statistics.getNumberOfPositive()
                        + " total positive SU"+" ("+ percentagePositiveVolume +"%"+ ")"+": "
                        + Float.toString(statistics.getTotalVolumePositive()) + " m3" + "<br>"+ "<b>" +"Negative SU"+"</b>" +": " + Integer.toString(statistics.getNumberOfNegative())
                        + " (" + Integer.toString(percentageNegative)+ "%" + ")" +"<br>"+ "<b>" +"Negative volume"+"</b>" +" calculated on " + statistics.getNumberOfVolumesNegative() + " of " + statistics.getNumberOfNegative() + " total negative SU"+" ("+ percentageNegativeVolume +"%"+ ")"
                        + ": " + Float.toString(statistics.getTotalVolumeNegative()) + " m3" + "<br>"+ "<br>" + "<b>" +"***SU GROUPED BY PERIODS***" + "</b>" + ":" + "<br>" + statsGrouped +"<br>";


                // Cancellation is only logged here; the text is still returned.
                if (isCancelled()) { Log.d(TAG, "iliumcontrol. Export cancelled");}


            return stats;


        }

        protected void onProgressUpdate(Integer... values) {
            // Not an override of onProgressUpdate(Void...), so it is never called
            Log.d(TAG, "iliumControl. Progress: "+values[0]);
        }

        /**
         * Runs on the main thread; it closes the spinner and passes the summary to the host
         * activity.
         */
        protected void onPostExecute(String s) {
            progDialog.dismiss();

            // Show the statistics through a callback on the main activity
            ((ExcavationMain) mActivity).GetStatistics(stats);

        }
    }

    /**
     * Binds rows straight from the fragment's mSU. The position field remembers the long-pressed
     * row for the context-menu handlers.
     */
    public class SuListAdapter extends RecyclerView.Adapter<SuListAdapter.SuListViewHolder> {
        private int position;

        //This is where new views are created.

        @Override
        public SuListAdapter.SuListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Here you access the view you want to draw on the screen for the particular list item
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.su_info, parent, false);
            return new SuListViewHolder(view);
        }

        //This is where the text of each view is assigned.
        @Override
        public void onBindViewHolder(SuListAdapter.SuListViewHolder holder, int position) {
            //Populate the ViewHolder in the SU recycler.
            SU su = mSU.get(position);

            // Each row shows the id, type, definition and period of its SU; the id text is what
            // the click and context-menu handlers later read back.
            holder.getTvSuId().setText(su.getId());
            holder.getTvlistViewSuItemType().setText(su.getTipoUE());
            holder.getListViewSuItemDefinition().setText(su.getDefinicionUE());
            holder.getTvListViewSuItemPeriod().setText(su.getEpoca());
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                // Returning false leaves the long click unconsumed, so the view goes on to open
                // the context menu after the position is stored.
                @Override
                public boolean onLongClick(View v) {
                    setPosition(holder.getLayoutPosition());
                    return false;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain click opens the form read-only in "view" mode. A result from it
                    // still returns through ASK_FOR_SU.
                    View view = suRecyclerView.findViewHolderForAdapterPosition(holder.getPosition()).itemView;
                    id = ((TextView) view.findViewById(R.id.listViewSuItemId)).getText().toString();
                    Intent intent = new Intent(getActivity(), SuFormMain.class);
                    intent.putExtra("mode", "view");
                    intent.putExtra("suId", id);
                    startActivityForResult(intent, ASK_FOR_SU);
                }


            });

        }

        @Override //Returns the total number of SU in the data set held by the adapter.
        public int getItemCount() {
            // Reads mSU, which the observer always sets before it attaches the adapter.
            return mSU.size();
        }
        /**
         * Last long-pressed layout position, read by onContextItemSelected; it stays 0 until the
         * first long click.
         */
        public int getPosition () {
            return position;
        }
        public void setPosition (int position) {
            this.position = position;
        }

        /**
         * Caches the four text views of a row and registers itself as the creator of the row's
         * context menu.
         */
        class SuListViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

            private final TextView TvSuId ;
            private final TextView TvlistViewSuItemType ;
            private final TextView listViewSuItemDefinition ;
            private final TextView TvListViewSuItemPeriod ;



            SuListViewHolder(View itemView) {
                super(itemView);

                TvSuId =  itemView.findViewById(R.id.listViewSuItemId);
                TvlistViewSuItemType =  itemView.findViewById(R.id.listViewSuItemType);
                listViewSuItemDefinition =  itemView.findViewById(R.id.listViewSuItemDefinition);
                TvListViewSuItemPeriod =  itemView.findViewById(R.id.listViewSuItemPeriod);

                itemView.setOnCreateContextMenuListener(this);
            }

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // Inflates the edit and delete menu; the chosen item is handled in
                // onContextItemSelected.
                mActivity.getMenuInflater().inflate(R.menu.floating_contextual_menu_listview, contextMenu);

            }

            public TextView getTvSuId() {
                return TvSuId;
            }
            public TextView getTvlistViewSuItemType() {
                return TvlistViewSuItemType;
            }
            public TextView getListViewSuItemDefinition() {
                return listViewSuItemDefinition;
            }
            public TextView getTvListViewSuItemPeriod() {
                return TvListViewSuItemPeriod;
            }
        }
    }
}

/*
 * Shows and edits the stratigraphic relationships of one stratigraphic unit as a page of the
 * SuFormMain activity, whose mode ("edit", "new" or "view") decides what the page loads and
 * allows. In edit and view mode the relationships are read from the database into arrayOfRelations
 * through the adapter. DirectStratigraphicRelationships then turns that list into the two string
 * lists shown as "after to" and "before of". A tap shows the related unit's definition and period.
 * A long press opens a menu to delete the entry, which works only in edit mode, or to open the
 * related unit in a new SuFormMain. The host must be a SuFormMain, since every mode check casts
 * mActivity to it.
 */
package org.eu.archaeologica.ilium.su;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.relationships.DirectStratigraphicRelationships;
import org.eu.archaeologica.ilium.relationships.StratigraphicRelationship;

public class SuFormStratigraphicRelations extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private ListView listViewRelationships;
    private FloatingActionButton fab;

    /**
     * Custom adapter for the main relationship list; it is created around arrayOfRelations and is
     * replaced whenever that list is swapped for a restored or argument-supplied one.
     */
    StratigraphicRelationsAdapter adapter;
    ArrayList<StratigraphicRelationship> arrayOfRelations;
    /**
     * Derived "after to" lists, computed once in onCreateView from the loaded relations; later
     * additions or deletions in arrayOfRelations do not refresh them.
     */
    private ArrayList<String> directRelationsAfterTo;
    private ArrayList<String> directRelationsBeforeOf;
    View rootView;

    private ListView listViewBeforeOf;

    private ListView listViewAfterTo;
    /**
     * Set only in onAttach and only when the context is an Activity; all mode checks cast it to
     * SuFormMain.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        //Retain this fragment across configuration changes
        setRetainInstance(true);
        // Safe to use here because onAttach runs before onCreate, so mActivity is already set.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.floating_contextual_menu_stratigraphic_relationships, menu);
        MenuItem deleteItem = menu.findItem(R.id.delete_item);
        //Check if mode == view and hide deleteItem
        if (((SuFormMain) mActivity).getMode().equals("view")) {
            deleteItem.setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A context menu selection is offered to the activity's fragments until one returns true,
        // so only the fragment marked visible to the user acts and the others return false.
        if (getUserVisibleHint()) {
            int position;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.delete_item:
                    if (((SuFormMain) mActivity).getMode().equals("edit")) {
                        position = info.position;
                        // Removes the entry from the in-memory list only; nothing is written to
                        // the database here.
                        DeleteRelationship(position);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(getResources().getString(R.string.Invalid_action));
                        builder.setMessage(getResources().getString(R.string.View_only));

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    return true;
                case R.id.edit_item:
                    if (((SuFormMain) mActivity).getMode().equals("edit")) {
                        position = info.position;
                        Log.d(TAG, "iliumcontrol. position: " + position);
                        // The object of the relation is the id of the related unit, so the new
                        // SuFormMain opens that unit rather than the current one.
                        String idSu = adapter.getItem(position).getObject();
                        Intent intent = new Intent(getActivity(), SuFormMain.class);
                        intent.putExtra("mode", "edit");
                        intent.putExtra("suId", idSu);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(getResources().getString(R.string.Invalid_action));
                        builder.setMessage(getResources().getString(R.string.View_only));

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    return true;

                case R.id.view_item:
                    // Viewing is allowed in every mode, so no mode check is needed.
                    position = info.position;
                    String idSu = adapter.getItem(position).getObject();
                    Intent intent = new Intent(getActivity(), SuFormMain.class);
                    intent.putExtra("mode", "view");
                    intent.putExtra("suId", idSu);
                    startActivity(intent);
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Opens SUDataSource, fetches the unit and closes it before building the dialog, so the
     * connection is not held while the dialog is open; the message is the definition line followed
     * by the period line.
     */
    private void ShowObjectOfRelationInfo(String idSu) {
        String definition;
        String epoch;
        SUDataSource datasource = new SUDataSource(mActivity);
        datasource.open();
        SU su = datasource.fetchObjectInfo(idSu);
        datasource.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        definition = getResources().getString(R.string.Su_definition_)
                + " " + su.getDefinicionUE() + "\n";
        epoch = getResources().getString(R.string.Period_) + " " + su.getEpoca();
        builder.setTitle(getResources().getString(R.string.Info));
        builder.setMessage(definition + epoch);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.su_form_direct_relationships, container, false);
        listViewRelationships = rootView.findViewById(R.id.relationshipList);
        // Quick view relationship information (definition, epoch)
        listViewRelationships.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a missing item before reading the object id of the tapped
                // relation.
                if (adapter.getItem(position) != null)
                    ShowObjectOfRelationInfo(adapter.getItem(position).getObject());
            }
        });
        fab = rootView.findViewById(R.id.fabRelations);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached; the click is ignored in that
                // case.
                if (getActivity() != null) {
                    ((SuFormMain) getActivity()).addStratigraphicRelation();
                }
            }
        });
        // A long press on a row raises the context menu built in onCreateContextMenu, and
        // info.position then indexes this list.
        registerForContextMenu(listViewRelationships);

        listViewBeforeOf = rootView.findViewById(R.id.suFormListBeforeOf);
        listViewAfterTo = rootView.findViewById(R.id.suFormListAfterTo);

        String suID;

        // Edit and view load from the database and fill both direct lists. New starts with an
        // empty list and leaves the direct lists without adapters. Any other mode leaves adapter
        // unset.
        switch (((SuFormMain) mActivity).getMode()) {
            case "edit":

                suID = ((SuFormMain) mActivity).getIdSu();
                arrayOfRelations = new ArrayList<>();
                adapter = new StratigraphicRelationsAdapter(getActivity(), arrayOfRelations);
                // Must run before DirectStratigraphicRelationships is built so the conversion sees
                // the loaded relations.
                fetchRelationships(suID);
                DirectStratigraphicRelationships dsr = new DirectStratigraphicRelationships(arrayOfRelations, getActivity(), ((SuFormMain) mActivity).getIdSu());
                directRelationsAfterTo = dsr.ConvertPhysicalRelationToDirectAfterTo();
                directRelationsBeforeOf = dsr.ConvertPhysicalRelationToDirectBeforeOf();
                ArrayAdapter<String> adapterAfterTo = new ArrayAdapter<>(mActivity, R.layout.simple_list_row, directRelationsAfterTo);
                listViewAfterTo.setAdapter(adapterAfterTo);

                ArrayAdapter<String> adapterBeforeOf = new ArrayAdapter<>(mActivity, R.layout.simple_list_row, directRelationsBeforeOf);
                listViewBeforeOf.setAdapter(adapterBeforeOf);
                break;

            case "new":
                arrayOfRelations = new ArrayList<>();
                adapter = new StratigraphicRelationsAdapter(getActivity(), arrayOfRelations);

                break;

            case "view":
                suID = ((SuFormMain) mActivity).getIdSu();
                arrayOfRelations = new ArrayList<>();
                adapter = new StratigraphicRelationsAdapter(getActivity(), arrayOfRelations);
                fetchRelationships(suID);
                DirectStratigraphicRelationships dsri = new DirectStratigraphicRelationships(arrayOfRelations, getActivity(), ((SuFormMain) mActivity).getIdSu());
                directRelationsAfterTo = dsri.ConvertPhysicalRelationToDirectAfterTo();
                directRelationsBeforeOf = dsri.ConvertPhysicalRelationToDirectBeforeOf();
                ArrayAdapter<String> adapterViewAfterTo = new ArrayAdapter<>(mActivity, R.layout.simple_list_row, directRelationsAfterTo);
                listViewAfterTo.setAdapter(adapterViewAfterTo);

                ArrayAdapter<String> adapterViewBeforeOf = new ArrayAdapter<>(mActivity, R.layout.simple_list_row, directRelationsBeforeOf);
                listViewBeforeOf.setAdapter(adapterViewBeforeOf);
                // View mode also hides the add button, so no relation can be added from this page.
                DisableAllFieldsForView();
                break;
        }

        listViewRelationships.setAdapter(adapter);
        //Restore the persistent list by mActivity lifecycle events on restore
        if (savedInstanceState != null) {
            arrayOfRelations = ((SuFormMain) mActivity).getArrayOfRelations();
            adapter = new StratigraphicRelationsAdapter(getActivity(), arrayOfRelations);
            listViewRelationships.setAdapter(adapter);
        }

        Bundle bundle = getArguments();
        // Arguments are applied last, so a "relations" list passed in replaces both the loaded and
        // the restored list.
        if (bundle != null) {
            /***************** Get ArrayList object *****************/
            arrayOfRelations = bundle.getParcelableArrayList("relations");
            adapter = new StratigraphicRelationsAdapter(getActivity(), arrayOfRelations);
            listViewRelationships.setAdapter(adapter);
        }
        return rootView;
    }

    public void DisableAllFieldsForView() {
        fab.setEnabled(false);
        fab.hide();
    }

    /**
     * Returns the live list shared with the adapter, so callers see deletions and additions made
     * on this page.
     */
    public ArrayList<StratigraphicRelationship> getRelationsList() {
        return arrayOfRelations;
    }

    private Cursor c;
    SQLiteDatabase db;

    /**
     * Builds a new DatabaseHelper on every call and looks the unit up with getSU.
     */
    public SU fetchObjectInfo(String id) {
        return new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName).getSU(id);
    }

    /**
     * Appends every stored relation of the unit through the adapter without clearing first, so a
     * second call lists each relation twice. A SQLiteException is logged and whatever was added
     * before it stays in the list. The database is closed in finally whether or not the read
     * succeeded.
     */
    public void fetchRelationships(String id) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = databaseHelper.getReadableDatabase();
            for (StratigraphicRelationship relation : databaseHelper.fetchRelationships(id, db)) {
                addRelationToList(relation.getSubject(), relation.getType(), relation.getObject());
            }
        } catch (SQLiteException e) {
            Log.e(this.getClass().getSimpleName(), "ilium error: Could not create or Open the database");

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private void DeleteRelationship(int position) {
        try {
            // Removes the object shown at that row from the backing list by equality rather than
            // by index, then refreshes the view; any failure is only logged.
            arrayOfRelations.remove(listViewRelationships.getItemAtPosition(position));
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "iliumcontrol error: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the relationship from its three parts and appends it at the end of the list through
     * the adapter.
     */
    public void addRelationToList(String subject, String category, String object) {
        StratigraphicRelationship item = new StratigraphicRelationship(subject, category, object);
        adapter.add(item);
    }

    /**
     * Returns false when idObject is already the object of a listed relation, and true for an empty
     * list. Unlike the LIKE query, the match is exact and case-sensitive.
     */
    boolean IsValidSu(String idObject) {
        // Example: with objects "12" and "15" listed, IsValidSu("15") returns false and
        // IsValidSu("16") returns true.
        for (int i = 0; i < arrayOfRelations.size(); i++) {
            if (arrayOfRelations.get(i).getObject().equals(idObject)) return false;
        }
        return true;
    }
}

/*
 * Abstract list screen that each record type extends: the constructor fixes the form activity, the
 * record key and the help topic, and the subclass supplies the rows through loadAdapter and the
 * row ids through idOf. onCreateView reads the preferences, fills the list and wires the FAB.
 * Every way into the form builds its Intent in formIntent, and only the new and edit paths pass
 * through isEditable and wait for a result. settings and listView are set only in onCreateView, so
 * the click, menu and result handlers assume the view already exists.
 */
package org.eu.archaeologica.ilium.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import org.eu.archaeologica.ilium.R;

/**
 * A list of records whose rows open their form: read-only on a tap, for editing from the context
 * menu, and a new record from the FAB. Adding and editing are allowed only when the stored
 * viewMode is "0"; no code deletes these records, so the context menu offers edit alone. The form
 * gets "<record>_form_mode" and "<record>_id", and returns RESULT_FIRST_USER once it has saved,
 * which reloads the list. Typing filters through the adapter's own filter.
 */
public abstract class RecordList extends ListFragment {

    /**
     * These codes go to startActivityForResult, but onActivityResult never compares them, so any
     * RESULT_FIRST_USER reloads the list.
     */
    public static final int REQ_CODE_EDIT = 7;
    public static final int REQ_CODE_NEW = 8;
    /**
     * The viewMode that isEditable checks is read from this preferences file.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";

    /**
     * Every row, the FAB and the edit item all open this activity.
     */
    private final Class<? extends Activity> form;
    /**
     * Prefixes both extra keys, so a record of "su" gives "su_form_mode" and "su_id".
     */
    private final String record;
    /**
     * Sent as the "topic" extra, which help_activity maps to one help text.
     */
    private final String helpTopic;
    /**
     * Both stay null until onCreateView runs.
     */
    private ListView listView;
    private SharedPreferences settings;

    protected RecordList(Class<? extends Activity> form, String record, String helpTopic) {
        this.form = form;
        this.record = record;
        this.helpTopic = helpTopic;
    }

    /** An adapter over the records as they are stored now. */
    protected abstract ListAdapter loadAdapter();

    /**
     * Receives the object the list holds at the chosen position and must return the id the form
     * reads from "<record>_id".
     */
    protected abstract String idOf(Object item);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the help item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.images_list, container, false);
        // The preferences are fetched once, but isEditable reads viewMode again on each press, so
        // a changed mode applies without rebuilding the view.
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        listView = rootView.findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        // Registering the list is what makes a long press open the context menu.
        registerForContextMenu(listView);
        listView.setAdapter(loadAdapter());

        rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new record is given a null id, since there is no row to take one from.
                if (isEditable()) {
                    startActivityForResult(formIntent("new", null), REQ_CODE_NEW);
                }
            }
        });
        return rootView;
    }

    /**
     * Any viewMode other than "0", the empty default included, shows the view-only dialog instead.
     */
    private boolean isEditable() {
        // For example, "0" returns true here, while "1" or a missing key falls through to the
        // dialog and returns false.
        if (settings.getString("viewMode", "").equals("0")) {
            return true;
        }
        // The Ok button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Invalid_action)
                .setMessage(R.string.View_only)
                .setPositiveButton("Ok", null)
                .show();
        return false;
    }

    /**
     * For a new record the id extra is still put, with a null value.
     */
    private Intent formIntent(String mode, String id) {
        return new Intent(getActivity(), form).putExtra(record + "_form_mode", mode).putExtra(record + "_id", id);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Viewing is not checked against viewMode and expects no result, so a tap never reloads
        // the list.
        startActivity(formIntent("view", idOf(l.getItemAtPosition(position))));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.floating_contextual_menu_listview, menu);
        // The shared menu resource includes a delete item, so it is removed each time the menu is
        // built.
        menu.removeItem(R.id.delete_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.edit_item) {
            return super.onContextItemSelected(item);
        }
        if (isEditable()) {
            // The menu info is an AdapterContextMenuInfo because the menu was registered on a
            // ListView.
            int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            startActivityForResult(formIntent("edit", idOf(listView.getItemAtPosition(position))), REQ_CODE_EDIT);
        }
        // Returns true even when isEditable refused, so the selection counts as handled either
        // way.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or plain OK results leave the list alone, and a fresh adapter is loaded from
        // storage.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            listView.setAdapter(loadAdapter());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.material_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            // For example, a topic of "su_list" makes help_activity show help_su_list.
            startActivity(new Intent(getActivity(), help_activity.class).putExtra("topic", helpTopic));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package org.eu.archaeologica.ilium.journal;

import android.app.Activity;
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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.utilities.help_activity;

/**
 * Lists every journal entry from EntriesDataSource, shorter ids first; typing filters by
 * description. A tap opens the entry read-only. Adding and editing are allowed only when the stored
 * viewMode is "0"; no code deletes an entry, so the context menu offers edit alone.
 */
public class JournalList extends ListFragment {

    public static final int REQ_CODE_EDIT_ENTRY = 7;
    public static final int REQ_CODE_NEW_ENTRY = 8;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    private ListView listView;
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.images_list, container, false);
        settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        listView = rootView.findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        registerForContextMenu(listView);
        loadEntries();

        rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable()) {
                    Intent i = new Intent(getActivity(), EntryFormMain.class);
                    i.putExtra("entry_form_mode", "new");
                    startActivityForResult(i, REQ_CODE_NEW_ENTRY);
                }
            }
        });
        return rootView;
    }

    private void loadEntries() {
        EntriesDataSource dataSource = new EntriesDataSource(getActivity());
        ArrayList<JournalEntry> entries = new ArrayList<>(dataSource.fetchAllEntries(
                new DatabaseHelper(getActivity(), Globals.dbName).getReadableDatabase()));
        listView.setAdapter(new JournalEntryAdapter(getActivity(), entries));
    }

    /**
     * Any viewMode other than "0", the empty default included, shows the view-only dialog instead.
     */
    private boolean isEditable() {
        if (settings.getString("viewMode", "").equals("0")) {
            return true;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Invalid_action)
                .setMessage(R.string.View_only)
                .setPositiveButton("Ok", null)
                .show();
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(getActivity(), EntryFormMain.class);
        i.putExtra("entry_form_mode", "view");
        i.putExtra("entry_id", ((JournalEntry) l.getItemAtPosition(position)).getId());
        startActivity(i);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.floating_contextual_menu_listview, menu);
        menu.removeItem(R.id.delete_item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.edit_item) {
            return super.onContextItemSelected(item);
        }
        if (isEditable()) {
            int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            Intent i = new Intent(getActivity(), EntryFormMain.class);
            i.putExtra("entry_form_mode", "edit");
            i.putExtra("entry_id", ((JournalEntry) listView.getItemAtPosition(position)).getId());
            startActivityForResult(i, REQ_CODE_EDIT_ENTRY);
        }
        return true;
    }

    /**
     * EntryFormMain returns 1 (RESULT_FIRST_USER) with "ENTRADA_NUEVA" once it has saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_FIRST_USER) {
            loadEntries();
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
            startActivity(new Intent(getActivity(), help_activity.class).putExtra("topic", "journal_list"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

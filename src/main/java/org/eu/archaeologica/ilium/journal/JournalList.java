/*
 * Plugs the journal into RecordList: it builds the adapter from every entry read from the open
 * excavation, and gives the base class the id of a listed entry.
 */
package org.eu.archaeologica.ilium.journal;

import android.widget.ListAdapter;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.utilities.RecordList;

/**
 * Lists every journal entry from EntriesDataSource, shorter ids first; typing filters by description.
 */
public class JournalList extends RecordList {

    public JournalList() {
        super(EntryFormMain.class, "entry", "journal_list");
    }

    @Override
    protected ListAdapter loadAdapter() {
        EntriesDataSource dataSource = new EntriesDataSource(getActivity());
        return new JournalEntryAdapter(getActivity(), new ArrayList<>(dataSource.fetchAllEntries(
                new DatabaseHelper(getActivity(), Globals.dbName).getReadableDatabase())));
    }

    @Override
    protected String idOf(Object item) {
        // Items come from the adapter built in loadAdapter, so each one is a JournalEntry; any
        // other type would throw ClassCastException here.
        return ((JournalEntry) item).getId();
    }
}

/*
 * Reads and writes journal entries in the LIBELLUS table of the database named by Globals.dbName.
 * createEntry inserts one row built from a JournalEntry into a database the caller supplies.
 * fetchAllEntries reads every row into JournalEntry objects. It then closes the cursor, the passed
 * database and its own helper, and re-sorts the list with NaturalOrderComparator.
 */
package org.eu.archaeologica.ilium.journal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.utilities.NaturalOrderComparator;

public class EntriesDataSource {

    private DatabaseHelper dbHelper;
    private ArrayList<JournalEntry> arrayOfEntries;
    private Cursor cursor;
    Context context;

    EntriesDataSource(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context, Globals.dbName);
    }

    public void open() throws SQLException {
        dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();

    }

    /**
     * insertOrThrow raises SQLException when the insert fails instead of returning -1, so a
     * rejected row reaches the caller; the database passed in is left open.
     */
    public void createEntry(SQLiteDatabase sqLiteDatabase, JournalEntry entry) {
        ContentValues values = new ContentValues();
        values.put("ID", entry.getId());
        values.put("DIES", entry.getFecha());
        values.put("TITULUS", entry.getTitulo());
        values.put("DESCRIPTIO", entry.getDescripcion());
        values.put("AUCTOR_SCHEDAE", entry.getResponsable());
        values.put("GENUS", entry.getTipo());
        sqLiteDatabase.insertOrThrow("LIBELLUS", null, values);
    }

    List<JournalEntry> fetchAllEntries(SQLiteDatabase db) {

        try {
            arrayOfEntries = new ArrayList<>();

            // Ordering by length before value puts "T-9" ahead of "T-10"; the list is sorted again
            // after the cursor is read.
            String query = "SELECT * FROM LIBELLUS ORDER BY LENGTH(ID), ID";
            cursor = db.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The column indexes 0 to 5 depend on SELECT * returning the table's
                        // columns in the same order as the JournalEntry constructor's parameters.
                        JournalEntry entry = new JournalEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
                        arrayOfEntries.add(entry);
                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLiteException sqLiteException) {
            Log.e(this.getClass().getSimpleName(), "ilium error: Could not create or open the database");
        } finally {
            if (db != null) {
                if (cursor != null) {
                    cursor.close();
                }
                // The caller's database is closed here, so it cannot be reused after this call.
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        // The list is created before the query, so after a logged SQLiteException this still
        // returns a list, empty or holding the rows read so far.
        Collections.sort(arrayOfEntries, new NaturalOrderComparator());
        return arrayOfEntries;
    }
}

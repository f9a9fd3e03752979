package org.eu.archaeologica.ilium.materials;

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

public class MaterialsDataSource {

    private final String TAG = getClass().getSimpleName();

    private Cursor c;
    Context context;
    private DatabaseHelper dbHelper;
    private ArrayList<Material> arrayOfMaterials;

    MaterialsDataSource(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context, Globals.dbName);
    }

    public void open() throws SQLException {
        dbHelper.getWritableDatabase();
    }

    public void close() { dbHelper.close(); }

    /**
     * The caller supplies an open writable database. insertOrThrow throws SQLException on a failed
     * insert instead of returning -1.
     */
    public void createMaterial(SQLiteDatabase db, Material material) {
        ContentValues values = new ContentValues();

        values.put("ID", material.getId());
        values.put("DIES", material.getFecha());
        values.put("AUCTOR_SCHEDAE", material.getResponsable());
        values.put("ORIGO", material.getNaturaleza());
        values.put("GENUS", material.getTipo());
        values.put("SUBGENUS", material.getSubtipo());
        values.put("COLOR", material.getColor());
        values.put("PROVENIENS", material.getProcedencia());
        values.put("CONSISTENTIA", material.getConsistencia());
        values.put("TEXTURA", material.getTextura());
        values.put("DESCRIPTIO", material.getDescripcion());

        db.insertOrThrow("MATERIAE", null, values);
    }

    // Gets all the Materials from the database, in natural order
    List<Material> fetchAllMaterials(SQLiteDatabase db) {
        try {
            arrayOfMaterials = new ArrayList<>();

            c = db.rawQuery("SELECT * FROM MATERIAE ORDER BY GENUS", null);

            // Checks if the Cursor object has any rows at all. If it does it contains items
            if (c != null && c.moveToFirst()) {
                do {
                    // Creates a Material instance with all the values retrieved from the database
                    Material material = new Material(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10));

                    // adds the new object to the ArrayList
                    arrayOfMaterials.add(material);

                // iterates and repeats the activity over the next items of the Cursor if the loop finds more items
                } while (c.moveToNext());
            }
        } catch (SQLiteException error) {
            // After an error, the rows read before it are still sorted and returned.
            Log.e(getClass().getSimpleName(), "ilium error: Could not create or open the database");
        } finally {
            if (db != null) {
                if (c!=null) c.close();
                db.close();
            }
            if(dbHelper!=null) dbHelper.close();
        }
        // The final order comes from this comparator, not from the ORDER BY GENUS in the query.
        Collections.sort(arrayOfMaterials, new NaturalOrderComparator());
        return arrayOfMaterials;
    }
}

/*
 * Reads and writes stratigraphic units through a DatabaseHelper opened on the current excavation
 * file. fetchAllSU(filter) reads four columns for list rows, while fetchAllSU(db) and
 * fetchFilteredSU read all thirty columns with NULLs turned into "". Every list read is sorted
 * with NaturalOrderComparator before it is returned. CreateUe saves an SU together with its
 * relations, measurements, material links and image links; in edit mode it first clears the old id
 * through removeSu. The cursor field c and the list field arrayOfSU are shared by the fetch
 * methods and replaced on each call.
 */
package org.eu.archaeologica.ilium.su;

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
import org.eu.archaeologica.ilium.images.Image;
import org.eu.archaeologica.ilium.measurements.MedidaDeUe;
import org.eu.archaeologica.ilium.relationships.RelacionConMaterial;
import org.eu.archaeologica.ilium.relationships.StratigraphicRelationship;
import org.eu.archaeologica.ilium.utilities.NaturalOrderComparator;

/**
 * Data access for stratigraphic units stored in the SU table and the tables that hang on its id.
 */
public class SUDataSource {

    private final String TAG = getClass().getSimpleName();

    /**
     * The SU columns in the order of the full SU constructor.
     */
    private static final String[] COLUMNS = {"ID", "GENUS", "SUBGENUS", "DEFINITIO", "GENESIS", "CONSERVATIO",
            "AGNITIONIS_PROBATIO", "TEXTURA", "COLOR", "CONSISTENTIA", "ARS", "FORMA", "SECTIO", "DIRECTIO", "CLIVUS",
            "ACTIO", "FOSSA", "REGIO", "PARS", "AEVUM", "TEMPUS", "TPQ", "TAQ", "PROBATIO_TEMPORIS_DATI",
            "FIRMITAS_TEMPORIS_DATI", "NOTATIONES", "INTERPRETATIO", "GRADUS_IN_QUO_TANGATUR", "DIES", "AUCTOR_SCHEDAE"};

    /**
     * Shared by both fetch methods; each call assigns it and closes it in its finally block, so no
     * cursor stays open after a fetch returns.
     */
    private Cursor c;
    Context context;
    private DatabaseHelper dbHelper;
    /**
     * A new list is made on every fetch, so a list returned earlier is not changed by a later
     * call.
     */
    private ArrayList<SU> arrayOfSU;

    SUDataSource(Context context) {
        this.context = context;
        // The helper opens Globals.dbPath when it is set; Globals.dbName is used as the file name
        // only when no path is known, and to build the ACTIONES id when the file is new.
        dbHelper = new DatabaseHelper(context, Globals.dbName);
    }

    public void open() throws SQLException {
        // The returned database is dropped; the call only makes the helper open the file, running
        // onCreate first if the file is new.
        dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database the helper holds, which is the same one getReadableDatabase and
     * getWritableDatabase hand out.
     */
    public void close() { dbHelper.close(); }

    /**
     * The id, type, definition and period of every SU, or of those that match the WHERE fragment
     * filter ("" for all), in natural id order.
     */
    List<SU> fetchAllSU(String filter) {
        arrayOfSU = new ArrayList<>();
        try {
            // filter goes into the SQL as it is: "AEVUM = 'x'" gives "SELECT ID, GENUS, DEFINITIO,
            // AEVUM FROM SU WHERE AEVUM = 'x'". A null filter throws before any query is run.
            c = dbHelper.getReadableDatabase().rawQuery("SELECT ID, GENUS, DEFINITIO, AEVUM FROM SU"
                    + (filter.equals("") ? "" : " WHERE " + filter), null);
            while (c.moveToNext()) {
                arrayOfSU.add(new SU(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        } catch (SQLiteException error) {
            // After a read error the rows read so far are still sorted and returned, so the caller
            // gets a partial or empty list, not an exception.
            Log.e(TAG, "ilium error: Could not read the SU table");
        } finally {
            if (c != null) c.close();
        }
        Collections.sort(arrayOfSU, new NaturalOrderComparator());
        return arrayOfSU;
    }

    // Gets all the SU with every field, NULLs read as ""
    List<SU> fetchAllSU(SQLiteDatabase db) {
        return fetchFilteredSU(db, "");
    }

    /**
     * Like fetchAllSU(db), for the SU that match the WHERE fragment filter. The database passed in
     * is closed here.
     */
    List<SU> fetchFilteredSU(SQLiteDatabase db, String filter) {
        arrayOfSU = new ArrayList<>();
        StringBuilder query = new StringBuilder("SELECT ");
        for (String column : COLUMNS) {
            // The ID column comes first and gets no leading comma, giving "SELECT IFNULL(ID, ''),
            // IFNULL(GENUS, ''), …". Each column is wrapped so that getString never returns null.
            query.append(column.equals("ID") ? "" : ", ").append("IFNULL(").append(column).append(", '')");
        }
        // As in fetchAllSU(filter), an empty filter reads every row, and any other filter is added
        // after WHERE.
        query.append(" FROM SU").append(filter.equals("") ? "" : " WHERE " + filter);
        try {
            c = db.rawQuery(query.toString(), null);
            while (c.moveToNext()) {
                // Positions 0 to 29 follow COLUMNS, so a column added to COLUMNS must also be
                // added here and to the SU constructor, in the same place.
                arrayOfSU.add(new SU(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                        c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14),
                        c.getString(15), c.getString(16), c.getString(17), c.getString(18), c.getString(19),
                        c.getString(20), c.getString(21), c.getString(22), c.getString(23), c.getString(24),
                        c.getString(25), c.getString(26), c.getString(27), c.getString(28), c.getString(29)));
            }
        } catch (SQLiteException error) {
            Log.e(TAG, "ilium error: Could not read the SU table");
        } finally {
            if (c != null) c.close();
            // The caller's database is closed here even when the query fails, so the caller must
            // not use it afterwards.
            db.close();
        }
        Collections.sort(arrayOfSU, new NaturalOrderComparator());
        return arrayOfSU;
    }

    /**
     * The id, type, definition and period of the SU, or null when there is none.
     */
    SU fetchObjectInfo(String id) {
        // Uses a second helper on the same file; getSU closes the database it opens, and dbHelper
        // is left untouched.
        return new DatabaseHelper(context, Globals.dbName).getSU(id);
    }

    /**
     * Deletes the SU with its relations (as subject or object, since reverses are stored),
     * measurements, composition and image links.
     */
    void removeSu(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM SU WHERE ID = ?";
        db.execSQL(sql, new String[] {String.valueOf(id)});
        // CreateUe stores each relation together with its reverse, so rows with this id as subject
        // or as object both have to go. Otherwise the other SU would keep a relation to a missing
        // unit.
        db.delete("COLLIGATIONES_STRATIGRAPHICAE", "SUBIECTUS = ? OR OBJECTUS = ?", new String[] {id, id});
        db.delete("DIMENSIONES_SU", "ID_US = ?", new String[] {id});
        db.delete("COMPOSITIO_SU", "ID_US = ?", new String[] {id});
        // Only rows that hang on the SU are removed; the MATERIAE and IMAGINES records they point
        // to stay.
        db.delete("COLLIGATIONES_SU_IMAGINUM", "ID_US = ?", new String[] {id});
    }

    /**
     * Writes the SU and its related rows. In "edit" mode the rows of oldId are deleted first, so an
     * SU can be renamed and rows removed in the form stay removed.
     */
    void CreateUe(String mode, String oldId, SU su, ArrayList<StratigraphicRelationship> relations,
                  ArrayList<MedidaDeUe> measurements, ArrayList<RelacionConMaterial> materials, ArrayList<Image> images) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Any mode other than "edit" only inserts. With the same oldId and new id, an edit deletes
        // the stored rows and writes the form's rows again.
        if(mode.equals("edit"))
        {
            removeSu(oldId);
        }

        ContentValues values = new ContentValues();
        values.put("ID", su.getId());
        values.put("GENUS", su.getTipoUE());
        values.put("SUBGENUS", su.getSubtipoUe());
        values.put("DEFINITIO", su.getDefinicionUE());
        values.put("GENESIS", su.getMetodoDeFormacion());
        values.put("CONSERVATIO", su.getEstadoDeConservacion());
        values.put("AGNITIONIS_PROBATIO", su.getCriterioDeDistincion());
        values.put("TEXTURA", su.getTextura());
        values.put("COLOR", su.getColor());
        values.put("CONSISTENTIA", su.getConsistencia());
        values.put("ARS", su.getTecnica());
        values.put("FORMA", su.getPlanta());
        values.put("SECTIO", su.getSeccion());
        values.put("DIRECTIO", su.getOrientacion());
        values.put("CLIVUS", su.getBuzamiento());
        values.put("ACTIO", su.getIntervencion());
        values.put("FOSSA", su.getCata());
        values.put("REGIO", su.getArea());
        values.put("PARS", su.getSector());
        values.put("AEVUM", su.getEpoca());
        values.put("TEMPUS", su.getCrono());
        values.put("TPQ", su.getTpq());
        values.put("TAQ", su.getTaq());
        values.put("PROBATIO_TEMPORIS_DATI", su.getCritDat());
        values.put("FIRMITAS_TEMPORIS_DATI", su.getIndexFiabDat());
        values.put("NOTATIONES", su.getObservaciones());
        values.put("INTERPRETATIO", su.getInterpretacion());
        values.put("GRADUS_IN_QUO_TANGATUR", su.getAfectacion());
        values.put("DIES", su.getFecha());
        values.put("AUCTOR_SCHEDAE", su.getResponsable());

        // SQLiteDatabase.insert returns -1 instead of throwing when a row with this ID already
        // exists. The related rows below are written either way.
        db.insert("SU", null, values);

        // Each stratigraphic relation is stored together with its reverse relation
        Log.d(TAG,"iliumcontrol. Array of Relations size: "+relations.size());
        for (int i=0; i < relations.size(); i++){


            // The inner SELECT makes one row from the three bound values, and NOT EXISTS drops
            // that row when the same triple is already stored. The first three arguments fill the
            // row and the last three fill the check.
            String sql2 = "INSERT OR IGNORE INTO COLLIGATIONES_STRATIGRAPHICAE (SUBIECTUS, GENUS, OBJECTUS) SELECT * FROM (SELECT ?,  ? , ?) AS tmp WHERE NOT EXISTS (SELECT * FROM COLLIGATIONES_STRATIGRAPHICAE WHERE SUBIECTUS = ? AND GENUS = ? AND OBJECTUS = ? ) LIMIT 1";
            db.execSQL(sql2, new String[] {su.getId(), relations.get(i).getType(), String.valueOf(relations.get(i).getObject()), su.getId(), relations.get(i).getType(), String.valueOf(relations.get(i).getObject()) });

            Log.d(TAG, "iliumcontrol. Sentencia: " + sql2);
            Log.d(TAG, "iliumcontrol. Objeto array relations: " + relations.get(i).getObject());

            String sql3 = "INSERT OR IGNORE INTO COLLIGATIONES_STRATIGRAPHICAE (SUBIECTUS, GENUS, OBJECTUS) SELECT * FROM (SELECT ?, ? , ?) AS tmp WHERE NOT EXISTS (SELECT * FROM COLLIGATIONES_STRATIGRAPHICAE WHERE SUBIECTUS = ? AND GENUS = ? AND OBJECTUS = ?) LIMIT 1";
            // For example, saving SU "5" with a relation of type T to object "3" stores (5, T, 3)
            // here as (3, reverse of T, 5), so the relation can be read from either SU.
            db.execSQL(sql3, new String[] {String.valueOf(relations.get(i).getObject()), StratigraphicRelationship.reverseType(context,relations.get(i).getType()), su.getId(), String.valueOf(relations.get(i).getObject()), StratigraphicRelationship.reverseType(context,relations.get(i).getType()), su.getId() });

        }

        // DIMENSIONES_SU has no UNIQUE constraint, so the NOT EXISTS check is the only thing that
        // stops duplicate measurement rows.
        for (int i=0; i < measurements.size(); i++){

            // INSERTING MEASUREMENTS RELATED TO SU
            String sql2 = "INSERT OR IGNORE INTO DIMENSIONES_SU (ID_US, CLASSIS, SUBCLASSIS, POSITIO, UNITATES, NUMERUS) SELECT * FROM (SELECT ?, ?, ?, ?, ?, ?) AS tmp WHERE NOT EXISTS (SELECT * FROM DIMENSIONES_SU WHERE ID_US = ? AND CLASSIS = ? AND SUBCLASSIS = ? AND POSITIO = ? AND UNITATES = ? AND NUMERUS = ? ) LIMIT 1";
            // Each value is turned into text. SQLite stores NUMERUS as a REAL because of the
            // column's type, and converts the text in the NUMERUS = ? comparison the same way.
            String[] measurementValues = {su.getId(),
                    String.valueOf(measurements.get(i).getTipo()),
                    String.valueOf(measurements.get(i).getSubtipo()),
                    String.valueOf(measurements.get(i).getPosicion()),
                    String.valueOf(measurements.get(i).getUnidades()),
                    String.valueOf(measurements.get(i).getValor())};
            db.execSQL(sql2, new String[] {measurementValues[0], measurementValues[1], measurementValues[2], measurementValues[3], measurementValues[4], measurementValues[5],
                    measurementValues[0], measurementValues[1], measurementValues[2], measurementValues[3], measurementValues[4], measurementValues[5]});

        }

        for (int i=0; i < materials.size(); i++){

            // INSERTING MATERIAL RELATIONS RELATED TO SU

            String sql2 = "INSERT OR IGNORE INTO COMPOSITIO_SU (ID_US, ID_MATERIAE, NOTATIO, PORTIO) SELECT * FROM (SELECT ?, ?, ?, ?) AS tmp WHERE NOT EXISTS (SELECT * FROM COMPOSITIO_SU WHERE ID_US = ? AND ID_MATERIAE = ? AND NOTATIO = ? AND PORTIO = ? ) LIMIT 1";
            // As with measurements, a link that repeats an existing row in all four columns is
            // skipped.
            String[] compositionValues = {su.getId(),
                    String.valueOf(materials.get(i).getIdMaterial()),
                    String.valueOf(materials.get(i).getComentario()),
                    String.valueOf(materials.get(i).getPercentile())};
            db.execSQL(sql2, new String[] {compositionValues[0], compositionValues[1], compositionValues[2], compositionValues[3],
                    compositionValues[0], compositionValues[1], compositionValues[2], compositionValues[3]});

        }

        for (int i=0; i < images.size(); i++){


            // INSERTING IMAGES RELATIONS RELATED TO SU

            ContentValues val = new ContentValues();

            val.put("ID_US", su.getId());
            val.put("ID_IMAGINIS", images.get(i).getId());
            val.put("NOTATIO", "");

            // The UNIQUE (ID_US, ID_IMAGINIS) constraint makes a repeated image in the list fail
            // with -1, so each image is linked once. NOTATIO always starts empty.
            db.insert("COLLIGATIONES_SU_IMAGINUM", null, val);


        }
    }
}

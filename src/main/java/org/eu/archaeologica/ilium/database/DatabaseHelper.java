package org.eu.archaeologica.ilium.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.materials.Material;
import org.eu.archaeologica.ilium.relationships.StratigraphicRelationship;
import org.eu.archaeologica.ilium.su.SU;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Opens the excavation database. Callers pass only the file name; the file itself is the one the
 * user chose on the start screen (Globals.dbPath), so the name alone is used only when no path is
 * known. A new file gets the tables and the one ACTIONES row of its excavation.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private final String dbName;

    public DatabaseHelper(Context context, String dbName) {
        super(context, Globals.dbPath.isEmpty() ? dbName : Globals.dbPath, null, DATABASE_VERSION);
        this.dbName = dbName;
    }

    /**
     * The start screen passes the language of a new excavation; no table or row depends on it.
     */
    public DatabaseHelper(Context context, String dbName, String language) {
        this(context, dbName);
    }

    /**
     * Columns that the code reads by position must keep this order: MATERIAE (0..10, the Material
     * constructor), LIBELLUS (0..5, the JournalEntry constructor) and DIMENSIONES_SU (0..5).
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SU (ID TEXT PRIMARY KEY, GENUS TEXT, SUBGENUS TEXT, DEFINITIO TEXT, GENESIS TEXT,"
                + " CONSERVATIO TEXT, AGNITIONIS_PROBATIO TEXT, TEXTURA TEXT, COLOR TEXT, CONSISTENTIA TEXT, ARS TEXT,"
                + " FORMA TEXT, SECTIO TEXT, DIRECTIO TEXT, CLIVUS TEXT, ACTIO TEXT, FOSSA TEXT, REGIO TEXT, PARS TEXT,"
                + " AEVUM TEXT, TEMPUS TEXT, TPQ INTEGER, TAQ INTEGER, PROBATIO_TEMPORIS_DATI TEXT,"
                + " FIRMITAS_TEMPORIS_DATI TEXT, NOTATIONES TEXT, INTERPRETATIO TEXT, GRADUS_IN_QUO_TANGATUR TEXT,"
                + " DIES TEXT, AUCTOR_SCHEDAE TEXT)");
        db.execSQL("CREATE TABLE DIMENSIONES_SU (ID_US TEXT NOT NULL, CLASSIS TEXT, SUBCLASSIS TEXT, POSITIO TEXT,"
                + " UNITATES TEXT, NUMERUS REAL)");
        db.execSQL("CREATE TABLE COLLIGATIONES_STRATIGRAPHICAE (SUBIECTUS TEXT, GENUS TEXT, OBJECTUS TEXT,"
                + " UNIQUE (SUBIECTUS, GENUS, OBJECTUS))");
        db.execSQL("CREATE TABLE COMPOSITIO_SU (ID_US TEXT NOT NULL, ID_MATERIAE TEXT NOT NULL, NOTATIO TEXT, PORTIO TEXT)");
        db.execSQL("CREATE TABLE MATERIAE (ID TEXT PRIMARY KEY, DIES TEXT, AUCTOR_SCHEDAE TEXT, ORIGO TEXT, GENUS TEXT,"
                + " SUBGENUS TEXT, COLOR TEXT, PROVENIENS TEXT, CONSISTENTIA TEXT, TEXTURA TEXT, DESCRIPTIO TEXT,"
                + " LINGUA TEXT)");
        db.execSQL("CREATE TABLE DIMENSIONES_MATERIARUM_SU (ID_MATERIAE TEXT NOT NULL, CLASSIS TEXT, SUBCLASSIS TEXT,"
                + " POSITIO TEXT, UNITATES TEXT, NUMERUS REAL)");
        db.execSQL("CREATE TABLE IMAGINES (ID TEXT PRIMARY KEY, DIES TEXT, AUCTOR_SCHEDAE TEXT, GENUS TEXT, SUBGENUS TEXT,"
                + " DIRECTIO TEXT, INSTRUMENTUM TEXT, DESCRIPTIO TEXT, ACTIO TEXT, ITER TEXT)");
        // No column in common with IMAGINES: DAOdb joins both with SELECT * and reads by name.
        db.execSQL("CREATE TABLE COLLIGATIONES_SU_IMAGINUM (ID_US TEXT NOT NULL, ID_IMAGINIS TEXT NOT NULL,"
                + " NOTATIO TEXT, UNIQUE (ID_US, ID_IMAGINIS))");
        db.execSQL("CREATE TABLE LIBELLUS (ID TEXT PRIMARY KEY, DIES TEXT, TITULUS TEXT, DESCRIPTIO TEXT,"
                + " AUCTOR_SCHEDAE TEXT, GENUS TEXT, SUBGENUS TEXT)");
        db.execSQL("CREATE TABLE ACTIONES (ID TEXT PRIMARY KEY, NOMEN TEXT, GENUS TEXT, EXSECUTOR TEXT,"
                + " SCIENTIFICUS_CURATOR TEXT, DESCRIPTIO TEXT, ANNOTAMENTUM TEXT, AUCTOR_SCHEDAE TEXT)");
        // The excavation record is only ever updated, so its row is made with the file.
        ContentValues values = new ContentValues();
        values.put("ID", dbName.replaceFirst("[.][^.]+$", ""));
        for (String column : new String[]{"NOMEN", "GENUS", "EXSECUTOR", "SCIENTIFICUS_CURATOR", "DESCRIPTIO",
                "ANNOTAMENTUM", "AUCTOR_SCHEDAE"}) {
            values.put(column, "");
        }
        db.insert("ACTIONES", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The first column of the first row, or null when the query finds no row. args are bound to
     * the query's ? in order.
     */
    public String getValor(String sql, SQLiteDatabase db, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The distinct values of the first column in natural String order, without NULLs.
     */
    public TreeSet<String> getValoresUnicos(String sql, SQLiteDatabase db) {
        TreeSet<String> values = new TreeSet<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                if (!c.isNull(0)) values.add(c.getString(0));
            }
        }
        return values;
    }

    /**
     * Every value of the first column, in the order of the query.
     */
    public ArrayList<String> getSuIds(String sql, SQLiteDatabase db) {
        ArrayList<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /**
     * The ids of every SU except the subject of the relation, ordered by length and value, so that
     * numeric ids sort naturally: "2" comes before "10".
     */
    public List<String> ChargeIdsExceptSubjectOfRelation(String suId) {
        SQLiteDatabase database = getReadableDatabase();
        // NOT LIKE on the escaped id leaves out the subject SU.
        final String query = "SELECT ID FROM SU WHERE ID NOT LIKE "
                + DatabaseUtils.sqlEscapeString(String.valueOf(suId)) + " ORDER BY LENGTH(ID), ID";
        final List<String> list = getSuIds(query, database);
        database.close();
        return list;
    }

    /**
     * True when the database holds an SU other than suId, which need not be saved yet.
     */
    public boolean CheckIfMoreSuExist(String suId) {
        SQLiteDatabase database = getReadableDatabase();
        boolean exist = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM SU WHERE ID <> ?",
                new String[]{suId}) > 0;
        database.close();
        return exist;
    }

    /**
     * The stored relations whose subject matches idSU, ordered by object. OBJECTUS sorts as text,
     * so "10" comes before "9". The caller's database stays open.
     */
    public ArrayList<StratigraphicRelationship> fetchRelationships(String idSU, SQLiteDatabase db) {
        ArrayList<StratigraphicRelationship> relationships = new ArrayList<>();
        String[] projection = {"rowid AS _id", "SUBIECTUS", "GENUS", "OBJECTUS"};

        String selection = "SUBIECTUS LIKE ?";
        try (Cursor c = db.query(
                "COLLIGATIONES_STRATIGRAPHICAE",  // The table to query
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                new String[]{String.valueOf(idSU)}, // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                "OBJECTUS ASC"            // The sort order
        )) {
            while (c.moveToNext()) {
                relationships.add(new StratigraphicRelationship(
                        c.getString(c.getColumnIndex("SUBIECTUS")),
                        c.getString(c.getColumnIndex("GENUS")),
                        c.getString(c.getColumnIndex("OBJECTUS"))));
            }
        }
        return relationships;
    }

    /**
     * The material with that id, or null when there is none.
     */
    public Material getMaterial(String idMaterial) {
        SQLiteDatabase db = getReadableDatabase();
        Material material = null;
        try (Cursor c = db.rawQuery("SELECT * FROM MATERIAE WHERE ID = ?", new String[]{idMaterial})) {
            if (c.moveToFirst()) {
                material = new Material(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10));
            }
        } finally {
            db.close();
        }
        return material;
    }

    /**
     * The id, type, definition and period of an SU, or null when no row matches. With LIKE, % and _
     * in id act as wildcards and ASCII case is ignored. When several rows match, the last row read
     * is kept.
     */
    public SU getSU(String id) {
        SU su = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {"rowid AS _id", "ID", "GENUS", "DEFINITIO", "AEVUM"};

        String selection = "ID LIKE ?";
        try (Cursor c = db.query(
                "SU",                     // The table to query
                projection,               // The columns to return
                selection,                // The columns for the WHERE clause
                new String[]{String.valueOf(id)}, // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null                      // The sort order
        )) {
            while (c.moveToNext()) {
                su = new SU(
                        c.getString(c.getColumnIndex("ID")),
                        c.getString(c.getColumnIndex("GENUS")),
                        c.getString(c.getColumnIndex("DEFINITIO")),
                        c.getString(c.getColumnIndex("AEVUM"))
                );
            }
        } finally {
            db.close();
        }
        return su;
    }
}

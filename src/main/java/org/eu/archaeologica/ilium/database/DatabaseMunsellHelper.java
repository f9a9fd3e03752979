/*
 * Reads Munsell colors from a prepackaged SQLite database and hands them out either as raw cursors
 * or as MunsellColor objects. Every query targets the munsell table through the database that
 * SQLiteAssetHelper opens from the app's assets. The cursor-returning methods leave the cursor
 * open, so the caller must close it. getAllSoilColors builds a fixed, ordered list by calling
 * getColorListByNotation once per notation, and each of those calls runs its own query and closes
 * its cursor. getAllColors reads every row by column position and closes the database when it is
 * done.
 */
package org.eu.archaeologica.ilium.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.utilities.munsellColorPicker.MunsellColor;

/**
 * The schema and rows come from the packaged database file rather than from code, so there is no
 * table-creation logic here, and every method only reads.
 */
public class DatabaseMunsellHelper extends SQLiteAssetHelper {

    // если поменяете что-то
    // увеличивайте версию БД
    private static final int DATABASE_VERSION = 1;

    // Имя файла базы данных
    private static final String DATABASE_NAME = "MunsellColors.db";

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Таблица цветов Манселла
     */
    public static class MunsellEntry implements BaseColumns {
        /**
         * The query methods use this name, but the raw SQL in getAllColors spells out "munsell"
         * itself, so renaming the table means changing both places.
         */
        public static final String TABLE_NAME = "munsell";
        public static final String COLUMN_NAME_NOTATION = "notation";
        /**
         * The colour is read with getInt and passed on as a plain int; nothing in this class
         * converts or checks it.
         */
        public static final String COLUMN_NAME_COLORINT = "colorint";
        public static final String COLUMN_NAME_DIFFERENCE = "difference";
    }

    /**
     * Конструктор
     *
     * @param context Передаём context приложения чтобы функции работали
     */
    public DatabaseMunsellHelper(Context context) {
        // A null cursor factory makes the library use the default cursor; the version constant is
        // what the library compares against the installed copy.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns every row with notation and colorint plus a synthetic _id column that is 0 on every
     * row, which gives consumers that require an _id column one to read. The caller owns the
     * cursor and must close it.
     */
    public Cursor getColorPages() {
        SQLiteDatabase db = getReadableDatabase();
        // "0 _id" is an SQL expression with an alias, not a real column, so the stored _ID values
        // are never returned here.
        String[] sqlSelect = {"0 _id", MunsellEntry.COLUMN_NAME_NOTATION, MunsellEntry.COLUMN_NAME_COLORINT};
        String sqlTables = MunsellEntry.TABLE_NAME;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(sqlTables);
        // With no selection, grouping or ordering, all rows come back in whatever order SQLite
        // scans the table.
        Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
        // On an empty table moveToFirst returns false and the cursor stays before the first row,
        // so callers must still check the position or count.
        c.moveToFirst();
        return c;
    }

    /**
     * Returns all columns of all rows with the cursor before the first row; the caller has to move
     * it and close it.
     */
    public Cursor getAllColorsCursor() {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(MunsellEntry.TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * Matches _ID with LIKE against the given string bound as an argument. SQLite compares the
     * integer id in its text form, and % or _ in the argument act as wildcards, so "1%" would
     * match ids 1, 10 and 12. The caller closes the returned cursor.
     */
    public Cursor getColorById(String id) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(
                MunsellEntry.TABLE_NAME,
                null,
                MunsellEntry._ID + " LIKE ?",
                new String[]{id},
                null,
                null,
                null
        );
    }

    /**
     * Same LIKE lookup on the notation column; LIKE in SQLite ignores ASCII case, so "2.5y 8/2"
     * matches a stored "2.5Y 8/2". The result may hold several rows if the argument contains
     * wildcards.
     */
    public Cursor getColorByNotation(String notation) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(
                MunsellEntry.TABLE_NAME,
                null,
                MunsellEntry.COLUMN_NAME_NOTATION + " LIKE ?",
                new String[]{notation},
                null,
                null,
                null
        );
    }

    /**
     * Looks up one notation and copies the first matching row into a new MunsellColor. When
     * nothing matches, the result is not null but a MunsellColor with an empty notation and colour
     * 0.
     */
    public MunsellColor getColorListByNotation(String notation) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cs = db.query(
                MunsellEntry.TABLE_NAME,
                null,
                MunsellEntry.COLUMN_NAME_NOTATION + " LIKE ?",
                new String[]{notation},
                null,
                null,
                null
        );
        // These defaults are what the caller receives when the count below is zero.
        String dbColorNotation = "";
        int dbColorInt = 0;
        // кол-во найденных записей
        if (cs.getCount() > 0) {
            // Only the first matching row is used; any further matches from a wildcard pattern are
            // ignored.
            cs.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the column,
            // instead of returning -1 and failing later on the read.
            int colNotation = cs.getColumnIndexOrThrow(MunsellEntry.COLUMN_NAME_NOTATION);
            int colColor = cs.getColumnIndexOrThrow(MunsellEntry.COLUMN_NAME_COLORINT);
            dbColorNotation = cs.getString(colNotation);
            dbColorInt = cs.getInt(colColor);
        }
        // The values are already copied into locals, so the cursor can be closed before the object
        // is built.
        cs.close();
        return (new MunsellColor(dbColorNotation, dbColorInt));
    }

    /**
     * Builds a fixed palette by looking up 181 notations one by one, grouped by hue. List
     * positions follow the order of the calls below. Each lookup is a separate query, so a
     * notation missing from the table still adds an entry with an empty notation and colour 0, and
     * the size stays 181.
     */
    public ArrayList<MunsellColor> getAllSoilColors() {
        // инициализация объекта для помещения в него
        // коллекции значений из выборки данных из базы данных
        ArrayList<MunsellColor> container = new ArrayList<>();
        // считываем цвет из БД по нотации
        container.add(getColorListByNotation("2.5Y 8/2"));
        // Within this hue group the entries run by value from 8 down to 3, with chroma rising
        // inside each value.
        container.add(getColorListByNotation("2.5Y 8/4"));
        container.add(getColorListByNotation("2.5Y 8/6"));
        container.add(getColorListByNotation("2.5Y 8/8"));
        container.add(getColorListByNotation("2.5Y 7/2"));
        container.add(getColorListByNotation("2.5Y 7/4"));
        container.add(getColorListByNotation("2.5Y 7/6"));
        container.add(getColorListByNotation("2.5Y 7/8"));
        container.add(getColorListByNotation("2.5Y 6/2"));
        container.add(getColorListByNotation("2.5Y 6/4"));
        container.add(getColorListByNotation("2.5Y 6/6"));
        container.add(getColorListByNotation("2.5Y 6/8"));
        container.add(getColorListByNotation("2.5Y 5/2"));
        container.add(getColorListByNotation("2.5Y 5/4"));
        container.add(getColorListByNotation("2.5Y 5/6"));
        container.add(getColorListByNotation("2.5Y 4/2"));
        container.add(getColorListByNotation("2.5Y 4/4"));
        container.add(getColorListByNotation("2.5Y 4/6"));
        container.add(getColorListByNotation("2.5Y 3/2"));

        // This hue group is ordered by chroma first (/2, /4, /6, /8), with value falling from 8 to
        // 3 inside each chroma, unlike the group above.
        container.add(getColorListByNotation("2.5YR 8/2"));
        container.add(getColorListByNotation("2.5YR 7/2"));
        container.add(getColorListByNotation("2.5YR 6/2"));
        container.add(getColorListByNotation("2.5YR 5/2"));
        container.add(getColorListByNotation("2.5YR 4/2"));
        container.add(getColorListByNotation("2.5YR 3/2"));
        container.add(getColorListByNotation("2.5YR 8/4"));
        container.add(getColorListByNotation("2.5YR 7/4"));
        container.add(getColorListByNotation("2.5YR 6/4"));
        container.add(getColorListByNotation("2.5YR 5/4"));
        container.add(getColorListByNotation("2.5YR 4/4"));
        container.add(getColorListByNotation("2.5YR 3/4"));
        container.add(getColorListByNotation("2.5YR 8/6"));
        container.add(getColorListByNotation("2.5YR 7/6"));
        container.add(getColorListByNotation("2.5YR 6/6"));
        container.add(getColorListByNotation("2.5YR 5/6"));
        container.add(getColorListByNotation("2.5YR 4/6"));
        container.add(getColorListByNotation("2.5YR 3/6"));
        container.add(getColorListByNotation("2.5YR 8/8"));
        container.add(getColorListByNotation("2.5YR 7/8"));
        container.add(getColorListByNotation("2.5YR 6/8"));
        container.add(getColorListByNotation("2.5YR 5/8"));
        container.add(getColorListByNotation("2.5YR 4/8"));
        container.add(getColorListByNotation("2.5YR 3/8"));

        // Ordered like the 2.5Y group, by value and then by chroma.
        container.add(getColorListByNotation("5Y 8/2"));
        container.add(getColorListByNotation("5Y 8/4"));
        container.add(getColorListByNotation("5Y 8/6"));
        container.add(getColorListByNotation("5Y 8/8"));
        container.add(getColorListByNotation("5Y 7/2"));
        container.add(getColorListByNotation("5Y 7/4"));
        container.add(getColorListByNotation("5Y 7/6"));
        container.add(getColorListByNotation("5Y 7/8"));
        container.add(getColorListByNotation("5Y 6/2"));
        container.add(getColorListByNotation("5Y 6/4"));
        container.add(getColorListByNotation("5Y 6/6"));
        container.add(getColorListByNotation("5Y 6/8"));
        container.add(getColorListByNotation("5Y 5/2"));
        container.add(getColorListByNotation("5Y 5/4"));
        container.add(getColorListByNotation("5Y 5/6"));
        container.add(getColorListByNotation("5Y 4/2"));
        container.add(getColorListByNotation("5Y 4/4"));
        container.add(getColorListByNotation("5Y 3/2"));
        container.add(getColorListByNotation("5Y 2/2"));

        // Not every value/chroma pair appears here: value 8 has only /2 and /4, and the group ends
        // with 2/4 before 2/2.
        container.add(getColorListByNotation("5YR 8/2"));
        container.add(getColorListByNotation("5YR 8/4"));
        container.add(getColorListByNotation("5YR 7/2"));
        container.add(getColorListByNotation("5YR 7/4"));
        container.add(getColorListByNotation("5YR 7/6"));
        container.add(getColorListByNotation("5YR 7/8"));
        container.add(getColorListByNotation("5YR 6/2"));
        container.add(getColorListByNotation("5YR 6/4"));
        container.add(getColorListByNotation("5YR 6/6"));
        container.add(getColorListByNotation("5YR 6/8"));
        container.add(getColorListByNotation("5YR 5/2"));
        container.add(getColorListByNotation("5YR 5/4"));
        container.add(getColorListByNotation("5YR 5/6"));
        container.add(getColorListByNotation("5YR 5/8"));
        container.add(getColorListByNotation("5YR 4/2"));
        container.add(getColorListByNotation("5YR 4/4"));
        container.add(getColorListByNotation("5YR 4/6"));
        container.add(getColorListByNotation("5YR 4/8"));
        container.add(getColorListByNotation("5YR 3/2"));
        container.add(getColorListByNotation("5YR 3/4"));
        container.add(getColorListByNotation("5YR 3/6"));
        container.add(getColorListByNotation("5YR 2/4"));
        container.add(getColorListByNotation("5YR 2/2"));

        // This group runs in the opposite direction, with value rising from 2 to 6.
        container.add(getColorListByNotation("7.5R 2/2"));
        container.add(getColorListByNotation("7.5R 3/2"));
        container.add(getColorListByNotation("7.5R 3/4"));
        container.add(getColorListByNotation("7.5R 3/6"));
        container.add(getColorListByNotation("7.5R 4/2"));
        container.add(getColorListByNotation("7.5R 4/4"));
        container.add(getColorListByNotation("7.5R 4/6"));
        container.add(getColorListByNotation("7.5R 4/8"));
        container.add(getColorListByNotation("7.5R 5/2"));
        container.add(getColorListByNotation("7.5R 6/2"));

        // Only chroma /2 is listed for this hue, with value falling from 8 to 2.
        container.add(getColorListByNotation("7.5Y 8/2"));
        container.add(getColorListByNotation("7.5Y 7/2"));
        container.add(getColorListByNotation("7.5Y 6/2"));
        container.add(getColorListByNotation("7.5Y 5/2"));
        container.add(getColorListByNotation("7.5Y 4/2"));
        container.add(getColorListByNotation("7.5Y 3/2"));
        container.add(getColorListByNotation("7.5Y 2/2"));

        // Ordered by value from 8 down to 2, with chroma rising inside each value.
        container.add(getColorListByNotation("7.5YR 8/2"));
        container.add(getColorListByNotation("7.5YR 8/4"));
        container.add(getColorListByNotation("7.5YR 8/6"));
        container.add(getColorListByNotation("7.5YR 8/8"));
        container.add(getColorListByNotation("7.5YR 7/2"));
        container.add(getColorListByNotation("7.5YR 7/4"));
        container.add(getColorListByNotation("7.5YR 7/6"));
        container.add(getColorListByNotation("7.5YR 7/8"));
        container.add(getColorListByNotation("7.5YR 6/2"));
        container.add(getColorListByNotation("7.5YR 6/4"));
        container.add(getColorListByNotation("7.5YR 6/6"));
        container.add(getColorListByNotation("7.5YR 6/8"));
        container.add(getColorListByNotation("7.5YR 5/2"));
        container.add(getColorListByNotation("7.5YR 5/4"));
        container.add(getColorListByNotation("7.5YR 5/6"));
        container.add(getColorListByNotation("7.5YR 5/8"));
        container.add(getColorListByNotation("7.5YR 4/2"));
        container.add(getColorListByNotation("7.5YR 4/4"));
        container.add(getColorListByNotation("7.5YR 4/6"));
        container.add(getColorListByNotation("7.5YR 3/2"));
        container.add(getColorListByNotation("7.5YR 3/4"));
        container.add(getColorListByNotation("7.5YR 2/2"));

        // Ordered by chroma first, like the 2.5YR group; chroma /6 and /8 start at value 7 rather
        // than 8.
        container.add(getColorListByNotation("10R 8/2"));
        container.add(getColorListByNotation("10R 7/2"));
        container.add(getColorListByNotation("10R 6/2"));
        container.add(getColorListByNotation("10R 5/2"));
        container.add(getColorListByNotation("10R 4/2"));
        container.add(getColorListByNotation("10R 3/2"));
        container.add(getColorListByNotation("10R 8/4"));
        container.add(getColorListByNotation("10R 7/4"));
        container.add(getColorListByNotation("10R 6/4"));
        container.add(getColorListByNotation("10R 5/4"));
        container.add(getColorListByNotation("10R 4/4"));
        container.add(getColorListByNotation("10R 3/4"));
        container.add(getColorListByNotation("10R 7/6"));
        container.add(getColorListByNotation("10R 6/6"));
        container.add(getColorListByNotation("10R 5/6"));
        container.add(getColorListByNotation("10R 4/6"));
        container.add(getColorListByNotation("10R 3/6"));
        container.add(getColorListByNotation("10R 7/8"));
        container.add(getColorListByNotation("10R 6/8"));
        container.add(getColorListByNotation("10R 5/8"));
        container.add(getColorListByNotation("10R 4/8"));
        container.add(getColorListByNotation("10R 3/8"));

        // Chroma /2 only, value 8 down to 2, like the 7.5Y group.
        container.add(getColorListByNotation("10Y 8/2"));
        container.add(getColorListByNotation("10Y 7/2"));
        container.add(getColorListByNotation("10Y 6/2"));
        container.add(getColorListByNotation("10Y 5/2"));
        container.add(getColorListByNotation("10Y 4/2"));
        container.add(getColorListByNotation("10Y 3/2"));
        container.add(getColorListByNotation("10Y 2/2"));

        // Same value-then-chroma ordering as the 7.5YR group.
        container.add(getColorListByNotation("10YR 8/2"));
        container.add(getColorListByNotation("10YR 8/4"));
        container.add(getColorListByNotation("10YR 8/6"));
        container.add(getColorListByNotation("10YR 8/8"));
        container.add(getColorListByNotation("10YR 7/2"));
        container.add(getColorListByNotation("10YR 7/4"));
        container.add(getColorListByNotation("10YR 7/6"));
        container.add(getColorListByNotation("10YR 7/8"));
        container.add(getColorListByNotation("10YR 6/2"));
        container.add(getColorListByNotation("10YR 6/4"));
        container.add(getColorListByNotation("10YR 6/6"));
        container.add(getColorListByNotation("10YR 6/8"));
        container.add(getColorListByNotation("10YR 5/2"));
        container.add(getColorListByNotation("10YR 5/4"));
        container.add(getColorListByNotation("10YR 5/6"));
        container.add(getColorListByNotation("10YR 5/8"));
        container.add(getColorListByNotation("10YR 4/2"));
        container.add(getColorListByNotation("10YR 4/4"));
        container.add(getColorListByNotation("10YR 4/6"));
        container.add(getColorListByNotation("10YR 3/2"));
        container.add(getColorListByNotation("10YR 3/4"));
        container.add(getColorListByNotation("10YR 2/2"));

        // Neutral greys with chroma 0 close the list, with value falling from 7 to 2.
        container.add(getColorListByNotation("N 7/0"));
        container.add(getColorListByNotation("N 6/0"));
        container.add(getColorListByNotation("N 5/0"));
        container.add(getColorListByNotation("N 4/0"));
        container.add(getColorListByNotation("N 3/0"));
        container.add(getColorListByNotation("N 2/0"));

        // возвращаем ArrayList с цветами
        return container;

    }

    /**
     * Reads every row into a new list, taking the notation and colour by column position.
     */
    public ArrayList<MunsellColor> getAllColors() {
        // инициализация объекта для помещения в него
        // коллекции значений из выборки данных из базы данных
        ArrayList<MunsellColor> container = new ArrayList<>();

        // A writable handle is requested although the method only reads.
        SQLiteDatabase db = this.getWritableDatabase();
        // The table name is written literally instead of using MunsellEntry.TABLE_NAME, and SELECT
        // * returns the columns in table-definition order.
        Cursor c = db.rawQuery("SELECT * FROM munsell", null);
        // On an empty table moveToFirst is false, the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                MunsellColor colorItem = new MunsellColor();
                // Positions 1 and 2 assume the table's columns are _id, notation, colorint in that
                // order; a different column order would read the wrong fields.
                colorItem.setNotation(c.getString(1));
                colorItem.setColor(c.getInt(2));

                // добавляем сформированный объект в коллекцию
                container.add(colorItem);
            } while (c.moveToNext());
        }
        c.close();
        // This closes the helper's shared database object; a later call to any method here opens
        // it again through getReadableDatabase or getWritableDatabase.
        db.close();
        return container;
    }

}

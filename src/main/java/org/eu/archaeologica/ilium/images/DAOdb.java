/*
 * Reads and writes the IMAGINES table and its links to SU ids in COLLIGATIONES_SU_IMAGINUM. The
 * constructor opens the database named by Globals.dbName and keeps one writable connection until
 * close is called. addImage writes the ten columns that cursorToImage reads back by name into an
 * Image. Each query walks its cursor from first to last and closes it before returning.
 */
package org.eu.archaeologica.ilium.images;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

/**
 * Contains all methods
 * to insert, delete, get images and
 * relations to SU
 */

public class DAOdb {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private final String TAG = this.getClass().getSimpleName();

    public DAOdb(Context context) {

        // Globals.dbName must already hold the chosen database name when this is constructed.
        // DialogAddSURelations, for example, reloads it from preferences before opening its own
        // helper.
        dbHelper = new DatabaseHelper(context, Globals.dbName);
        database = dbHelper.getWritableDatabase();

    }

    /**
     * close
     */
    public void close() {
        // Call when done with this object. After this, no method here can run on the closed
        // database.
        dbHelper.close();
        database.close();
    }

    /**
     * @param image image
     * @return the row ID of the inserted row
     */
    public long addImage(Image image) {

        ContentValues values = new ContentValues();
        values.put("ID", image.getId());
        values.put("DIES", image.getFecha());
        values.put("AUCTOR_SCHEDAE", image.getResponsable());
        values.put("GENUS", image.getTipo());
        values.put("SUBGENUS", image.getSubtipo());
        values.put("DIRECTIO", image.getOrientacion());
        values.put("INSTRUMENTUM", image.getInstrumento());
        values.put("DESCRIPTIO", image.getDescripcion());
        values.put("ACTIO", image.getIntervencion());
        values.put("ITER", image.getPath());





        // SQLiteDatabase.insert returns -1 if the row could not be inserted, for example on a
        // conflicting ID.
        return database.insert("IMAGINES", null, values);
    }

    /**
     * deleteImage
     */
    void deleteImage(Image image) {

        String[] selectionArgs = {image.getId()};
        // Removes every IMAGINES row with this ID. Rows in the link table are left as they are.
        database.delete("IMAGINES", "ID=?", selectionArgs);

    }

    /**
     * @return list of images
     */
    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        Cursor cursorImages = database.query("IMAGINES",
                null, null, null, null, null, "ID ASC");


        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursorImages.moveToFirst();
        while (!cursorImages.isAfterLast()) {
            Image image = cursorToImage(cursorImages);
            images.add(image);
            cursorImages.moveToNext();
        }



        cursorImages.close();
        return images;
    }


    /**
     * @param suId on condition
     * @return ArrayList of image realted to a specific SU Id
     */
    public ArrayList<Image> getImagesRelatedToSU(String suId) {
        ArrayList<Image> imageList = new ArrayList<>();

        // Only the links of this very SU id match.
        Cursor c = database.rawQuery("SELECT * FROM IMAGINES INNER " +
                        "JOIN COLLIGATIONES_SU_IMAGINUM ON COLLIGATIONES_SU_IMAGINUM.ID_IMAGINIS == IMAGINES.ID " +
                        "WHERE COLLIGATIONES_SU_IMAGINUM.ID_US = ?"
                , new String[]{String.valueOf(suId)});


        c.moveToFirst();
        while (!c.isAfterLast()) {
            Image image = cursorToImage(c);
            imageList.add(image);
            c.moveToNext();
        }
        c.close();
        return imageList;
    }


    /**
     * @param idImage
     * @return Image
     */
    public Image getImageFromId(String idImage) {

        // Stays null when no row matches. If several rows share the ID, the loop keeps the last
        // one.
        Image image = null;
        Log.d(TAG, "ilium control: " + "SELECT * FROM IMAGINES WHERE ID = ?");
        Cursor c = database.rawQuery("SELECT * FROM IMAGINES WHERE ID = ?", new String[]{String.valueOf(idImage)});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            image = cursorToImage(c);
            c.moveToNext();
        }

        // Make sure to close the cursor
        c.close();
        return image;
    }

    /**
     * @param cursor
     * @return Image
     */
    private Image cursorToImage(Cursor cursor) {

        // The argument order must match the Image constructor: id, date, author, type, subtype,
        // direction, instrument, description, action and path.
        return new Image(cursor.getString(cursor.getColumnIndex("ID")),
                cursor.getString(cursor.getColumnIndex("DIES")),
                cursor.getString(cursor.getColumnIndex("AUCTOR_SCHEDAE")),
                cursor.getString(cursor.getColumnIndex("GENUS")),
                cursor.getString(cursor.getColumnIndex("SUBGENUS")),
                cursor.getString(cursor.getColumnIndex("DIRECTIO")),
                cursor.getString(cursor.getColumnIndex("INSTRUMENTUM")),
                cursor.getString(cursor.getColumnIndex("DESCRIPTIO")),
                cursor.getString(cursor.getColumnIndex("ACTIO")),
                cursor.getString(cursor.getColumnIndex("ITER"))

        );
    }




}

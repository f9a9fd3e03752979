/*
 * Holds a link from a record to one material: its id, a percentile and a comment, all strings. It
 * travels between Android components as a Parcelable and looks up the Material itself through a
 * fresh DatabaseHelper only when asked. Equality and hashing use the material id alone, so two
 * links to the same material with a different percentile or comment count as duplicates in sets
 * and lists.
 */
package org.eu.archaeologica.ilium.relationships;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.materials.Material;

public class RelacionConMaterial implements Parcelable {

    private final String TAG = this.getClass().getSimpleName();

    private String idMaterial;
    private String percentile;
    private String comentario;
    private DatabaseHelper dbHelper;

    /**
     * Reads the three strings in the order writeToParcel writes them, so adding a field means
     * changing both methods in the same order; dbHelper is not carried through the parcel.
     */
    private RelacionConMaterial(Parcel in){
        this.idMaterial= in.readString();
        this.percentile=in.readString();
        this.comentario=in.readString();
    }

    /**
     * dbHelper stays null here and is built later by each lookup method.
     */
    public RelacionConMaterial(String idMaterial, String percentile, String coment, Context context) {
        this.idMaterial = idMaterial;
        this.percentile = percentile;
        this.comentario = coment;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(idMaterial);
        outParcel.writeString(this.percentile);
        outParcel.writeString(this.comentario);
    }

    public static final Parcelable.Creator<RelacionConMaterial> CREATOR
            = new Parcelable.Creator<RelacionConMaterial>() {
        @Override
        public RelacionConMaterial createFromParcel(Parcel parcel) {
            return new RelacionConMaterial(parcel);
        }

        @Override
        public RelacionConMaterial[] newArray(int size) {
            return new RelacionConMaterial[size];
        }
    };


    public String getIdMaterial() {
        return this.idMaterial;
    }


    /**
     * The material with this id, or null when there is none.
     */
    public Material getMaterial(Context context) {
        Log.e(TAG, "irdcontrol idMaterial from relation material: " + this.idMaterial);
        dbHelper = new DatabaseHelper(context, Globals.dbName);
        return dbHelper.getMaterial(idMaterial);
    }

    /**
     * Returns the material's type, or "error" when anything fails. Because getMaterial yields null
     * for an unknown id, an unknown id lands here as a caught NullPointerException.
     */
    public String getTipoMaterial(Context context) {
        try {
            dbHelper = new DatabaseHelper(context, Globals.dbName);
            return dbHelper.getMaterial(idMaterial).getTipo();
        } catch (Exception e) {
            Log.e(TAG, "irdcontrol. getTipoMaterial, " + e);
            return "error";
        }
    }

    public void setComentario(String coment) {
        this.comentario = coment;
    }

    public String getComentario() {
        return this.comentario;
    }

    public String getPercentile() {
        return this.percentile;
    }

    /**
     * Two relationships between materials are equal if they reference the same material.
     */
    @Override
    public boolean equals(Object obj) {
        // idMaterial must be non-null, since this method and hashCode both dereference it;
        // hashCode uses the same field, so equal links hash alike.
        if (obj instanceof RelacionConMaterial) {
            RelacionConMaterial relation = (RelacionConMaterial) obj;
            return this.idMaterial.equals(relation.idMaterial);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.idMaterial.hashCode();
    }
}

/*
 * Holds a link to one stratigraphic unit by its id, plus a comment, and passes it between Android
 * components as a Parcelable. getSU and getTipoUE read the unit through a new DatabaseHelper on
 * each call. Equality and hashing depend on the id alone, so links with different comments to the
 * same unit are equal.
 */
package org.eu.archaeologica.ilium.relationships;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.su.SU;

public class RelacionConUE implements Parcelable {

    private final String TAG = this.getClass().getSimpleName();

    private String idUE;
    private String comentario;
    private DatabaseHelper dbHelper;

    /**
     * Reads idUE and then the comment, matching the write order in writeToParcel; dbHelper is not
     * part of the parcel.
     */
    private RelacionConUE(Parcel in) {
        this.idUE = in.readString();
        this.comentario = in.readString();
    }

    public RelacionConUE(String idUE, String comment) {
        this.idUE = idUE;
        this.comentario = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(idUE);
        outParcel.writeString(this.comentario);
    }

    public static final Parcelable.Creator<RelacionConUE> CREATOR
            = new Parcelable.Creator<RelacionConUE>() {
        @Override
        public RelacionConUE createFromParcel(Parcel parcel) {
            return new RelacionConUE(parcel);
        }

        @Override
        public RelacionConUE[] newArray(int size) {
            return new RelacionConUE[size];
        }
    };


    public String getIdUE() {
        return this.idUE;
    }


    /**
     * The SU with this id, or null when there is none.
     */
    public SU getSU(Context context) {
        Log.e(TAG, "irdcontrol idUE from relation material: " + this.idUE);
        dbHelper = new DatabaseHelper(context, Globals.dbName);
        return dbHelper.getSU(idUE);
    }

    /**
     * Yields the unit's type, or "error" if the lookup throws; an unknown id gives a null SU, so
     * it reaches the catch through a NullPointerException.
     */
    public String getTipoUE(Context context) {
        try {
            dbHelper = new DatabaseHelper(context, Globals.dbName);
            return dbHelper.getSU(idUE).getTipoUE();
        } catch (Exception e) {
            Log.e(TAG, "irdcontrol. getTipoUE, " + e);
            return "error";
        }
    }

    public void setComentario(String comment) {
        this.comentario = comment;
    }

    public String getComentario() {
        return this.comentario;
    }

    @Override
    public boolean equals(Object obj) {
        // idUE must be non-null, because both this method and hashCode dereference it.
        if (obj instanceof RelacionConUE) {
            RelacionConUE relation = (RelacionConUE) obj;
            return this.idUE.equals(relation.idUE);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.idUE.hashCode();
    }
}

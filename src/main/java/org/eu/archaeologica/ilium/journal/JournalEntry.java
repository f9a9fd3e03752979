/*
 * Holds the six string fields of one journal row: ID, date, title, description, author and type.
 * It is Parcelable so the form can return it in an intent extra. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor that CREATOR calls must read them back in the same
 * order.
 */
package org.eu.archaeologica.ilium.journal;

import android.os.Parcel;
import android.os.Parcelable;

public class JournalEntry implements Parcelable {
    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<JournalEntry> CREATOR = new Creator<JournalEntry>() {
        @Override
        public JournalEntry createFromParcel(Parcel in) {
            return new JournalEntry(in);
        }

        @Override
        public JournalEntry[] newArray(int size) {
            return new JournalEntry[size];
        }
    };
    private String id;
    private String fecha;
    private String titulo;
    private String descripcion;
    private String responsable;
    private String tipo;

    /**
     * CreateEntry passes its values in this order, so swapping parameters would store fields in
     * the wrong places.
     */
    public JournalEntry(String id, String fecha, String titulo, String descripcion, String responsable, String tipo) {
        this.id = id;
        this.fecha = fecha;
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.responsable = responsable;
        this.tipo = tipo;
    }

    /**
     * The read order must match writeToParcel exactly. A new field has to be added at the same
     * position in both methods.
     */
    protected JournalEntry(Parcel in) {
        this.id = in.readString();
        this.fecha = in.readString();
        this.titulo = in.readString();
        this.descripcion = in.readString();
        this.responsable = in.readString();
        this.tipo = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getResponsable() {
        return responsable;
    }

    public String getTipo() {
        return tipo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString gives the null back.
        dest.writeString(this.id);
        dest.writeString(this.fecha);
        dest.writeString(this.titulo);
        dest.writeString(this.descripcion);
        dest.writeString(this.responsable);
        dest.writeString(this.tipo);
    }
}

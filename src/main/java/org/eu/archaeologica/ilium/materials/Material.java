/*
 * Holds one material record as eleven strings and moves it between activities through a Parcel.
 * The main constructor takes the MATERIAE column order, writeToParcel writes the fields in that
 * order, and the Parcel constructor reads them back in that order into the main constructor, so
 * all three must change together. A material rebuilt from a parcel starts unchecked, with a null
 * percentile.
 */
package org.eu.archaeologica.ilium.materials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of MATERIAE. Parcelable so a whole material can travel as an Intent extra back to the
 * calling activity. The checked state and the percentile are only kept for the composition dialog
 * and are not parcelled.
 */
public class Material implements Parcelable {
    /**
     * Android's Parcelable machinery calls CREATOR to rebuild a Material, or to size an array of
     * them, on the receiving side.
     */
    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };
    private String id;
    private String fecha;
    private String responsable;
    private String naturaleza;
    private String tipo;
    private String subtipo;
    private String color;
    private String procedencia;
    private String consistencia;
    private String textura;
    private String descripcion;
    /**
     * Default to false and null for every new material, until the composition dialog sets them.
     */
    private boolean checked;
    private String percentile;

    /**
     * The order of the arguments is the order of the MATERIAE columns.
     */
    public Material(String id, String fecha, String responsable, String naturaleza, String tipo, String subtipo,
                    String color, String procedencia, String consistencia, String textura, String descripcion) {
        this.id = id;
        this.fecha = fecha;
        this.responsable = responsable;
        this.naturaleza = naturaleza;
        this.tipo = tipo;
        this.subtipo = subtipo;
        this.color = color;
        this.procedencia = procedencia;
        this.consistencia = consistencia;
        this.textura = textura;
        this.descripcion = descripcion;
    }

    /**
     * Each readString consumes the next string in the parcel, and Java evaluates arguments left to
     * right, so the values land in the fields in the order writeToParcel wrote them.
     */
    protected Material(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    public String getFecha() {
        return fecha;
    }

    public String getResponsable() {
        return responsable;
    }

    public String getNaturaleza() {
        return naturaleza;
    }

    public String getTipo() {
        return tipo;
    }

    public String getSubtipo() {
        return subtipo;
    }

    public String getColor() {
        return color;
    }

    public String getProcedencia() {
        return procedencia;
    }

    public String getConsistencia() {
        return consistencia;
    }

    public String getTextura() {
        return textura;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPercentile() {
        return percentile;
    }

    /**
     * Kept as the text given, with no conversion to a number.
     */
    public void setPercentile(String percentile) {
        this.percentile = percentile;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are among the parcelled fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor; Parcel writes a
        // null string as null and reads it back as null.
        dest.writeString(this.id);
        dest.writeString(this.fecha);
        dest.writeString(this.responsable);
        dest.writeString(this.naturaleza);
        dest.writeString(this.tipo);
        dest.writeString(this.subtipo);
        dest.writeString(this.color);
        dest.writeString(this.procedencia);
        dest.writeString(this.consistencia);
        dest.writeString(this.textura);
        dest.writeString(this.descripcion);
    }
}

/*
 * A value object holding one image record as ten strings, one per IMAGINES column. DAOdb builds it
 * from rows and writes it back. It is Parcelable, so it can be passed between activities in an
 * Intent. writeToParcel and the Parcel constructor must handle the fields in the same order. Only
 * id, tipo, subtipo and path have public setters; the other fields are fixed by a constructor.
 */
package org.eu.archaeologica.ilium.images;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * This class rappresent a Image
 * as Archeological recod
 *
 *
 */
public class Image implements Parcelable {
    private String id;
    private String fecha;
    private String responsable;
    private String tipo;
    private String subtipo;
    private String orientacion;
    private String instrumento;
    private String descripcion;
    private String intervencion;
    private String path;

    /**
     * The parameter order matches the column order used by DAOdb.cursorToImage.
     */
    public Image(String id, String fecha, String responsable, String tipo, String subtipo, String orientacion, String instrumento, String descripcion, String intervencion, String path) {
        this.setId(id);
        this.setFecha(fecha);
        this.setResponsable(responsable);
        this.setTipo(tipo);
        this.setSubtipo(subtipo);
        this.setOrientacion(orientacion);
        this.setInstrumento(instrumento);
        this.setDescripcion(descripcion);
        this.setIntervencion(intervencion);
        this.setPath(path);
    }

    /**
     * Leaves every field null; toString then yields "null   \nDescription: null".
     */
    public Image() {

    }


    @Override
    public String toString() {
        // For example, id "IMG1" with description "wall" gives "IMG1   \nDescription: wall". This
        // is the same text that ImageAdapter shows for a row.
        return this.getId() + "   \n" + "Description: " + this.getDescripcion();
    }


    public String getId() {
        return id;
    }


    String getFecha() {
        return fecha;
    }


    String getResponsable() {
        return responsable;
    }


    public String getTipo() {
        return tipo;
    }


    public String getSubtipo() {
        return subtipo;
    }


    String getOrientacion() {
        return orientacion;
    }


    String getInstrumento() {
        return instrumento;
    }


    public String getDescripcion() {
        return descripcion;
    }


    String getIntervencion() {
        return intervencion;
    }


    public String getPath() {
        return path;
    }


    public void setId(String id) {
        this.id = id;
    }


    private void setFecha(String fecha) {
        this.fecha = fecha;
    }


    private void setResponsable(String responsable) {
        this.responsable = responsable;
    }


    public void setTipo(String tipo) {
        this.tipo = tipo;
    }


    public void setSubtipo(String subtipo) {
        this.subtipo = subtipo;
    }


    private void setOrientacion(String orientacion) {
        this.orientacion = orientacion;
    }


    private void setInstrumento(String instrumento) {
        this.instrumento = instrumento;
    }


    private void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }


    private void setIntervencion(String intervencion) {
        this.intervencion = intervencion;
    }


    public void setPath(String path) {
        this.path = path;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order. The Parcel constructor must read them back in
        // exactly this order, or values end up in the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.fecha);
        dest.writeString(this.responsable);
        dest.writeString(this.tipo);
        dest.writeString(this.subtipo);
        dest.writeString(this.orientacion);
        dest.writeString(this.instrumento);
        dest.writeString(this.descripcion);
        dest.writeString(this.intervencion);
        dest.writeString(this.path);
    }


    /**
     * Reads in the same order that writeToParcel writes. writeString and readString also carry
     * nulls through.
     */
    protected Image(Parcel in) {
        this.id = in.readString();
        this.fecha = in.readString();
        this.responsable = in.readString();
        this.tipo = in.readString();
        this.subtipo = in.readString();
        this.orientacion = in.readString();
        this.instrumento = in.readString();
        this.descripcion = in.readString();
        this.intervencion = in.readString();
        this.path = in.readString();
    }


    /**
     * Parcelable requires this static CREATOR field to rebuild an Image, or an array of them, from
     * a Parcel.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}

/*
 * Holds one measurement of a find as six strings: the find, type, subtype, position, units and
 * value. The constructor sets them once and getters expose them. Parcelable support lets an
 * instance cross activities: writeToParcel flattens the fields, and CREATOR rebuilds them through
 * the private Parcel constructor. Unlike the material variant, the find string is parcelled last.
 */
package org.eu.archaeologica.ilium.measurements;

import android.os.Parcel;
import android.os.Parcelable;

public class MedidaDeResto implements Parcelable {

    private String tipo;
    private String subtipo;
    private String posicion;
    private String unidades;
    private String valor;
    private String find;

    /**
     * Objeto que almacena una medida de un resto.
     */
    public MedidaDeResto(String find, String tipo, String subtipo,
                         String posicion, String unidades, String valor) {
        this.find= find;
        this.tipo = tipo;
        this.subtipo = subtipo;
        this.posicion = posicion;
        this.unidades = unidades;
        this.valor = valor;

    }

    public String getTipo() {
        return tipo;
    }

    public String getSubtipo() { return subtipo; }

    public String getPosicion() {
        return posicion;
    }

    public String getUnidades() { return unidades; }

    public String getValor() { return valor; }

    public String getFind() { return find; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is tipo, subtipo, posicion, unidades, valor, find, and the Parcel
        // constructor must read in this same order. Null fields still round-trip, because
        // writeString and readString carry null.
        dest.writeString(tipo);
        dest.writeString(subtipo);
        dest.writeString(posicion);
        dest.writeString(unidades);
        dest.writeString(valor);
        dest.writeString(find);

    }
    public static final Creator<MedidaDeResto> CREATOR
            = new Creator<MedidaDeResto>() {
        public MedidaDeResto createFromParcel(Parcel in) {
            return new MedidaDeResto(in);
        }

        public MedidaDeResto[] newArray(int size) {
            return new MedidaDeResto[size];
        }
    };


    /**
     * Mirrors writeToParcel field for field. Reordering one side alone would shift every following
     * value into the wrong field.
     */
    private MedidaDeResto(Parcel in) {
        this.tipo = in.readString();
        this.subtipo = in.readString();
        this.posicion = in.readString();
        this.unidades = in.readString();
        this.valor = in.readString();
        this.find = in.readString();
    }
}

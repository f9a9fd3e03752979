/*
 * Holds one measurement of a ue as six strings: the ue, type, subtype, position, units and value.
 * The constructor sets them once and getters expose them. As a Parcelable, writeToParcel flattens
 * the fields, and CREATOR rebuilds an instance through the private Parcel constructor. The ue
 * string is parcelled last.
 */
package org.eu.archaeologica.ilium.measurements;

import android.os.Parcel;
import android.os.Parcelable;

public class MedidaDeUe implements Parcelable {

    private String tipo;
    private String subtipo;
    private String posicion;
    private String unidades;
    private String valor;
    private String ue;

    /**
     * Objeto que almacena una medida de una ue.
     */
    public MedidaDeUe(String ue, String tipo, String subtipo,
                      String posicion, String unidades, String valor) {
        this.ue = ue;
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

    public String getUe() { return ue; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is tipo, subtipo, posicion, unidades, valor, ue. A Parcel keeps no names, so
        // the Parcel constructor has to read back in exactly this sequence.
        dest.writeString(tipo);
        dest.writeString(subtipo);
        dest.writeString(posicion);
        dest.writeString(unidades);
        dest.writeString(valor);
        dest.writeString(ue);

    }
    /**
     * Android looks up this field by the name CREATOR, and newArray only allocates an empty typed
     * array.
     */
    public static final Creator<MedidaDeUe> CREATOR
            = new Creator<MedidaDeUe>() {
        public MedidaDeUe createFromParcel(Parcel in) {
            return new MedidaDeUe(in);
        }

        public MedidaDeUe[] newArray(int size) {
            return new MedidaDeUe[size];
        }
    };


    /**
     * Reads in the same order writeToParcel writes, so that each string returns to its own field.
     */
    private MedidaDeUe(Parcel in) {
        this.tipo = in.readString();
        this.subtipo = in.readString();
        this.posicion = in.readString();
        this.unidades = in.readString();
        this.valor = in.readString();
        this.ue = in.readString();
    }
}

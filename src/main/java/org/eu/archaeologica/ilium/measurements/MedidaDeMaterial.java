/*
 * Holds one measurement of a material as six strings: material, type, subtype, position, units and
 * value. The constructor sets them once and getters expose them. As a Parcelable, an instance can
 * travel in an Intent or Bundle: writeToParcel flattens the fields, and CREATOR rebuilds an
 * instance through the private Parcel constructor.
 */
package org.eu.archaeologica.ilium.measurements;

import android.os.Parcel;
import android.os.Parcelable;

public class MedidaDeMaterial implements Parcelable{

    private String tipo;
    private String subtipo;
    private String posicion;
    private String unidades;
    private String valor;
    private String material;

    /**
     * Objeto que almacena una medida de un material.
     */
    public MedidaDeMaterial(String material, String tipo, String subtipo,
                            String posicion, String unidades, String valor) {
        this.material = material;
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

    public String getMaterial() { return material; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is material, tipo, subtipo, posicion, unidades, valor. A Parcel stores
        // no field names, so the Parcel constructor must read in exactly this order, or values
        // land in the wrong fields.
        dest.writeString(material);
        dest.writeString(tipo);
        dest.writeString(subtipo);
        dest.writeString(posicion);
        dest.writeString(unidades);
        dest.writeString(valor);

    }
    /**
     * Android finds this field by the name CREATOR when unparcelling, and newArray only allocates
     * an empty typed array.
     */
    public static final Parcelable.Creator<MedidaDeMaterial> CREATOR
            = new Parcelable.Creator<MedidaDeMaterial>() {
        public MedidaDeMaterial createFromParcel(Parcel in) {
            return new MedidaDeMaterial(in);
        }

        public MedidaDeMaterial[] newArray(int size) {
            return new MedidaDeMaterial[size];
        }
    };


    private MedidaDeMaterial(Parcel in) {
        this.material = in.readString();
        this.tipo = in.readString();
        this.subtipo = in.readString();
        this.posicion = in.readString();
        this.unidades = in.readString();
        this.valor = in.readString();
    }
}

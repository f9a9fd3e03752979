/*
 * Holds every recorded field of a stratigraphic unit, mostly as strings plus a boxed volume and an
 * int, set through one of three constructors and read through getters. Four getters are marked for
 * data binding. Parcelable support works as a pair: writeToParcel writes all 33 fields in one
 * fixed order, and the protected Parcel constructor, reached through CREATOR, reads them back in
 * that same order. toString yields the id, and isPositive compares the type with a localized
 * string resource.
 */
package org.eu.archaeologica.ilium.su;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import org.eu.archaeologica.ilium.R;

public class SU extends BaseObservable implements Parcelable {
    /**
     * Only the Parcel constructor assigns this, so an SU built by any public constructor carries 0
     * here. It still travels through the parcel as the last value.
     */
    private int numTipo;
    private String id;
    private String tipoUE;
    private String definicionUE;
    private String subtipoUe;
    private String metodoDeFormacion;
    private String estadoDeConservacion;
    private String criterioDeDistincion;
    private String textura;
    private String color;
    private String consistencia;
    private String tecnica;
    private String planta;
    private String seccion;
    private String orientacion;
    private String buzamiento;
    private String intervencion;
    private String cata;
    private String area;
    private String sector;
    private String epoca;
    private String crono;
    private String tpq;
    private String taq;
    private String critDat;
    /**
     * No public constructor or getter touches this field; it is filled only when an SU is rebuilt
     * from a parcel, and it is written back out in its fixed place after critDat.
     */
    private String datAutomBloq;
    private String indexFiabDat;
    private String observaciones;
    private String interpretacion;
    private String afectacion;
    private String fecha;
    private String responsable;
    /**
     * Boxed so it can be null: the first two constructors leave it unset. That is why the parcel
     * code writes it with writeValue instead of writeFloat.
     */
    private Float volumen;

    // Constructor
    /**
     * Full constructor without the volume.
     */
    public SU(String id, String tipoUE, String subtipoUe, String definicionUE, String metodoDeFormacion,
              String estadoDeConservacion, String criterioDeDistincion, String textura,
              String color, String consistencia, String tecnica, String planta, String seccion,
              String orientacion, String buzamiento, String intervencion, String cata, String area,
              String sector, String epoca, String crono, String tpq, String taq, String critDat,
              String indexFiabDat, String observaciones, String interpretacion, String afectacion,
              String fecha, String responsable) {

        // Parameters arrive with subtipoUe before definicionUE, which is not the order the fields
        // are declared in, so callers must follow the parameter list. volumen, numTipo and
        // datAutomBloq stay at their defaults.
        this.id = id;
        this.tipoUE = tipoUE;
        this.subtipoUe = subtipoUe;
        this.definicionUE = definicionUE;
        this.metodoDeFormacion = metodoDeFormacion;
        this.estadoDeConservacion = estadoDeConservacion;
        this.criterioDeDistincion = criterioDeDistincion;
        this.textura = textura;
        this.color = color;
        this.consistencia = consistencia;
        this.tecnica = tecnica;
        this.planta = planta;
        this.seccion = seccion;
        this.orientacion = orientacion;
        this.buzamiento = buzamiento;
        this.intervencion = intervencion;
        this.cata = cata;
        this.area = area;
        this.sector = sector;
        this.epoca = epoca;
        this.crono = crono;
        this.tpq = tpq;
        this.taq = taq;
        this.critDat = critDat;
        this.indexFiabDat = indexFiabDat;
        this.observaciones = observaciones;
        this.interpretacion = interpretacion;
        this.afectacion = afectacion;
        this.fecha = fecha;
        this.responsable = responsable;

    }
    /**
     * Simplified constructor to use when all we need is access to the id, tipoUE, definicionUE and epoca.
     */

    public SU(String id, String tipoUE, String definicionUE, String epoca) {
        // All other string fields stay null, so their getters return null for an SU built this
        // way. The four fields set here are the same four whose getters are @Bindable.
        this.id = id;
        this.tipoUE = tipoUE;
        this.definicionUE = definicionUE;
        this.epoca = epoca;
    }
    /**
     * Full constructor including the volume value.
     */
    public SU(String id, String tipoUE, String subtipoUe, String definicionUE, String metodoDeFormacion,
              String estadoDeConservacion, String criterioDeDistincion, String textura,
              String color, String consistencia, String tecnica, String planta, String seccion,
              String orientacion, String buzamiento, String intervencion, String cata, String area,
              String sector, String epoca, String crono, String tpq, String taq, String critDat,
              String indexFiabDat, String observaciones, String interpretacion, String afectacion,
              String fecha, String responsable, Float volumen) {

        // Same assignments as the constructor without volume, plus volumen, which may still be
        // passed as null.
        this.id = id;
        this.tipoUE = tipoUE;
        this.subtipoUe = subtipoUe;
        this.definicionUE = definicionUE;
        this.metodoDeFormacion = metodoDeFormacion;
        this.estadoDeConservacion = estadoDeConservacion;
        this.criterioDeDistincion = criterioDeDistincion;
        this.textura = textura;
        this.color = color;
        this.consistencia = consistencia;
        this.tecnica = tecnica;
        this.planta = planta;
        this.seccion = seccion;
        this.orientacion = orientacion;
        this.buzamiento = buzamiento;
        this.intervencion = intervencion;
        this.cata = cata;
        this.area = area;
        this.sector = sector;
        this.epoca = epoca;
        this.crono = crono;
        this.tpq = tpq;
        this.taq = taq;
        this.critDat = critDat;
        this.indexFiabDat = indexFiabDat;
        this.observaciones = observaciones;
        this.interpretacion = interpretacion;
        this.afectacion = afectacion;
        this.fecha = fecha;
        this.responsable = responsable;
        this.volumen = volumen;

    }

    // Getters
    public String getFecha() {
        return fecha;
    }

    public String getResponsable() {
        return responsable;
    }

    public String getCata() {
        return cata;
    }

    public String getArea() {
        return area;
    }

    public String getSector() {
        return sector;
    }

    public String getSubtipoUe() {
        return subtipoUe;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getInterpretacion() {
        return interpretacion;
    }

    public String getIntervencion() {
        return intervencion;
    }

    public String getBuzamiento() {
        return buzamiento;
    }

    @Bindable
    public String getEpoca() {
        return epoca;
    }

    public String getCrono() {
        return crono;
    }

    public String getTextura() {
        return textura;
    }

    public String getColor() {
        return color;
    }

    public String getConsistencia() {
        return consistencia;
    }

    public String getPlanta() {
        return planta;
    }

    public String getSeccion() {
        return seccion;
    }

    public String getOrientacion() {
        return orientacion;
    }

    /**
     * The match is an exact, case-sensitive equals against the string resource for the current
     * locale, so a type saved under another language's wording gives false. tipoUE must be
     * non-null, or this throws NullPointerException, which can happen after the simplified
     * constructor is called with a null type.
     */
    public boolean isPositive(Context context) {
        return getTipoUE().equals(context.getResources().getString(R.string.su_type_positive));
    }

    public String getTpq() {
        return tpq;
    }

    public String getTaq() {
        return taq;
    }

    public String getCritDat() {
        return critDat;
    }

    public String getIndexFiabDat() {
        return indexFiabDat;
    }

    /**
     * Lets an SU placed in a plain ArrayAdapter or spinner display its id as the row text.
     */
    @Override public String toString(){
        return getId();
    }

    @Bindable
    public String getTipoUE() {
        return tipoUE;
    }

    @Bindable
    public String getDefinicionUE() {
        return definicionUE;
    }

    public String getMetodoDeFormacion() {
        return metodoDeFormacion;
    }

    public String getEstadoDeConservacion() {
        return estadoDeConservacion;
    }

    public String getCriterioDeDistincion() {
        return criterioDeDistincion;
    }

    public String getTecnica() {
        return tecnica;
    }

    @Bindable
    public String getId() {
        return id;
    }

    public String getAfectacion() { return afectacion; }

    public Float getVolumen() { return volumen; }

    /**
     * Creator that rebuilds an SU from a Parcel.
     */
    public static final Parcelable.Creator<SU> CREATOR = new Parcelable.Creator<SU>() {
        @Override
        public SU createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which reads fields in the order
            // writeToParcel wrote them.
            return new SU(in);
        }

        @Override
        public SU[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new SU[size];
        }
    };

    /**
     * This function is needed to describe the contents of the parcelable
     */
    @Override
    public int describeContents() {
        // 0 signals that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Writes every field to the parcel, in the same order as they are read by {@link #SU(Parcel)}.
     * @param dest parcel to write to
     * @param flags write flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. Any field added, removed or moved here
        // must be changed at the same position in SU(Parcel), or every later field is read into
        // the wrong slot.
        dest.writeString(id);
        dest.writeString(tipoUE);
        dest.writeString(this.subtipoUe);
        dest.writeString(this.definicionUE);
        dest.writeString(this.metodoDeFormacion);
        dest.writeString(this.estadoDeConservacion);
        dest.writeString(this.criterioDeDistincion);
        dest.writeString(this.textura);
        dest.writeString(this.color);
        dest.writeString(this.consistencia);
        dest.writeString(this.tecnica);
        dest.writeString(this.planta);
        dest.writeString(this.seccion);
        dest.writeString(this.orientacion);
        dest.writeString(this.buzamiento);
        dest.writeString(this.intervencion);
        dest.writeString(this.cata);
        dest.writeString(this.area);
        dest.writeString(this.sector);
        dest.writeString(this.epoca);
        dest.writeString(this.crono);
        dest.writeString(this.tpq);
        dest.writeString(this.taq);
        dest.writeString(this.critDat);
        // datAutomBloq sits between critDat and indexFiabDat here, while the constructors take
        // indexFiabDat right after critDat. The reader follows this write order, not the
        // constructor order.
        dest.writeString(this.datAutomBloq);
        dest.writeString(this.indexFiabDat);
        dest.writeString(this.observaciones);
        dest.writeString(this.interpretacion);
        dest.writeString(this.afectacion);
        dest.writeString(this.fecha);
        dest.writeString(this.responsable);
        // writeValue stores a type tag with the value, so a null volume survives the round trip.
        // writeFloat cannot hold null.
        dest.writeValue(this.volumen);
        // Written last, so it must also be read last, after the volume.
        dest.writeInt(this.numTipo);
    }
    /**
     * Recreates an SU from a parcel written by {@link #writeToParcel(Parcel, int)}.
     * @param in parcel to read from
     */

    protected SU(Parcel in) {
        // Reads each value in exactly the order writeToParcel wrote it. For example, the 25th
        // string read is datAutomBloq because it was the 25th written.
        id = in.readString();
        tipoUE = in.readString();
        this.subtipoUe = in.readString();
        this.definicionUE = in.readString();
        this.metodoDeFormacion = in.readString();
        this.estadoDeConservacion = in.readString();
        this.criterioDeDistincion = in.readString();
        this.textura = in.readString();
        this.color = in.readString();
        this.consistencia = in.readString();
        this.tecnica = in.readString();
        this.planta = in.readString();
        this.seccion = in.readString();
        this.orientacion = in.readString();
        this.buzamiento = in.readString();
        this.intervencion = in.readString();
        this.cata = in.readString();
        this.area = in.readString();
        this.sector = in.readString();
        this.epoca = in.readString();
        this.crono = in.readString();
        this.tpq = in.readString();
        this.taq = in.readString();
        this.critDat = in.readString();
        this.datAutomBloq = in.readString();
        this.indexFiabDat = in.readString();
        this.observaciones = in.readString();
        this.interpretacion = in.readString();
        this.afectacion = in.readString();
        this.fecha = in.readString();
        this.responsable = in.readString();
        // readValue returns the stored Float, or null when a null volume was written. The cast is
        // needed because readValue returns Object.
        this.volumen = (Float) in.readValue(Float.class.getClassLoader());
        // Reads the int written last by writeToParcel, restoring numTipo after all strings and the
        // volume.
        this.numTipo = in.readInt();
    }
}

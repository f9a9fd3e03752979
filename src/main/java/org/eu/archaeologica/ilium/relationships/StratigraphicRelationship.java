/*
 * Represents one relation as a subject unit id, a type string and an object unit id, with public
 * fields and matching getters. It can be sent in a Parcel. reverseType maps a type to its
 * counterpart seen from the other unit. compareTo orders relations by object id alone, which is
 * what lets a TreeSet drop relations that point at the same unit.
 */
package org.eu.archaeologica.ilium.relationships;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.eu.archaeologica.ilium.R;

public class StratigraphicRelationship implements Parcelable, Comparable<StratigraphicRelationship> {

    public String subject;
    /**
     * Holds either a relation name from the string resources or one of the markers "1" and "2"
     * that DirectStratigraphicRelationships writes.
     */
    public String type;
    public String object;

    public StratigraphicRelationship(String subject, String type, String object) {
        this.subject = subject;
        this.type = type;
        this.object = object;
    }

    /**
     * Field order must match writeToParcel: subject, type, object.
     */
    private StratigraphicRelationship(Parcel in) {
        this.subject = in.readString();
        this.type = in.readString();
        this.object = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(subject);
        outParcel.writeString(type);
        outParcel.writeString(object);
    }

    public static final Parcelable.Creator<StratigraphicRelationship> CREATOR
            = new Parcelable.Creator<StratigraphicRelationship>() {
        @Override
        public StratigraphicRelationship createFromParcel(Parcel parcel) {
            return new StratigraphicRelationship(parcel);
        }

        @Override
        public StratigraphicRelationship[] newArray(int size) {
            return new StratigraphicRelationship[size];
        }
    };

    /**
     * Getters
     */
    public String getObject() {
        return this.object;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Compares against the current resource strings. Same as maps to itself, and abuts, is above,
     * cut and fills swap with butted by, is below, cut by and filled by in both directions. Any
     * other type, including the "1" and "2" markers, gives null, and type must be non-null.
     */
    public static String reverseType(Context context,String type){
        if (type.equals(context.getResources().getString(R.string.su_relations_same_as))){
            return context.getResources().getString(R.string.su_relations_same_as);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_abuts))){
            return context.getResources().getString(R.string.su_relations_butted_by);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_butted_by))){
            return context.getResources().getString(R.string.su_relations_abuts);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_is_above))){
            return context.getResources().getString(R.string.su_relations_is_below);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_is_below))){
            return context.getResources().getString(R.string.su_relations_is_above);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_cut))){
            return context.getResources().getString(R.string.su_relations_cut_by);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_cut_by))){
            return context.getResources().getString(R.string.su_relations_cut);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_fills))){
            return context.getResources().getString(R.string.su_relations_filled_by);
        }else if (type.equals(context.getResources().getString(R.string.su_relations_filled_by))){
            return context.getResources().getString(R.string.su_relations_fills);
        }else{return null;}
    }

    /**
     * This function is used to compare and remove duplicates.
     */
    @Override
    public int compareTo(StratigraphicRelationship o) {
        // Equal object ids give 0 even when subject or type differ, so a TreeSet keeps only the
        // first such relation. This object must be non-null, while a null object in o sorts o
        // after this.
        if (this.getObject().equals(o.getObject())) {
            return 0;
        }else if (o.getObject() == null){
            return -1;
        }else{
            return this.getObject().compareTo(o.getObject());
        }
    }
}

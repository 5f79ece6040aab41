/*
 * Holds an eraser's stroke thickness and passes it through an Android Parcel, and equality,
 * hashing and the parcel form all rest on thickness alone.
 */
package com.norletor.bindings.whiteboard.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class EraserProperties implements Parcelable {
    private float _thickness = 30.0f;
    private int _eraserType = 0;

    public EraserProperties () {}

    /**
     * Reads exactly the one float that writeToParcel writes, so the two must keep the same order
     * if fields are added.
     */
    protected EraserProperties (Parcel in) {
        _thickness = in.readFloat();
    }

    @Override
    public String toString () {
        return String.format("EraserProperties{thickness=%f", _thickness);
    }

    @Override
    public int hashCode () {
        int result = 7;
        result = 31 * result + Float.valueOf(_thickness).hashCode();
        return result;
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EraserProperties that = (EraserProperties) o;

        // Compares with ==, so a NaN thickness never equals another instance's NaN, though the
        // this == o check above still returns true for the same object.
        return _thickness == that._thickness;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeFloat (_thickness);
    }

    public static final Parcelable.Creator<EraserProperties> CREATOR = new Parcelable.Creator<EraserProperties>() {
        @Override
        public EraserProperties createFromParcel (Parcel in) {
            return new EraserProperties(in);
        }

        @Override
        public EraserProperties[] newArray (int size) {
            return new EraserProperties[size];
        }
    };
}

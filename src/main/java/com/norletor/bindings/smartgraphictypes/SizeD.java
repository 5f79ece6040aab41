package com.norletor.bindings.smartgraphictypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A SizeD object has a width and a height. The width and height are stored as double quantities.
 */
public class SizeD implements Parcelable {
    public double width;
    public double height;

    /**
     * Creates a SizeD object with a width and height of 0.0.
     */
    public SizeD () {
        this (0.0, 0.0);
    }

    /**
     * Creates a SizeD object with the specified width and height.
     */
    public SizeD (double width, double height) {
        set (width, height);
    }

    /**
     * Sets the width and height of the size to the given values.
     * @param w the new width
     * @param h the new height
     */
    public void set (double w, double h) {
        width = w;
        height = h;
    }

    @Override
    public String toString () {
        // Uses the default locale, so the decimal separator changes with the device settings.
        return String.format(Locale.getDefault(), "SizeD(%f, %f)", width, height);
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SizeD s = (SizeD) o;

        // With ==, -0.0 equals +0.0, and NaN never equals anything, so a size containing NaN is
        // not equal even to itself.
        return width == s.width && height == s.height;
    }

    @Override
    public int hashCode () {
        // Zero is mapped to 0L so that +0.0 and -0.0 hash alike. This keeps hashCode consistent
        // with equals.
        long result = (width != +0.0d ? Double.doubleToLongBits(width) : 0L);
        result = 31 * result + (height != +0.0d ? Double.doubleToLongBits(height) : 0L);
        return (int) (result ^ (result >>> 32));
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel out, int flags) {
        // Width is written before height. readFromParcel must read in the same order.
        out.writeDouble (width);
        out.writeDouble (height);
    }

    public void readFromParcel (Parcel in) {
        width = in.readDouble ();
        height = in.readDouble ();
    }

    public static final Parcelable.Creator<SizeD> CREATOR = new Parcelable.Creator<SizeD> () {
        public SizeD createFromParcel (Parcel in) {
            SizeD size = new SizeD();
            size.readFromParcel (in);
            return size;
        }

        public SizeD[] newArray (int size) {
            return new SizeD[size];
        }
    };
}

/*
 * Pairs a ToolType with a number so that a tool can be a map key and can cross process boundaries
 * in a Parcel. equals and hashCode use only the type and the number. writeToParcel and CREATOR
 * must keep the same field order: first the type code, then the number.
 */
package com.norletor.boardtoolid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identifies one tool: its type and its number among the tools of that type. Equal ids are the
 * same map key.
 */
public class ToolID implements Parcelable {
    private final ToolType toolType;
    private final int id;

    public ToolID (ToolType toolType, int id) {
        this.toolType = toolType;
        this.id = id;
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ToolID that = (ToolID) o;

        return toolType == that.toolType && id == that.id;
    }

    @Override
    public int hashCode () {
        // Ids of one type that differ only in number, such as 1 and 2, get hashes that differ by
        // 1. The multiplier keeps the type's share apart from the number's.
        return 31 * toolType.hashCode() + id;
    }

    @Override
    public String toString () {
        return "ToolID{" + toolType + ", " + id + "}";
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel out, int flags) {
        out.writeInt (toolType.getValue());
        out.writeInt (id);
    }

    public static final Parcelable.Creator<ToolID> CREATOR = new Parcelable.Creator<ToolID> () {
        public ToolID createFromParcel (Parcel in) {
            // Java evaluates arguments left to right, so the type code is read before the number,
            // which matches writeToParcel. A type code with no constant comes back as
            // ToolType.Unknown.
            return new ToolID(ToolType.parseInt(in.readInt()), in.readInt());
        }

        public ToolID[] newArray (int size) {
            return new ToolID[size];
        }
    };
}

/*
 * Extends pen properties with a duration stored after the pen's fields in the parcel, and by
 * default the pen is black and 6.0 thick, with a duration of 4000.
 */
package com.norletor.bindings.whiteboard.tools;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class MagicPenProperties extends PenProperties {
    public long _duration;

    public MagicPenProperties () {
        this (0, Color.BLACK, 6.0f, 4000L);
    }

    public MagicPenProperties (int penBehaviour, int color, float thickness, long duration) {
        // Pen type is always passed as 0, so only the behaviour, colour and thickness come from
        // the caller.
        super(0, penBehaviour, color, thickness);
        _duration = duration;
    }

    /**
     * The pen's fields come first, as PenProperties writes them, then the duration.
     */
    protected MagicPenProperties (Parcel in) {
        super(in);
        // Because the duration follows, the base constructor always finds data remaining and reads
        // the behaviour int rather than defaulting it to 0.
        _duration = in.readLong ();
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        super.writeToParcel (dest, flags);
        dest.writeLong (_duration);
    }

    public static final Parcelable.Creator<MagicPenProperties> CREATOR = new Parcelable.Creator<MagicPenProperties>() {
        @Override
        public MagicPenProperties createFromParcel (Parcel in) {
            return new MagicPenProperties(in);
        }

        @Override
        public MagicPenProperties[] newArray (int size) {
            return new MagicPenProperties[size];
        }
    };
}

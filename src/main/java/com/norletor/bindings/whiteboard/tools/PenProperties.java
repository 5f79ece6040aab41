/*
 * Describes a pen stroke's type, behaviour, colour, thickness and highlighter kind, and carries
 * them through an Android Parcel. Each constructor also fills a float copy of the colour used when
 * drawing. When a highlighter is set, the parcel constructor takes that copy from the
 * highlighter's colour at half opacity. writeToParcel and the parcel constructor must keep the
 * same field order, and subclasses append their own fields after these.
 */
package com.norletor.bindings.whiteboard.tools;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;

public class PenProperties implements Parcelable {
    public static float DEFAULT_HIGHLIGHTER_WIDTH = 30.0f;
    /**
     * Alpha on the 0 to 255 scale, so 128 becomes about 0.502 once divided by 255.
     */
    public static int DEFAULT_HIGHLIGHTER_OPACITY = 128;
    private int _penType;
    private int _penBehaviour;
    private int _color = Color.BLACK;
    private float _thickness = 6.0f;
    /**
     * Only the parcel constructor sets this, and the other constructors leave it None.
     */
    HighlighterType _highlighterType = HighlighterType.None;

    // stored for speed when rendering, reconstructed from color int
    private ColorF _cf;

    public PenProperties () {
        this._penType = 0;
        this._penBehaviour = 0;
        this._cf = ColorConversion.parseColorToFloats (_color);
    }

    public PenProperties (int penType, int penBehaviour, int color, float thickness) {
        this._penType = penType;
        // Type and behaviour outside 0 to 1 fall back to 0, so penType 2 and behaviour -1 both
        // store 0.
        if (_penType < 0 || penType > 1) {
            this._penType = 0;
        }
        this._penBehaviour = penBehaviour;
        if (_penBehaviour < 0 || _penBehaviour > 1) {
            this._penBehaviour = 0;
        }
        this._color = color;
        this._thickness = thickness;
        this._cf = ColorConversion.parseColorToFloats(color);
    }

    protected PenProperties (Parcel in) {
        _penType = in.readInt ();
        _color = in.readInt ();
        _thickness = in.readFloat ();
        _highlighterType = HighlighterType.parseInt (in.readInt ());
        // With a highlighter set, the colour int is kept but the draw colour comes from the
        // highlighter, so Yellow gives red 1, green 1, blue 0 and alpha 128/255.
        if (_highlighterType == HighlighterType.None) {
            _cf = ColorConversion.parseColorToFloats (_color);
        }
        else {
            _cf = ColorConversion.parseColorToFloats (_highlighterType.getOpaqueColor (), DEFAULT_HIGHLIGHTER_OPACITY);
        }
        // A parcel holding only the first four values still reads, and behaviour is left at 0.
        if (in.dataAvail() > 0) {
            _penBehaviour = in.readInt ();
        } else {
            _penBehaviour = 0;
        }
    }

    public PenProperties (int penType, int color, float thickness) {
        this (penType, 0, color, thickness);
    }

    @Override
    public String toString () {
        return String.format("PenProperties{penType=%d, penBehaviour=%d, color=|%#x|, thickness=%f, highlighterType=%s", _penType, _penBehaviour, _color, _thickness, _highlighterType.toString());
    }

    @Override
    public int hashCode () {
        int result = 7;
        result = 31 * result + this._penType;
        result = 31 * result + this._penBehaviour;
        result = 31 * result + this._color;
        result = 31 * result + Float.valueOf(this._thickness).hashCode();
        result = 31 * result + this._highlighterType.hashCode();
        return result;
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) return true;
        // The exact-class check means a subclass instance never equals a plain PenProperties with
        // the same fields, and the float colour copy is not compared.
        if (o == null || getClass() != o.getClass()) return false;

        PenProperties that = (PenProperties) o;

        if (_penType != that._penType) return false;
        if (_penBehaviour != that._penBehaviour) return false;
        if (_color != that._color) return false;
        if (_thickness != that._thickness) return false;
        return _highlighterType == that._highlighterType;

    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt (this._penType);
        dest.writeInt (this._color);
        dest.writeFloat (this._thickness);
        dest.writeInt (this._highlighterType.getValue());
        // Behaviour goes last so the parcel constructor can tell from the remaining data whether
        // it is present.
        dest.writeInt (this._penBehaviour);
    }

    public static final Parcelable.Creator<PenProperties> CREATOR = new Parcelable.Creator<PenProperties>() {
        @Override
        public PenProperties createFromParcel (Parcel in) {
            return new PenProperties(in);
        }

        @Override
        public PenProperties[] newArray (int size) {
            return new PenProperties[size];
        }
    };
}

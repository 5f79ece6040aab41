/*
 * Maps the stored highlighter number to a colour choice and back: getValue gives the number that
 * is written out, parseInt turns it back into a constant, and each constant also carries a fully
 * opaque colour int.
 */
package com.norletor.bindings.cwbdocument;

import android.graphics.Color;

public enum HighlighterType {
    None (0, Color.BLACK),
    Green (1, Color.parseColor("#00ff00")),
    Yellow (2, Color.parseColor("#ffff00")),
    Pink (3, Color.parseColor("#ff00ff")),
    Cyan (4, Color.parseColor("#00ffff")),
    Blue (5, Color.parseColor("#0000ff")),
    Red (6, Color.parseColor("#ff0000"));

    final int value;
    final int opaqueColor;

    HighlighterType (int value, int color) {
        this.value = value;
        this.opaqueColor = color;
    }

    public int getValue () {
        return value;
    }

    /**
     * Any number outside 1 to 6 gives None and never throws, for example 0, -1 or 7.
     */
    public static HighlighterType parseInt (int value) {
        switch (value) {
            case 1:
                return Green;
            case 2:
                return Yellow;
            case 3:
                return Pink;
            case 4:
                return Cyan;
            case 5:
                return Blue;
            case 6:
                return Red;
            default:
                return None;
        }
    }

    public int getOpaqueColor () {
        return opaqueColor;
    }
}

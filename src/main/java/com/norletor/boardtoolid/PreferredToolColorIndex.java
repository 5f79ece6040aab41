/*
 * Maps a pen tray slot's integer colour code to a named constant and back, with Unknown as the
 * only fallback.
 */
package com.norletor.boardtoolid;

/**
 * The colour a pen asks for, by its index in the board's pen tray.
 */
public enum PreferredToolColorIndex {
    Unknown (0),
    Black (1),
    Red (2),
    Green (3),
    Blue (4);

    final int value;

    PreferredToolColorIndex (int value) {
        this.value = value;
    }

    /** Any code without a constant gives Unknown. */
    public static PreferredToolColorIndex parseInt (int value) {
        // This is a linear search over the five constants. Codes are unique, so the first match is
        // the only one.
        for (PreferredToolColorIndex index : values()) {
            if (index.value == value) {
                return index;
            }
        }
        return Unknown;
    }
}

/*
 * Pen properties with a pattern kind that starts as Crayon, on a black pen of type 0 that is 30.0
 * thick.
 */
package com.norletor.bindings.whiteboard.tools;

import android.graphics.Color;

import com.norletor.bindings.cwbdocument.PatternPenType;

public class PatternPenPropertiesBase extends PenProperties {
    PatternPenType _pattern_type = PatternPenType.Crayon;

    public PatternPenPropertiesBase () {
        super (0, Color.BLACK, 30.0f);
    }
}

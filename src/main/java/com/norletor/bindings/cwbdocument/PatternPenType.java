/*
 * Names four pattern pen kinds, each holding a fixed integer code.
 */
package com.norletor.bindings.cwbdocument;

public enum PatternPenType {
    Crayon (0),
    Paintbrush (1),
    RadialGradient (2),
    Custom (3);

    int v;

    PatternPenType (int v) {
        this.v = v;
    }
}

/*
 * Holds red, green, blue and alpha as separate public floats.
 */
package com.norletor.bindings.smartgraphictypes;

public class ColorF {
    public float red;
    public float green;
    public float blue;
    public float alpha;
}

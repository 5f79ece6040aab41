/*
 * A PointF subtype that adds no fields or methods of its own.
 */
package com.norletor.bindings.smartgraphictypes;

import android.graphics.PointF;

public class SGTPointF extends PointF {}

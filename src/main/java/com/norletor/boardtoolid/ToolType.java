/*
 * Gives MotionEvent tool type codes enum names so that code can compare tools by constant, and
 * turns a raw code back into a constant.
 */
package com.norletor.boardtoolid;

import android.view.MotionEvent;

/**
 * The kind of tool touching the board. Codes follow MotionEvent's TOOL_TYPE_* values.
 */
public enum ToolType {
    Unknown (MotionEvent.TOOL_TYPE_UNKNOWN),
    Finger (MotionEvent.TOOL_TYPE_FINGER),
    Stylus (MotionEvent.TOOL_TYPE_STYLUS),
    Mouse (MotionEvent.TOOL_TYPE_MOUSE),
    Eraser (MotionEvent.TOOL_TYPE_ERASER),
    Palm (MotionEvent.TOOL_TYPE_PALM);

    final int value;

    ToolType (int value) {
        this.value = value;
    }

    /**
     * The raw MotionEvent code, which ToolID writes into a Parcel.
     */
    public int getValue () {
        return value;
    }

    /** Any code without a constant gives Unknown. */
    public static ToolType parseInt (int value) {
        // A linear search. A code with no matching constant falls through to Unknown, and ToolID's
        // CREATOR relies on that.
        for (ToolType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }
}

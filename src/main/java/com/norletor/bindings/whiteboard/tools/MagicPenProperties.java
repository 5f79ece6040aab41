package com.norletor.bindings.whiteboard.tools;

import android.graphics.Color;

public class MagicPenProperties extends PenProperties {
    /**
     * The default is 4000. The unit is not stated here.
     */
    public long _duration;

    public MagicPenProperties () {
        this (0, Color.BLACK, 6.0f, 4000L);
    }

    public MagicPenProperties (int penBehaviour, int color, float thickness, long duration) {
        // The pen type is always 0 for this class.
        super(0, penBehaviour, color, thickness);
        _duration = duration;
    }
}

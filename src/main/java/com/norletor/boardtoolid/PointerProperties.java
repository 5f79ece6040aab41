/*
 * Looks up several optional fields on the platform's MotionEvent.PointerProperties once, when the
 * class loads, and keeps each found field in a shared static. Each instance wraps one platform
 * object and reads the tool type and the preferred colour index from it through those fields. It
 * returns Unknown whenever a field is absent or the read fails.
 */
package com.norletor.boardtoolid;

import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * Wraps MotionEvent.PointerProperties and reads extended tool fields from it by reflection, where the platform has them.
 */
public class PointerProperties {
    static Field extendedToolTypeField;
    static Field preferredToolColorIndexField;
    static Field toolVendorIdField;
    static Field toolProductIdField;
    static Field toolBlobField;

    static {
        // Each lookup has its own try, so a missing field leaves only that static null and the
        // rest are still found.
        try {
            extendedToolTypeField = MotionEvent.PointerProperties.class.getDeclaredField("extendedToolType");
            extendedToolTypeField.setAccessible(true);
        } catch (NoSuchFieldException e) {}
        try {
            preferredToolColorIndexField = MotionEvent.PointerProperties.class.getDeclaredField("preferredToolColorIndex");
            preferredToolColorIndexField.setAccessible(true);
        } catch (NoSuchFieldException e) {}
        try {
            toolVendorIdField = MotionEvent.PointerProperties.class.getDeclaredField("toolVendorId");
            toolVendorIdField.setAccessible(true);
        } catch (NoSuchFieldException e) {}
        try {
            toolProductIdField = MotionEvent.PointerProperties.class.getDeclaredField("toolProductId");
            toolProductIdField.setAccessible(true);
        } catch (NoSuchFieldException e) {}
        try {
            toolBlobField = MotionEvent.PointerProperties.class.getDeclaredField("toolBlob");
            // The blob field is kept only if it is a byte array, and any other type clears it to
            // null.
            if (toolBlobField.getType() == byte[].class) {
                toolBlobField.setAccessible(true);
            } else {
                toolBlobField = null;
            }
        } catch (NoSuchFieldException e) {}
    }

    MotionEvent.PointerProperties motionEventPointerProperties;

    /**
     * Decoded smart specific tool ID Data.
     */
    ToolSense toolSense;

    public PointerProperties(MotionEvent.PointerProperties motionEventPointerProperties) {
        this.motionEventPointerProperties = motionEventPointerProperties;
        // Starts empty for each wrapper, and nothing in this class fills it.
        toolSense = new ToolSense();
    }

    public ToolType getExtendedToolType() {
        if (extendedToolTypeField == null) {
            return ToolType.Unknown;
        }

        try {
            // getInt throws if the field cannot be read as an int, and the catch below turns that
            // into Unknown.
            return ToolType.parseInt(extendedToolTypeField.getInt(motionEventPointerProperties));
        } catch (Exception e) {
        }

        return ToolType.Unknown;
    }

    public PreferredToolColorIndex getPreferredToolColorIndex() {
        if (preferredToolColorIndexField == null) {
            return PreferredToolColorIndex.Unknown;
        }

        try {
            return PreferredToolColorIndex.parseInt(preferredToolColorIndexField.getInt(motionEventPointerProperties));
        } catch (Exception e) {
        }
        return PreferredToolColorIndex.Unknown;
    }

}

/*
 * Base type for settings fields. It holds only the Type enum, whose constant name is sent in a
 * field's type column.
 */
package com.norletor.settingsprovider;

/**
 * A field of a settings section, as the Settings app shows it.
 */
public class FieldInfo {
    /** How the Settings app edits the value; Action fields have no value and run an action. */
    public enum Type {
        Boolean,
        String,
        Number,
        Choice,
        Action
    }
}

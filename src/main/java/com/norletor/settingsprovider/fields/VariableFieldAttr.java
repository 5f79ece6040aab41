/*
 * notifyFieldChanged appends the constant's name, exactly as it is, to the field URI.
 */
package com.norletor.settingsprovider.fields;

/**
 * The part of a field that changed, the last segment of the notified URI
 * content://authority/settings/fields/id/attr.
 */
public enum VariableFieldAttr {
    Value,
    Flags,
    Summary
}

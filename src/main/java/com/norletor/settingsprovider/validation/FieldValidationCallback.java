/*
 * FieldInfoResource.validate calls it with the field's own id and the value about to be written.
 */
package com.norletor.settingsprovider.validation;

/**
 * Checks a value before it is written to a field.
 */
public interface FieldValidationCallback {
    ValidationResponse validateField(String id, Object value);
}

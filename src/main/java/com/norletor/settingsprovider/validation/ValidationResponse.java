/*
 * Holds one validate answer's response type and writes it into a Bundle, which subclasses extend
 * with their own texts.
 */
package com.norletor.settingsprovider.validation;

import android.os.Bundle;

import com.norletor.settingsprovider.contracts.ValidationContract;

public class ValidationResponse {
    private final ValidationContract.ResponseType mType;

    public ValidationResponse(ValidationContract.ResponseType type) {
        mType = type;
    }

    public ValidationContract.ResponseType getType() {
        return mType;
    }

    /** The answer of the validate call. Subclasses add their texts. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Stores the enum constant's name, not its ordinal.
        bundle.putString(ValidationContract.KEY_RESPONSE_TYPE, mType.name());
        return bundle;
    }
}

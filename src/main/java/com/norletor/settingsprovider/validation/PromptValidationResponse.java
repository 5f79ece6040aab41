/*
 * Builds the Prompt answer to a validate call from string resources, resolving them once in the
 * constructor. Title and message are always resolved, while the two button texts are optional.
 */
package com.norletor.settingsprovider.validation;

import android.content.Context;
import android.os.Bundle;

import com.norletor.settingsprovider.contracts.ValidationContract;

/**
 * Asks the user to confirm the change. Button texts left at 0 are the Settings app's own.
 */
public class PromptValidationResponse extends ValidationResponse {
    private final String mTitle;
    private final String mMessage;
    private final String mPositive;
    private final String mNegative;

    public PromptValidationResponse(Context context, int title, int message) {
        // This form passes 0 for both buttons, so the bundle carries null for them.
        this(context, title, message, 0, 0);
    }

    public PromptValidationResponse(Context context, int title, int message, int positive,
            int negative) {
        super(ValidationContract.ResponseType.Prompt);
        mTitle = context.getString(title);
        mMessage = context.getString(message);
        // A resource of 0 becomes null instead of being looked up, because 0 is never a valid
        // resource id.
        mPositive = positive != 0 ? context.getString(positive) : null;
        mNegative = negative != 0 ? context.getString(negative) : null;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString(ValidationContract.KEY_TITLE, mTitle);
        bundle.putString(ValidationContract.KEY_MESSAGE, mMessage);
        // Null button texts are still put under their keys, so both keys are present with null
        // values.
        bundle.putString(ValidationContract.KEY_POSITIVE, mPositive);
        bundle.putString(ValidationContract.KEY_NEGATIVE, mNegative);
        return bundle;
    }
}

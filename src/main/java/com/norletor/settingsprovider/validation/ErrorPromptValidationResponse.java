/*
 * Builds the ErrorPrompt answer to a validate call by adding the title, message and single button
 * text to the bundle from ValidationResponse. The texts are taken as given strings, and no
 * positive key is written, so the only button the answer offers is the one under the negative key.
 */
package com.norletor.settingsprovider.validation;

import android.os.Bundle;

import com.norletor.settingsprovider.contracts.ValidationContract;

/**
 * Refuses the value and tells the user why, with one button to close the message.
 */
public class ErrorPromptValidationResponse extends ValidationResponse {
    private final String mTitle;
    private final String mMessage;
    private final String mButton;

    public ErrorPromptValidationResponse(String title, String message, String button) {
        super(ValidationContract.ResponseType.ErrorPrompt);
        mTitle = title;
        mMessage = message;
        mButton = button;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString(ValidationContract.KEY_TITLE, mTitle);
        bundle.putString(ValidationContract.KEY_MESSAGE, mMessage);
        bundle.putString(ValidationContract.KEY_NEGATIVE, mButton);
        return bundle;
    }
}

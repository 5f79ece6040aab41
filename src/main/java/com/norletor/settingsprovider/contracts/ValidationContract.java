/*
 * Shared keys and response kinds for the validate call. The ValidationResponse subclasses fill the
 * keys, and the provider's update refuses a write only on ErrorPrompt.
 */
package com.norletor.settingsprovider.contracts;

/**
 * Keys of the Bundle that answers the validate call.
 */
public final class ValidationContract {
    public static final String KEY_RESPONSE_TYPE = "response_type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_POSITIVE = "positive";
    /**
     * ErrorPromptValidationResponse puts its only button text under this key.
     */
    public static final String KEY_NEGATIVE = "negative";

    /**
     * Allowed: the value may be written. Prompt: the Settings app asks the user first, then writes.
     * ErrorPrompt: the value is refused and the Settings app shows the error.
     */
    public enum ResponseType {
        Allowed,
        Prompt,
        ErrorPrompt
    }

    private ValidationContract() {
    }
}

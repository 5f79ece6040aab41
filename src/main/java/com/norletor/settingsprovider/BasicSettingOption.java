/*
 * A fixed id and label pair that serves as one option of a Choice field. The resource constructor
 * resolves the label once, when the option is built.
 */
package com.norletor.settingsprovider;

import android.content.Context;

public class BasicSettingOption implements SettingsExtendedOption {
    private final String mId;
    private final String mLabel;

    public BasicSettingOption(Context context, String id, int label) {
        this(id, context.getString(label));
    }

    public BasicSettingOption(String id, String label) {
        mId = id;
        mLabel = label;
    }

    @Override
    public String getID() {
        return mId;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }
}

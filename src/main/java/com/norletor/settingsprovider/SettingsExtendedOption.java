/*
 * BasicSettingOption implements it, and the provider turns each option into an id and label row.
 */
package com.norletor.settingsprovider;

/**
 * One choice of a Choice field: the id that is written and the label that is shown.
 */
public interface SettingsExtendedOption {
    String getID();

    String getLabel();
}

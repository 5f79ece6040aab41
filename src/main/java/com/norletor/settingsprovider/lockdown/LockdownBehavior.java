/*
 * The names are sent as text in the lockdown columns. Providers and fields both default to
 * Accessible.
 */
package com.norletor.settingsprovider.lockdown;

/**
 * How the Settings app shows a section or field to users other than the default user. OwnerValue
 * fields are shown with the default user's value.
 */
public enum LockdownBehavior {
    Invisible,
    Disabled,
    Accessible,
    OwnerValue
}

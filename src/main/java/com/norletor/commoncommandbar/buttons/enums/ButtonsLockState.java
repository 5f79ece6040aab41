/*
 * The lock modes for the command bar's buttons. NONE leaves every button usable.
 */
package com.norletor.commoncommandbar.buttons.enums;

/** A lock hides or disables every button except Back. */
public enum ButtonsLockState {
    BUTTONS_LOCK_NONE,
    BUTTONS_LOCK_HIDDEN,
    BUTTONS_LOCK_DISABLED
}

/*
 * The states a command bar button can be in or report.
 */
package com.norletor.commoncommandbar.buttons.enums;

public enum ButtonState {
    PRESSED,
    RELEASED,
    SELECTED
}

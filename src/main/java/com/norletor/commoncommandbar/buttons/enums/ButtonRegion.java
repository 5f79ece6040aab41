/*
 * The three areas of the bar, from left to right, that a button can belong to.
 */
package com.norletor.commoncommandbar.buttons.enums;

/** Where the command bar places a button. */
public enum ButtonRegion {
    LEFT,
    CENTER,
    RIGHT
}

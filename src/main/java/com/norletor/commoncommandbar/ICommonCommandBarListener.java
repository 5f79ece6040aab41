/*
 * Callback for changes to a single command bar button.
 */
package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;

public interface ICommonCommandBarListener {
    public void onButtonStateChanged(ButtonChangeEvent eventData);
}

/*
 * Callback that receives a StateChangeEvent when the command bar's state changes.
 */
package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.ipc.StateChangeEvent;

public interface ICommonCommandBarStateChangeListener {
    public void onCommonCommandBarStateChange(StateChangeEvent eventData);
}

package com.norletor.commoncommandbar.ipc;

/** A change of the command bar's state, handed to ICommonCommandBarStateChangeListener. */
public class StateChangeEvent {
}

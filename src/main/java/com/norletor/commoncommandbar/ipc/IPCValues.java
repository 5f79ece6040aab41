/*
 * Container for the enum values that the command bar reads from app manifests. The class holds no
 * state.
 */
package com.norletor.commoncommandbar.ipc;

public class IPCValues {
    /**
     * The bar's behaviour that an app asks for in its manifest meta-data
     * com.norletor.commoncommandbar.behavior.
     */
    public enum BehaviorManifestValues {
        SHIFT,
        HIDE,
        MINIMIZE
    }
}

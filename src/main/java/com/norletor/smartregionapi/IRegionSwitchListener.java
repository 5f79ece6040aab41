/*
 * Callback reporting only whether an asynchronous region switch succeeded or failed.
 */
package com.norletor.smartregionapi;

/** Receives the result of an asynchronous region switch. */
public interface IRegionSwitchListener {
    enum RegionSwitchResult {
        SUCCESS,
        FAILED
    }

    void onRegionSwitchResult(RegionSwitchResult result);
}

/*
 * Callback for a region mapping fetch's outcome, with its own result for a security refusal.
 */
package com.norletor.smartregionapi;

/** Receives the result of an asynchronous region mapping request. */
public interface IRegionRequestListener {
    enum RegionResponse {
        SUCCESS,
        FAILED,
        FAILED_SECURITY_EXCEPTION
    }

    void onMappingFetchResult(RegionResponse response);
}

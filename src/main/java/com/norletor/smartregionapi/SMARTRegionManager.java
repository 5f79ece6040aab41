package com.norletor.smartregionapi;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/** Service Object representation */
public class SMARTRegionManager {
    /**
     * Log tag only. SMARTRegionSystemManager declares its own TAG, so its log lines carry the
     * subclass name.
     */
    private static String TAG = SMARTRegionManager.class.getSimpleName();
    /** System provider's preset authority */
    static final Uri PROVIDER_URI = Uri.parse("content://com.norletor.smartregion.data.RegionProvider");

    /** App context */
    protected Context appContext;

    /**
     * Obtain region service instance.
     *
     * @param context The host context of this service
     */
    public SMARTRegionManager(Context context) {
        // Keeps the application context rather than the caller's, so the manager does not hold on
        // to a shorter-lived context.
        appContext = context.getApplicationContext();
    }

    /** Provider method entry */
    private Bundle callMethod(String method, Bundle extra) {
        Bundle result = null;
        try {
            result = appContext.getContentResolver().call(PROVIDER_URI, method, null, extra);
        } catch (SecurityException e) {
            // SecurityException is rethrown so callers can report a permission failure separately
            // from other failures.
            throw e;
        } catch (Exception e) {
            // Any other provider failure is logged and turns into a null result.
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Generic caller method.
     *
     * @param method    method key
     * @param extra     request bundle
     * @param resultKey key of the result in the response bundle
     * @return result string, or null if absent
     */
    protected String requestWithMethod(String method, Bundle extra, String resultKey) {
        String result = null;
        Bundle bundle = callMethod(method, extra);
        // A null bundle or a missing key both give null. Callers must handle null.
        if (bundle != null && bundle.containsKey(resultKey)) {
            result = bundle.getString(resultKey);
        }
        return result;
    }
}

/*
 * Provides the system-only region API. The constructor accepts root, the system uid or an app
 * flagged as system, and rejects others with SecurityException. It then creates a main-thread
 * RegionRequestHandler wrapped in a Messenger. A mapping request calls the provider synchronously
 * and converts the returned string into a RegionResponse. If a listener was set before the
 * request, the Messenger travels in the request bundle so a later result can be posted back to the
 * handler.
 */
package com.norletor.smartregionapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Process;
import android.util.Log;

import com.norletor.smartregionapi.IPC.RegionRequestHandler;

/** Inherit normal functions from {@link SMARTRegionManager} properties, with additional API just for system apps. */
public class SMARTRegionSystemManager extends SMARTRegionManager implements IRegionSystemService {
    private static String TAG = SMARTRegionSystemManager.class.getSimpleName();

    private RegionRequestHandler handler;

    private Messenger messenger;

    /** Detect if calling app is system app. */
    private static boolean isSystemApp(Context context) {
        // Root (0) and the system uid pass without a package lookup.
        int uid = Binder.getCallingUid();
        if (uid == 0 || uid == Process.SYSTEM_UID) {
            //  root and system server are always allowed
            return true;
        }
        final String packageName = context.getPackageName();
        boolean result = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // If the lookup throws, result stays false and the constructor rejects the app.
            result = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            Log.e(TAG, "App info not found: ", e);
        }
        return result;
    }

    /**
     * Obtain region service instance.
     *
     * @param context The host context of this service
     * @throws SecurityException if the app is not a system app.
     */
    public SMARTRegionSystemManager(Context context) throws SecurityException {
        super(context);
        if (isSystemApp(context)) {
            // Created only after the check passes, so the other methods can use handler without a
            // null check.
            handler = new RegionRequestHandler();
            messenger = new Messenger(handler);
        } else {
            throw new SecurityException(TAG + ": system API is not allowed in non-system app");
        }
    }

    /** Set result listener */
    @Override
    public void setRequestListener(IRegionRequestListener iListener) {
        handler.setRequestListener(iListener);
    }

    @Override
    public IRegionRequestListener.RegionResponse requestRegionMapping() {
        IRegionRequestListener.RegionResponse result;
        Bundle bundle = new Bundle();
        // A listener set after this point misses the result, because no Messenger is sent.
        if (handler.hasRequestListener() && messenger != null) {
            bundle.putParcelable("RESULT_MESSENGER", messenger);
        }
        try {
            // A null result (no reply bundle or missing key) or an unknown name makes valueOf
            // throw, which maps to FAILED. A SecurityException rethrown by the provider call maps
            // to FAILED_SECURITY_EXCEPTION.
            result = IRegionRequestListener.RegionResponse.valueOf(
                    requestWithMethod("METHOD_FETCH_MAPPING", bundle, "REQUEST_RESULT"));
        } catch (SecurityException e) {
            Log.e(TAG, "requestRegionMapping failed: " + e);
            result = IRegionRequestListener.RegionResponse.FAILED_SECURITY_EXCEPTION;
        } catch (Exception e) {
            Log.e(TAG, "requestRegionMapping failed: " + e);
            result = IRegionRequestListener.RegionResponse.FAILED;
        }
        return result;
    }


}

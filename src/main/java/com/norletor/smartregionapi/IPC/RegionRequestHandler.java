/*
 * Delivers provider result messages to registered listeners on the main thread. The bundle's
 * "METHOD" entry selects the branch, and the matching result string is turned into an enum
 * constant and passed to the listener for that method. Listener fields are volatile and are read
 * once into a local before the null check, so a listener cleared between check and call is never
 * invoked as null. Messages without a known method and result key go to the base Handler.
 */
package com.norletor.smartregionapi.IPC;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norletor.smartregionapi.IRegionRequestListener;
import com.norletor.smartregionapi.IRegionSwitchListener;

public class RegionRequestHandler extends Handler {
    private volatile IRegionRequestListener requestListener;
    private volatile IRegionSwitchListener switchListener;

    public RegionRequestHandler() {
        // Bound to the main looper, so callbacks run on the main thread whichever thread builds
        // this handler or sends through its Messenger.
        super(Looper.getMainLooper());
    }

    public void setRequestListener(IRegionRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public boolean hasRequestListener() {
        return this.requestListener != null;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null && data.containsKey("METHOD")) {
            String method = data.getString("METHOD");
            // The method name and its result key must both be present; otherwise control skips to
            // the base handler at the end.
            if ("METHOD_FETCH_MAPPING".equals(method) && data.containsKey("REQUEST_RESULT")) {
                //  Data package from METHOD_FETCH_MAPPING
                String result;
                try {
                    result = data.getString("REQUEST_RESULT");
                    IRegionRequestListener localRequestListener = requestListener;
                    if (localRequestListener != null) {
                        // valueOf throws on a null or unrecognised result string; the catch below
                        // logs it and the listener is not called.
                        localRequestListener.onMappingFetchResult(
                                IRegionRequestListener.RegionResponse.valueOf(result)
                        );
                    }
                } catch (Exception e) {
                    Log.e(RegionRequestHandler.class.getSimpleName(), e.toString());
                }
                // Returning here keeps handled messages away from the base Handler's default
                // processing.
                return;
            }
            else if ("METHOD_SWITCH_REGION".equals(method) && data.containsKey("REGION_SWITCH_RESULT")) {
                //  Data package from METHOD_SWITCH_REGION
                String result;
                try {
                    result = data.getString("REGION_SWITCH_RESULT");
                    IRegionSwitchListener localSwitchListener = switchListener;
                    if (localSwitchListener != null) {
                        localSwitchListener.onRegionSwitchResult(IRegionSwitchListener.RegionSwitchResult.valueOf(result));
                    }
                } catch (Exception e) {
                    Log.e(RegionRequestHandler.class.getSimpleName(), e.toString());
                }
                return;
            }
        }
        super.handleMessage(msg);
    }
}

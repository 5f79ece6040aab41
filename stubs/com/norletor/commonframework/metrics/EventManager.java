/*
 * Stand-in for the board framework library's EventManager, the client of the board's analytics
 * service. The service is not rebuilt: each tracked event is logged with its properties.
 */
package com.norletor.commonframework.metrics;

import android.content.Context;
import android.os.Bundle;
import android.os.SMARTBuild;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EventManager {
    private static final String TAG = "EventManager";
    private static EventManager sInstance;

    public static synchronized EventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    public void trackEvent(Context context, Bundle data) {
        Log.i(TAG, "trackEvent " + data.getString("event_name") + " "
                + data.getString("json_to_string"));
    }

    /** Properties added to every event. */
    public Map<String, String> getAppProperties() {
        Map<String, String> properties = new HashMap<>();
        properties.put("Board model", SMARTBuild.MODEL.name());
        return properties;
    }
}

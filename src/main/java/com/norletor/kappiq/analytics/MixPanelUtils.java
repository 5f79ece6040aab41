/*
 * Writes each tracked analytics event name and its JSON properties to the Android debug log.
 */
package com.norletor.kappiq.analytics;

import android.util.Log;

import org.json.JSONObject;

final class MixPanelUtils {
    static void logTrackedEvent(String event, JSONObject props) {
        Log.d("MixPanelUtils", "track " + event + " " + props);
    }
}

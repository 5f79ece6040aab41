package com.norletor.kappiq.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import com.norletor.commonframework.metrics.EventManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  A wrapper for providing access to Analytics.
 */
public final class MixPanelWrapper {
    private static final String TAG = "MixpanelWrapper";
    private static final boolean DEBUG = "userdebug".equals(Build.TYPE);

    private static EventManager eventManager;
    private static Map<String, Long> timeEvents = new ArrayMap<>();


    /**
     * Method for initialize static objects only once and
     * avoid create copies of them for every track
     * */
    public static void initializeCommonData(final Context context) {
        // The application context is kept so the static reference does not hold on to an Activity.
        Context appContext = context.getApplicationContext();

        // Must run before track, which calls eventManager without a null check.
        eventManager = EventManager.getInstance(appContext);
    }


    /**
     * The method for tracking events
     *
     * @param context Context of the application.
     * @param event   The name of event to track.
     * @param props   Any additional properties to be stored in the event.
     */
    public static void track(Context context, final String event, JSONObject props) {
        // Events with a null context are dropped after logging.
        if (context == null) {
            Log.e(TAG, "can not track for null context");
            return;
        }

        Bundle data = generateEventData(event, props);

        eventManager.trackEvent(context, data);
    }

    /**
     * The method provide static application properties
     * and writes them to the marketing data storage.
     *
     * @param props    List of event properties used for tracking.
     */
    private static void putAppProperties(JSONObject props) {
        Log.d(TAG, "putAppProperties");

        // Empty values are left out; a JSONException on one key is logged and the rest still go
        // in. Same-named keys in props are replaced.
        Map<String, String> applicationProperties = eventManager.getAppProperties();
        if (applicationProperties == null) {
            Log.e(TAG, "Failed to put app properties -> applicationProperties is null");
            return;
        }

        for (Map.Entry<String, String> entry : applicationProperties.entrySet()) {
            String key = entry.getKey();

            try {
                if (!entry.getValue().isEmpty()) {
                    props.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to put app property for: " + key, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The method appends the current time in milliseconds
     * to the event properties.
     *
     * @param props    List of event properties used for tracking.
     * @return         boolean True If inserting was successful; otherwise false;
     */
    private static boolean appendCurrentTimestamp(JSONObject props) {
        try {
            // Milliseconds since the epoch, which is UTC-based regardless of device time zone.
            props.put("UTC Event Time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(TAG, "Failed append property timestamp: ", e);

            return false;
        }

        return true;
    }

    private static Bundle generateEventData(String event, JSONObject props) {
        // Logged before app properties and timestamp are added, so the log shows only the caller's
        // props.
        MixPanelUtils.logTrackedEvent(event, props);

        putAppProperties(props);
        // Added last, so it replaces any "UTC Event Time" the caller or app properties supplied.
        appendCurrentTimestamp(props);

        //create bundle and put arguments
        Bundle bundle = new Bundle();
        bundle.putString("event_name", event);
        // The whole property set travels as one JSON string.
        bundle.putString("json_to_string", props.toString());

        return bundle;
    }

}

/*
 * Stand-in for the board framework library's Hardware: the board's capabilities, read from the
 * hardware JSON file that the property ro.smart.hardware_json names. A path is a dotted list of
 * keys into that file, such as home_button.modes.curtain.$status.
 */
package com.norletor.commonframework.hardware;

import android.os.SystemProperties;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Hardware {
    private static final String TAG = "Hardware";

    /** The value at path, or null when the file or the path is absent. */
    public static String stringValue(String path) {
        Object value = value(path);
        return value != null ? value.toString() : null;
    }

    public static String nonNullStringValue(String path) {
        String value = stringValue(path);
        return value != null ? value : "";
    }

    public static boolean boolValue(String path) {
        return boolValue(path, Legacy.fallback(false));
    }

    /** The legacy fallback answers when the path is absent. */
    public static boolean boolValue(String path, Legacy legacy) {
        String value = stringValue(path);
        return value != null ? Boolean.parseBoolean(value) : legacy.value;
    }

    private static Object value(String path) {
        String file = SystemProperties.get("ro.smart.hardware_json");
        if (file.isEmpty()) {
            return null;
        }
        try {
            Object node = new JSONObject(
                    new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path.split("\\.")) {
                if (!(node instanceof JSONObject)) {
                    return null;
                }
                node = ((JSONObject) node).opt(key);
            }
            return node;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read hardware JSON " + file, e);
            return null;
        }
    }
}

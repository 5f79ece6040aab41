/*
 * Stand-in for the board framework library's AdvancedSettings: a client of this app's
 * AdvancedSettingsProvider. Each getter reads the "value" column of
 * content://smart.settings.advanced.AdvancedSettingsProvider/<key>, else answers its default.
 */
package com.norletor.commonframework.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class AdvancedSettings {
    private static final Uri AUTHORITY_URI =
            Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");

    public static Uri buildFieldUri(String key) {
        return Uri.withAppendedPath(AUTHORITY_URI, key);
    }

    private static String value(Context context, String key) {
        try (Cursor c = context.getContentResolver().query(buildFieldUri(key), null, null, null,
                null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow("value"));
            }
        }
        return null;
    }

    public static int getCleanupPolicy(Context context, int defaultValue) {
        String value = value(context, "board_reset_policy_key");
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public static boolean isAllAppsInLibraryShown(Context context, boolean defaultValue) {
        return bool(value(context, "Show all installed apps in apps library"), defaultValue);
    }

    public static boolean isWhiteboardLibraryEnabled(Context context, boolean defaultValue) {
        return bool(value(context, "Enable library"), defaultValue);
    }

    public static String getRetentionPolicyDays(Context context) {
        return value(context, "Retention policy");
    }

    public static boolean isShareDataUsageEnabled(Context context, boolean defaultValue) {
        return bool(value(context, "kapp_share_usage_data"), defaultValue);
    }

    private static boolean bool(String value, boolean defaultValue) {
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }
}

/*
 * Names the content URIs for updater settings and reads the system update channel from the updater
 * provider. Most URIs are paths under UPDATER_PROVIDER_URI, while SELECTED_CHANNEL_URI comes from
 * AdvancedSettings.buildFieldUri. getSystemChannel queries the system channel URI, converts the
 * first column of the first row through Channel.fromInteger, and falls back to STABLE.
 */
package com.norletor.lib.Updater;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.norletor.commonframework.provider.AdvancedSettings;

public class UpdateSettings {
    public static final Uri UPDATER_PROVIDER_URI = Uri.parse("content://com.norletor.kappsystemupdater.updater_provider");
    public static final Uri SELECTED_CHANNEL_URI = AdvancedSettings.buildFieldUri("Channel");
    public static final Uri AUTO_UPDATE_ENABLED_URI =Uri.withAppendedPath(UPDATER_PROVIDER_URI, "AutoUpdateEnabled");
    public static final Uri AUTO_UPDATE_DELAY_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "AutoUpdateDelay");
    public static final Uri SYSTEM_CHANNEL_URI =Uri.withAppendedPath(UPDATER_PROVIDER_URI, "SystemUpdateChannel");
    public static final Uri PART_NUMBER_HW_REV_URI =Uri.withAppendedPath(UPDATER_PROVIDER_URI, "PartNumberHwKey");
    public static final Uri UPDATER_STATE_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "UpdaterState");
    public static final Uri UPDATER_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI,"UpdaterStatus");
    public static final Uri DAY_ONE_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "DayOneUpdateStatus");
    public static final Uri FIRMWARE_LIST_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "FirmwareList");
    public static final Uri FIRMWARE_VERSIONS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "FirmwareVersions");

    protected UpdateSettings() {
    }

    public static Channel getSystemChannel(Context context) {
        Channel systemChannel;
        // A null cursor or an empty result gives UNKNOWN; the finally block closes the cursor even
        // if getInt throws.
        Cursor c = context.getContentResolver().query(UpdateSettings.SYSTEM_CHANNEL_URI, null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                systemChannel = Channel.fromInteger(c.getInt(0));
            }
            else {
                systemChannel = Channel.UNKNOWN;
            }}
        finally {
            if (c != null) {
                c.close();
            }
        }

        // Callers never receive UNKNOWN: an out-of-range value such as 5, a missing row or a null
        // cursor all end up as STABLE.
        if (systemChannel == Channel.UNKNOWN) {
            systemChannel = Channel.STABLE;
            Log.d("UpdateSettings", "System channel is UNKNOWN. Using STABLE");
        }

        Log.d("UpdateSettings", "systemChannel " + systemChannel);

        return systemChannel;
    }
}

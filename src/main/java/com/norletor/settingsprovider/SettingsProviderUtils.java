/*
 * Static helpers for a settings provider: which user it runs as, whether a network is up, and how
 * to make the Settings app reload.
 */
package com.norletor.settingsprovider;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.UserHandle;

public class SettingsProviderUtils {
    /** Broadcast that tells the Settings app to reload its sections and fields. */
    public static final String ACTION_REFRESH_UI = "com.norletor.settingsprovider.action.REFRESH_UI";

    /** The default user is the system user, user 0. */
    public static boolean isDefaultUser() {
        return UserHandle.myUserId() == UserHandle.USER_SYSTEM;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // unavailable. A network that exists but is still connecting also gives false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void refreshUI(Context context) {
        // The intent names only an action and no target package or component.
        context.sendBroadcast(new Intent(ACTION_REFRESH_UI));
    }
}

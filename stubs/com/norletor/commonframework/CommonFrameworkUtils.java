/*
 * Stand-in for the board framework library's CommonFrameworkUtils. No-iQ mode is iQ turned off in
 * the persistent storage; the home button's default brightness option (0 low, 1 medium, 2 high)
 * is the identity property ro.smart.homebtn_default_brightness, 2 when unset.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.SystemProperties;

public class CommonFrameworkUtils {
    public static boolean isNoIqEnabled(Context context) {
        return !new SMARTPersistenceSettings(context).isIqEnabled();
    }

    public static int getHomeButtonDefaultBrightness() {
        return SystemProperties.getInt("ro.smart.homebtn_default_brightness", 2);
    }
}

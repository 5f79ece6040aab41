/*
 * Reads and writes the secure INSTALL_NON_MARKET_APPS setting as a boolean, stored as 1 for
 * enabled and 0 for disabled.
 */
package com.norletor.advancedsettingsprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

class AllowInstallAppsHelper {
    private static ContentResolver getContentResolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * Writing a secure setting needs the WRITE_SECURE_SETTINGS permission; a SecurityException
     * from putInt is not caught here.
     */
    static void setValue(Context context, boolean enable) {
        ContentResolver contentResolver = getContentResolver(context);
        Settings.Secure.putInt(contentResolver, Settings.Secure.INSTALL_NON_MARKET_APPS, enable ? 1 : 0);
    }

    /**
     * Any nonzero stored value counts as enabled, and a setting that was never stored reads as
     * disabled.
     */
    static boolean getValue(Context context) {
        try {
            ContentResolver resolver = getContentResolver(context);
            int val = Settings.Secure.getInt(resolver,Settings.Secure.INSTALL_NON_MARKET_APPS);
            return val != 0;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }
}

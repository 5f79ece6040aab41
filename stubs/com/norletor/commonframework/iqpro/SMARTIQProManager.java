/*
 * Stand-in for the board framework library's SMARTIQProManager. The iQ Pro feature is a capability
 * of the hardware JSON, iq_pro.$status; the launcher choice is the persistent board setting
 * persist.smart.iq_pro_launcher (off by default).
 */
package com.norletor.commonframework.iqpro;

import android.content.Context;
import android.os.SystemProperties;

import com.norletor.commonframework.hardware.Hardware;

public class SMARTIQProManager {
    private static final String LAUNCHER = "persist.smart.iq_pro_launcher";

    public SMARTIQProManager(Context context) {
    }

    public boolean isIQProFeatureAvailable() {
        return Hardware.boolValue("iq_pro.$status");
    }

    public boolean checkIQProLauncherEnabled() {
        return SystemProperties.getBoolean(LAUNCHER, false);
    }

    /** True once the value is stored. */
    public boolean setIQProLauncherEnabled(boolean enabled) {
        SystemProperties.set(LAUNCHER, String.valueOf(enabled));
        return checkIQProLauncherEnabled() == enabled;
    }
}

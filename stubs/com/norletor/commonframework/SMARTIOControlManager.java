/*
 * Stand-in for the board framework library's SMARTIOControlManager, which drives the board's
 * I/O controller. The device is not rebuilt: the home button state goes to the property
 * persist.smart.home_button_active that the controller would read.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.SystemProperties;

public class SMARTIOControlManager {
    public SMARTIOControlManager(Context context) {
    }

    public void setHomeButtonState(boolean active) {
        SystemProperties.set("persist.smart.home_button_active", String.valueOf(active));
    }
}

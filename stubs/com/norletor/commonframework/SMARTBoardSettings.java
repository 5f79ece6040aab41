/*
 * Stand-in for the board framework library's SMARTBoardSettings. The panel's product id is the
 * Settings.Global value SMART_BOARD_PID (146 GEN5, 158 BSQ).
 */
package com.norletor.commonframework;

import android.content.Context;
import android.provider.Settings;

public class SMARTBoardSettings {
    public static boolean isBsqPanelType(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "SMART_BOARD_PID", 0) == 158;
    }
}

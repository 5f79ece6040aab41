/*
 * Schedules a device reboot with reason "deviceowner" one second after the call, run on the
 * context's main looper.
 */
package com.norletor.advancedsettingsprovider;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

public class Utils {
    private static void postDelayed(Context context, Runnable runnable, int delayMs) {
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(runnable, delayMs);
    }

    static void rebootBoardDelay(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With no power service nothing is scheduled; because the reboot runs later, its failure
        // never reaches the caller.
        if(pm != null) {
            postDelayed(context, new Runnable() {
                @Override
                public void run() {
                    pm.reboot("deviceowner");
                }
            }, 1000);
        }
    }
}

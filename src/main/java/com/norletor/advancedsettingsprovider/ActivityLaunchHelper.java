/*
 * Starts an activity named in "package/class" form as a new-task main activity, with the name
 * given directly or taken through Hardware.nonNullStringValue. The HwJson variants return false on
 * an empty name and otherwise delegate to the ByName methods. canLaunch never resolves or starts
 * anything.
 */
package com.norletor.advancedsettingsprovider;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norletor.commonframework.hardware.Hardware;

import java.util.Locale;

public class ActivityLaunchHelper {

    public static boolean canLaunchActivitySpecifiedInHwJson(Context context, String hwJsonName) {
        String name = Hardware.nonNullStringValue(hwJsonName);
        if (name.isEmpty()) {
            return false;
        }
        return canLaunchActivityByName(context, name);
    }

    public static boolean tryLaunchActivitySpecifiedInHwJson(Context context, String hwJsonName) {
        String name = Hardware.nonNullStringValue(hwJsonName);
        if (name.isEmpty()) {
            return false;
        }
        return tryLaunchActivityByName(context, name);
    }

    /**
     * Only checks that the name is non-empty, so true here does not promise that
     * tryLaunchActivityByName will find an installed component.
     */
    public static boolean canLaunchActivityByName(Context context, String activityName) {
        return activityName != null && !activityName.isEmpty();
    }

    @TargetApi(26)
    public static boolean tryLaunchActivityByName(Context context, String activityName) {
        try {
            if(activityName != null && !activityName.isEmpty()) {
                // The name is expected in "package/class" form. unflattenFromString returns null
                // when there is no slash, and then nothing is started.
                ComponentName cn = ComponentName.unflattenFromString(activityName);
                if (cn == null) {
                    return false;
                }
                // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity; without it
                // startActivity throws, and the catch below would turn that into false.
                Intent intent = (new Intent())
                        .setComponent(cn)
                        .setAction(Intent.ACTION_MAIN)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                return true;
            }
            return false;
        }
        catch (Exception e) {
            Log.e("AdvSettingsProvider", String.format(Locale.ROOT, "Can't launch app: %s", activityName), e);
            return false;
        }
    }
}

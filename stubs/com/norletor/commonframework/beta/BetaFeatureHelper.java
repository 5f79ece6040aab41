/*
 * Stand-in for the board framework library's BetaFeatureHelper. A beta feature is a user-level
 * toggle: the Settings.Global integer beta_feature_<name>, off when unset.
 */
package com.norletor.commonframework.beta;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public class BetaFeatureHelper {
    private static final boolean DEFAULT_VALUE = false;

    private static String key(String feature) {
        return "beta_feature_" + feature;
    }

    public static boolean isFeatureEnabled(Context context, String feature) {
        return Settings.Global.getInt(context.getContentResolver(), key(feature),
                DEFAULT_VALUE ? 1 : 0) != 0;
    }

    /** Calls the observer on the handler each time the feature's Global value changes. */
    public static void observeFeature(final Context context, final String feature,
            Handler handler, final IBetaFeatureObserver observer) {
        context.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(key(feature)), false, new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        observer.onBetaFeatureState(feature,
                                isFeatureEnabled(context, feature), DEFAULT_VALUE);
                    }
                });
    }
}

/*
 * Works out the command bar's startup defaults from manifest meta-data and one global setting.
 * Activity meta-data, available only when the context is an Activity, overrides application
 * meta-data key by key. The behavior value decides both isVisible and isMinimizable. The theme
 * value maps a manifest name to a theme ID. Any missing, unreadable or unknown value falls back to
 * a default, so the constructor never leaves behavior or theme null.
 */
package com.norletor.commoncommandbar.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commoncommandbar.ipc.IPCValues;
import com.norletor.commoncommandbar.themes.ThemeValues;

import java.util.Locale;

public class DefaultValues {

	private static final String TAG = "DefaultValues";

	private IPCValues.BehaviorManifestValues behavior;
	private String theme;
	private boolean minimizeSupported;

	public DefaultValues(Context context) {
		Bundle appMetaData = getAppMetaData(context);
		Bundle activityMetaData = getActivityMetaData(context);
		// Read before readBehavior, which depends on it to downgrade MINIMIZE.
		minimizeSupported = readMinimizeSupportedSetting(context);
		behavior = readBehavior(appMetaData, activityMetaData);
		theme = readTheme(appMetaData, activityMetaData);

		Log.d(TAG, "Defaults: behavior = " + behavior.name() + " theme = " + theme);
	}

	public String getTheme() {
		return theme;
	}

	public boolean isVisible() {
		// Visible for every behavior except HIDE and MINIMIZE; for example, SHIFT gives
		// visible=true and minimizable=false.
		return !(IPCValues.BehaviorManifestValues.HIDE.equals(behavior) ||
				IPCValues.BehaviorManifestValues.MINIMIZE.equals(behavior));
	}

	public boolean isMinimizable() {
		return IPCValues.BehaviorManifestValues.MINIMIZE.equals(behavior);
	}

	private Bundle getAppMetaData(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
		}
		// Returning null makes getMetaDataValue skip application meta-data.
		return null;
	}

	private Bundle getActivityMetaData(Context context) {
		if (!(context instanceof Activity)) {
			return null;
		}
		Activity activity = (Activity) context;
		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}

	private String getMetaDataValue(Bundle appMetaData, Bundle activityMetaData, String key) {
		// If the key exists in the activity meta-data, that value wins even when it is null or not
		// a string, and application meta-data is not consulted.
		if (activityMetaData != null && activityMetaData.containsKey(key)) {
			return activityMetaData.getString(key);
		}

		if (appMetaData != null && appMetaData.containsKey(key)) {
			return appMetaData.getString(key);
		}

		return null;
	}

	private IPCValues.BehaviorManifestValues readBehavior(Bundle appMetaData, Bundle activityMetaData) {
		// MINIMIZE applies when the key is absent or empty, or when valueOf rejects the
		// upper-cased text. For example, "hide" becomes HIDE, while "foo" throws
		// IllegalArgumentException and stays MINIMIZE.
		IPCValues.BehaviorManifestValues behavior = IPCValues.BehaviorManifestValues.MINIMIZE;
		try {
			String behaviorKey = getMetaDataValue(appMetaData, activityMetaData, "com.norletor.commoncommandbar.behavior");
			if (!TextUtils.isEmpty(behaviorKey)) {
				behavior = IPCValues.BehaviorManifestValues.valueOf(behaviorKey.toUpperCase(Locale.ENGLISH));
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.toString());
		} catch (NullPointerException e) {
			Log.e(TAG, e.toString());
		}

		// Without the global setting, MINIMIZE becomes SHIFT, whether it was written in the
		// manifest or chosen as the fallback.
		if ((!minimizeSupported) && IPCValues.BehaviorManifestValues.MINIMIZE.equals(behavior)) {
			behavior = IPCValues.BehaviorManifestValues.SHIFT;
		}

		return behavior;
	}

	private String readTheme(Bundle appMetaData, Bundle activityMetaData) {
		try {
			String themeKey = getMetaDataValue(appMetaData, activityMetaData, "com.norletor.commoncommandbar.theme");
			if (!TextUtils.isEmpty(themeKey)) {
				themeKey = themeKey.toUpperCase(Locale.ENGLISH);
				// Only upper-cased names found in standartThemesFromManifest are accepted;
				// anything else falls through to "CCBThemeDark".
				if (ThemeValues.standartThemesFromManifest.containsKey(themeKey)) {
					return ThemeValues.standartThemesFromManifest.get(themeKey);
				}
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.toString());
		} catch (NullPointerException e) {
			Log.e(TAG, e.toString());
		}

		return "CCBThemeDark";
	}

	private boolean readMinimizeSupportedSetting(Context context) {
		// Defaults to 0 when the setting is absent, which disables minimize support.
		return Settings.Global.getInt(context.getApplicationContext().getContentResolver(),
				"Command Bar minimize for external apps", 0) != 0;
	}
}

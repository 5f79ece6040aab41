/*
 * Serves IQ Pro related settings for a settings content provider: a content-URI table, two boolean
 * fields registered on the host provider, and common command bar buttons. The constructor decides
 * once which paths exist, from the IQ Pro feature check, the default-user and API-level checks,
 * and whether IQ mode is on. query, insert and call then act only on those paths. Slower work is
 * posted to a main-looper handler: field flag refreshes right away, command bar setup after 7.5
 * seconds, and a reboot one second after the launcher setting changes.
 */
package com.norletor.advancedsettingsprovider.iqpro;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.norletor.advancedsettingsprovider.R;
import com.norletor.commoncommandbar.CommonCommandBarManager;
import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;
import com.norletor.commonframework.ModuleType;
import com.norletor.commonframework.SMARTIOControlManager;
import com.norletor.commonframework.SMARTPersistenceSettings;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.SensorUtil;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.iqpro.SMARTIQProManager;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.kappiq.analytics.MixPanelWrapper;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.PromptValidationResponse;
import com.norletor.settingsprovider.validation.ValidationResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host provider forwards query, insert, call and field get/set here. Each entry point returns
 * null, or false for setFieldValue, when the URI, method or field name is not one this class
 * handles.
 */
@SuppressLint("NewApi")
public class IQProSettingsDelegate {
    /**
     * Match codes for the paths added to the matcher. They are only compared with the matcher's
     * result, so each must be unique and differ from UriMatcher.NO_MATCH. MIXPANEL_TRACK_IQ_EVENT,
     * SEND_APP_SWITCH and HOME_BUTTON_STATE are handled only by insert, so querying them returns
     * null.
     */
    private static final int SHOW_ALL_APPS = 10;
    private static final int KAPP_SHARE_USAGE_DATA = 11;
    private static final int MIXPANEL_TRACK_IQ_EVENT = 12;
    private static final int SEND_APP_SWITCH = 13;
    private static final int HAS_ENV_SENSOR = 20;
    private static final int SHOW_APPS_DRAWER = 15;
    private static final int SPLIT_SCREEN = 30;
    private static final int CLEANUP_POLICY = 31;
    private static final int WHITEBOARD_LIBRARY = 32;
    private static final int RETENTION_POLICY = 33;
    private static final int ALLOW_APP_STORE = 34;
    private static final int EDU_WORKSPACE = 35;
    private static final int MODULE_TYPE = 49374;
    private static final int HOME_BUTTON_STATE = 50;

    private static final String LAUNCHER3_PACKAGE = "com.android.launcher3";
    private static final String SMART_INK_PACKAGE = "com.norletor.smartink";
    private static final String SMART_SETTINGS_PACKAGE = "com.norletor.commonsettings";

    private static final String LOG_TAG = "IQProSettings";

    private final BaseSMARTSettingProvider baseProvider;
    /**
     * Paths are added only in the constructor, so any path skipped there stays at NO_MATCH for the
     * life of this object.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * All deferred work runs on the main thread through this handler: field flag updates, command
     * bar setup and the delayed reboot.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final SMARTIQProManager smartiqProManager;

    /**
     * These stay null unless the launcher feature branch in the constructor ran, which is why the
     * update methods null-check them.
     */
    private FieldInfoResource fieldIQProLauncher;
    private FieldInfoResource fieldShowAppsDrawer;

    private final Context context;

    public IQProSettingsDelegate(BaseSMARTSettingProvider baseProvider) {
        this.baseProvider = baseProvider;
        context = baseProvider.getContext();
        smartiqProManager = new SMARTIQProManager(context);

        String authority = baseProvider.getBaseUri().getAuthority();

        // IQ mode is read only once here; toggling it later does not add or remove any matcher
        // paths.
        final boolean isIqEnabled = !isNoIqEnabled();

        MixPanelWrapper.initializeCommonData(context);

        // split_screen needs only the IQ Pro feature, while the launcher group below also needs
        // the default user and Android 11 or higher, so split_screen can exist on its own.
        if (smartiqProManager.isIQProFeatureAvailable() && isIqEnabled) {
            matcher.addURI(authority, "split_screen", SPLIT_SCREEN);
            setupRecentAppsCommonCommandBarButtonAsync();
        }

        if (isIqProLauncherFeatureAvailable() && isIqEnabled) {
            //Education module type only
            matcher.addURI(authority, "module_type", MODULE_TYPE);

            matcher.addURI(authority, "show_all_apps", SHOW_ALL_APPS);
            matcher.addURI(authority, "has_env_sensor", HAS_ENV_SENSOR);
            matcher.addURI(authority, "kapp_share_usage_data", KAPP_SHARE_USAGE_DATA);
            matcher.addURI(authority, "mixpanel_track_iq_event", MIXPANEL_TRACK_IQ_EVENT);
            matcher.addURI(authority, "show_apps_drawer", SHOW_APPS_DRAWER);
            matcher.addURI(authority, "send_app_switch", SEND_APP_SWITCH);
            matcher.addURI(authority, "home_button_state", HOME_BUTTON_STATE);
            matcher.addURI(authority, "cleanup_policy", CLEANUP_POLICY);
            matcher.addURI(authority, "whiteboard_library", WHITEBOARD_LIBRARY);
            matcher.addURI(authority, "retention_policy", RETENTION_POLICY);
            matcher.addURI(authority, "allow_app_store", ALLOW_APP_STORE);
            matcher.addURI(authority, "edu_workspace", EDU_WORKSPACE);

            // Fields are created before the async updates are posted, so the posted runnables find
            // them non-null.
            addIQProLauncherSettingField();
            addShowAppsDrawerSettingField();

            updateIQProLauncherFieldAsync();
            updateShowAppsDrawerFieldAsync();
        }
    }

    /**
     * Each matched path yields a single-row, single-column cursor named after the setting.
     * Example: querying show_apps_drawer while the global value is unset gives column
     * "show_apps_drawer" with value true.
     */
    public Cursor query(Uri uri) {
        final int code = matcher.match(uri);
        if (code == MODULE_TYPE) {
            return createCursor("edu", isEducationModuleType());
        } else if (code == SHOW_ALL_APPS) {
            return createCursor("show_all_apps", isShowAllApps());
        } else if (code == HAS_ENV_SENSOR) {
            return createCursor("has_env_sensor", SensorUtil.hasEnvironmentalSensor());
        } else if (code == KAPP_SHARE_USAGE_DATA) {
            return createCursor("kapp_share_usage_data", isShareDataUsageEnable());
        } else if (code == SHOW_APPS_DRAWER) {
            return createCursor("show_apps_drawer", isShowAppsDrawerEnabled());
        } else if (code == SPLIT_SCREEN) {
            return createCursor("split_screen", isSplitScreenEnabled());
        } else if (code == CLEANUP_POLICY) {
            // The default of 0 makes the policy count as enabled when nothing is stored; only a
            // stored -2 reports false.
            final boolean isCleanupPolicyEnabled =
                    AdvancedSettings.getCleanupPolicy(context, 0) != -2;
            return createCursor("cleanup_policy", isCleanupPolicyEnabled);
        } else if (code == WHITEBOARD_LIBRARY) {
            return createCursor("whiteboard_library", isWhiteboardLibraryEnabled());
        } else if (code == RETENTION_POLICY) {
            // The retention value goes out as the string the settings layer returns, without
            // parsing.
            final String retentionPolicyDays = getRetentionPolicyDays();
            return createCursor("retention_policy", retentionPolicyDays);
        } else if (code == ALLOW_APP_STORE) {
            return createCursor("allow_app_store", isAllowAppStoreEnabled());
        } else if (code == EDU_WORKSPACE) {
            return createCursor("edu_workspace", isEduWorkspaceEnabled());
        }
        // Reached for unmatched URIs and for the insert-only codes.
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        final int code = matcher.match(uri);
        // Every insert branch requires non-null values. A key missing from the values puts null
        // into the JSONObject, and put with a null value removes that key, so the event is sent
        // without that property.
        if (code == MIXPANEL_TRACK_IQ_EVENT && contentValues != null) {
            try {
                String eventName = contentValues.getAsString("iq_event");
                final JSONObject params = new JSONObject();
                params.put("package", contentValues.getAsString("package"));
                params.put("item_type", contentValues.getAsString("item_type"));
                params.put("Source", contentValues.getAsString("Source"));
                params.put("Destination", contentValues.getAsString("Destination"));
                trackIqEvent(context, eventName, params);
                // The returned URI is the request URI with the event name appended as a path
                // segment.
                return Uri.withAppendedPath(uri, eventName);
            } catch (JSONException e) {
                // A JSON failure is only logged, and the call falls through to return null.
                Log.e(LOG_TAG, "Error while inserting values: ", e);
            }
        } else if (code == SEND_APP_SWITCH && contentValues != null) {
            String appPackage = contentValues.getAsString("package");
            sendSwitchAppNotification(appPackage);
        } else if (code == HOME_BUTTON_STATE && contentValues != null) {
            // "home_button_active" must be present, because the Boolean returned here is unboxed
            // into a primitive.
            boolean active = contentValues.getAsBoolean("home_button_active");
            setHomeButtonState(active);
            return Uri.withAppendedPath(uri, "home_button_state");
        }
        return null;
    }

    /**
     * Only "reset_show_apps_drawer" is handled; it writes 1 to the drawer global. Every path
     * returns null.
     */
    public Bundle call(String method) {
        if ("reset_show_apps_drawer".equals(method)) {
            setShowAppsDrawerEnabled(true);
        }
        return null;
    }

    /**
     * Both fields read live state, the manager's launcher flag or the drawer global, rather than a
     * value stored on the field.
     */
    public Object getFieldValue(String name) {
        Object result = null;
        if ("iq_pro_launcher".equals(name)) {
            result = getIQProLauncherSettingEnabled();
        } else if ("show_apps_drawer".equals(name)) {
            result = isShowAppsDrawerEnabled();
        }
        return result;
    }

    public boolean setFieldValue(String name, Object value) {
        boolean result = false;
        if ("iq_pro_launcher".equals(name)) {
            if (isNoIqEnabled()) {
                Log.d(LOG_TAG, "Unable to change this property due to enabled no IQ mode!");
                return result;
            }
            // Anything other than Boolean.TRUE, including null or the string "true", counts as
            // false.
            boolean newValue = Boolean.TRUE.equals(value);
            final String msg = "setFieldValue key: " + name + ", value: " + newValue;
            // The manager is called only when the value changes. Example: the launcher is on and
            // the value is "true" as a string, so newValue is false, it differs, the launcher is
            // disabled, and a reboot is scheduled if that succeeds.
            if (newValue != getIQProLauncherSettingEnabled()) {
                result = smartiqProManager.setIQProLauncherEnabled(newValue);
                Log.d(LOG_TAG, msg + ", run: " + result);
                if (result) {
                    rebootBoardDelayed();
                }
            } else {
                Log.d(LOG_TAG, msg + " is already set");
            }
        } else if ("show_apps_drawer".equals(name)) {
            boolean newValue = Boolean.TRUE.equals(value);
            // The result is whether Settings.Global.putInt accepted the write.
            result = setShowAppsDrawerEnabled(newValue);
        }

        return result;
    }

    /**
     * Registers the launcher toggle with default false, hidden under lockdown.
     */
    private void addIQProLauncherSettingField() {
        fieldIQProLauncher = baseProvider.addField(FieldInfo.Type.Boolean, "iq_pro_launcher",
                        R.string.settings_home_screen_iq_pro_launcher_field,
                        R.string.settings_home_screen_iq_pro_launcher_label)
                .withDefault(false)
                .withLockdownBehavior(LockdownBehavior.Invisible)
                .withValidation(new FieldValidationCallback() {
                    // validateField ignores the name and value and always returns the same reboot
                    // prompt with OK and Cancel choices.
                    @Override
                    public ValidationResponse validateField(String name, Object value) {

                        return new PromptValidationResponse(context,
                                R.string.need_reboot_iqpro_title,
                                R.string.need_reboot_iqpro_desc,
                                R.string.ok, R.string.cancel);
                    }
                });
    }

    /**
     * The default of true matches the fallback used by isShowAppsDrawerEnabled when the global is
     * unset. This field reuses the launcher field's label resource.
     */
    private void addShowAppsDrawerSettingField() {
        fieldShowAppsDrawer = baseProvider.addField(FieldInfo.Type.Boolean, "show_apps_drawer",
                        R.string.settings_show_app_drawer_field,
                        R.string.settings_home_screen_iq_pro_launcher_label)
                .withDefault(true)
                .withLockdownBehavior(LockdownBehavior.Invisible);
    }

    /**
     * Flags are recomputed from current state when the posted runnable runs: Disabled in no-IQ
     * mode, and Invisible when the launcher feature checks fail.
     */
    private void updateIQProLauncherField() {
        if (fieldIQProLauncher != null) {
            boolean isDisabled = isNoIqEnabled();
            boolean isInvisible = !isIqProLauncherFeatureAvailable();

            fieldIQProLauncher.setFlag(SettingsContract.FieldFlag.Disabled, isDisabled);
            fieldIQProLauncher.setFlag(SettingsContract.FieldFlag.Invisible, isInvisible);
        }
    }

    /**
     * The drawer toggle is hidden whenever the launcher itself is not enabled.
     */
    private void updateShowAppsDrawerField() {
        if (fieldShowAppsDrawer != null) {
            boolean isInvisible = !smartiqProManager.checkIQProLauncherEnabled();
            fieldShowAppsDrawer.setFlag(SettingsContract.FieldFlag.Invisible, isInvisible);
        }
    }

    /**
     * A single Runnable instance lets removeCallbacks cancel a pending setup before a new one is
     * posted.
     */
    private final Runnable setupLauncher3CommonCommandBarRun = new Runnable() {
        @Override
        public void run() {
            setupLauncher3CommonCommandBarButtons();
        }
    };

    private void setupRecentAppsCommonCommandBarButtonAsync() {
        Log.d(LOG_TAG, "IQProSettingsDelegate setupRecentAppsCommonCommandBarButtonAsync");

        // Removing before posting keeps at most one setup pending, and it runs 7500 ms later.
        uiHandler.removeCallbacks(setupLauncher3CommonCommandBarRun);
        uiHandler.postDelayed(setupLauncher3CommonCommandBarRun, 7500);
    }

    private void updateShowAppsDrawerFieldAsync() {
        uiHandler.post(this::updateShowAppsDrawerField);
    }

    private void updateIQProLauncherFieldAsync() {
        uiHandler.post(this::updateIQProLauncherField);
    }

    private boolean getIQProLauncherSettingEnabled() {
        return smartiqProManager.checkIQProLauncherEnabled();
    }

    /**
     * A new settings object is created on each call, so each check reads the current value.
     */
    private boolean isNoIqEnabled() {
        return !(new SMARTPersistenceSettings(context).isIqEnabled());
    }

    private boolean setShowAppsDrawerEnabled(boolean value) {
        return Settings.Global.putInt(context.getContentResolver(),
                "iq_pro_launcher_show_apps_drawer", value ? 1 : 0);
    }

    /**
     * An unset global is logged and treated as enabled. Any nonzero stored value also reads as
     * true.
     */
    private boolean isShowAppsDrawerEnabled() {
        boolean result = true;
        try {
            int value = Settings.Global.getInt(context.getContentResolver(),
                    "iq_pro_launcher_show_apps_drawer");
            result = value != 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(LOG_TAG, "Error while getting apps drawer setting", e);
        }
        return result;
    }

    private boolean isSplitScreenEnabled() {
        return BetaFeatureHelper.isFeatureEnabled(context, "split_screen");
    }

    private boolean isEduWorkspaceEnabled() {
        return BetaFeatureHelper.isFeatureEnabled(context, "edu_workspace");
    }

    /**
     * The reboot is posted with a 1000 ms delay on the main looper, using the PowerManager
     * captured here and the reason string "deviceowner". If no PowerManager is available, it only
     * logs.
     */
    private void rebootBoardDelayed() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            final int delay = 1000;
            Log.d(LOG_TAG, "Rebooting the board with delay: " + delay + " ms");
            uiHandler.postDelayed(() -> {
                Log.d(LOG_TAG, "Rebooting the board");
                pm.reboot("deviceowner");
            }, delay);
        } else {
            Log.e(LOG_TAG, "Cannot perform reboot. PowerManager is null");
        }
    }

    /**
     * All three conditions must hold: default user, API level R or higher, and the IQ Pro feature
     * available.
     */
    private boolean isIqProLauncherFeatureAvailable() {
        return SMARTUserHandle.isDefaultUser() && isAndroid11OrHigher()
                && smartiqProManager.isIQProFeatureAvailable();
    }

    private boolean isEducationModuleType() {
        return SMARTPersistenceStorage.getModuleType(context) == ModuleType.Education;
    }

    private boolean isShowAllApps() {
        return AdvancedSettings.isAllAppsInLibraryShown(this.context, false);
    }

    public boolean isWhiteboardLibraryEnabled() {
        return AdvancedSettings.isWhiteboardLibraryEnabled(this.context, true);
    }

    public String getRetentionPolicyDays() {
        return AdvancedSettings.getRetentionPolicyDays(this.context);
    }

    /**
     * The package name is sent both under the action string and as the extra key of the same name.
     * A null package is passed through unchanged.
     */
    private void sendSwitchAppNotification(String appPackage) {
        final Intent intent = new Intent();
        intent.setAction("com.android.systemui.channels.SWITCHAPP");
        intent.putExtra("com.android.systemui.channels.SWITCHAPP", appPackage);

        context.sendBroadcast(intent);
    }

    private void setHomeButtonState(boolean active) {
        final SMARTIOControlManager ioControlManager = new SMARTIOControlManager(context);
        ioControlManager.setHomeButtonState(active);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity Context.
     */
    private static void startActivity(Context context, String packageName, String activity) {
        final ComponentName componentName = new ComponentName(packageName, activity);
        final Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The initial capacity of 1 matches the single row added.
     */
    private static Cursor createCursor(String name, Object value) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{name}, 1);
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    private static boolean isAndroid11OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * When the launcher is enabled, recents and global settings buttons are added. Settings is
     * shown only while the launcher3 package is active, and recents is hidden while the ink
     * package is active. Otherwise, with IQ on and split screen enabled, only recents is added.
     * Example: if the active package is the ink app, both buttons are hidden in the first mode.
     */
    private void setupLauncher3CommonCommandBarButtons() {
        final CommonCommandBarManager ccbManager = new CommonCommandBarManager(context);
        if (getIQProLauncherSettingEnabled()) {
            ccbManager.addButton("button_recents");
            ccbManager.addButton("button_settings_global");
            ccbManager.registerPersistent(context, new ICommonCommandBarPackageListener() {
                @Override
                public void onActivePackageChanged(String packageName) {
                    Log.d(LOG_TAG, "Current package is: " + packageName);
                    boolean setting = LAUNCHER3_PACKAGE.equalsIgnoreCase(packageName);
                    ccbManager.setButtonVisibility("button_settings_global", setting);
                    setting = !SMART_INK_PACKAGE.equalsIgnoreCase(packageName);
                    ccbManager.setButtonVisibility("button_recents", setting);
                }
            });
        } else if (!isNoIqEnabled() && isSplitScreenEnabled()) {
            ccbManager.addButton("button_recents");
            ccbManager.registerPersistent(context, new ICommonCommandBarPackageListener() {
                @Override
                public void onActivePackageChanged(String packageName) {
                    Log.d(LOG_TAG, "Current package is: " + packageName);
                   boolean setting = !SMART_INK_PACKAGE.equalsIgnoreCase(packageName);
                   ccbManager.setButtonVisibility("button_recents", setting);
                }
            });
        }
        // The click listener is registered in every case, even when neither branch above added
        // buttons. Recents opens the launcher3 RecentsActivity and global settings opens the
        // settings app's MainActivity.
        ccbManager.registerPersistent(context, new ICommonCommandBarListener() {
            @Override
            public void onButtonStateChanged(ButtonChangeEvent event) {
                if ("button_recents".equals(event.getButtonId())) {
                    startActivity(context, LAUNCHER3_PACKAGE,
                            "com.android.quickstep.RecentsActivity");
                } else if ("button_settings_global".equals(event.getButtonId())) {
                    startActivity(context, SMART_SETTINGS_PACKAGE,
                            "com.norletor.commonsettings.MainActivity");
                }
            }
        });
    }

    private boolean isShareDataUsageEnable() {
        return AdvancedSettings.isShareDataUsageEnabled(context, false);
    }

    private static void trackIqEvent(Context context, String eventName, final JSONObject params) {
        MixPanelWrapper.track(context, eventName, params);
    }

    /**
     * With the launcher enabled, the launcher key is read; otherwise, if IQ mode is on, the
     * home-screen key is read. In no-IQ mode, or when the key is missing, the result is true.
     */
    private boolean isAllowAppStoreEnabled() {
        try {
            if (getIQProLauncherSettingEnabled()) {
                int value = Settings.Global.getInt(context.getContentResolver(), "iq_pro_launcher_allow_app_store");
                return value != 0;
            } else if (!isNoIqEnabled()) {
                int value = Settings.Global.getInt(context.getContentResolver(), "home_screen_launcher_allow_app_store");
                return value != 0;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.d(LOG_TAG, "Failed to find AllowAppStore setting value to read so assuming it's true!");
        }
        return true;
    }
}

package com.norletor.advancedsettingsprovider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norletor.commonframework.CommonFrameworkUtils;
import com.norletor.commonframework.ModuleType;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This provider gives access to the channels on this system, whether they are currently
 * enabled, and allows to enable/disable them.
 */
public class SMARTPickerProvider extends BaseSMARTSettingProvider {
    /**
     * Only gates the error log for unhandled queries.
     */
    private final boolean DEBUG = true;
    private final static String TAG = "SMARTPickerProvider";
    /**
     * The base URI lists every channel, and base + "/" + key addresses one channel.
     */
    public final static Uri SMART_PICKER_PROVIDER_URI = Uri.parse("content://com.android.settings.provider.SMARTPickerProvider");

    /**
     * The constant list of field names that can be enabled/disabled.
     */
    private final static String[] KEYS = new String[]{
            "whiteboard", // L2 module always enabled.
            "lessons",
            "chromium_channel",
            "input_bsq", // always enabled by system
            "screenshare_channel",
            "settings", // L2 module always enabled.
            "cleanup"
    };

    /**
     * Fields whose summary follows connectivity. They are filled in onCreate and rewritten by the
     * connectivity receiver.
     */
    private final List<FieldInfoResource> networkFields = new ArrayList<>();
    /**
     * Only keys in this map get a settings field. It is filled by initListOfApps.
     */
    private final Map<String, NameAndDrawable> appsCanBeDisabledMap = new HashMap<>();
    /**
     * Fixed states that override stored preferences in isEnabled. Writes that differ from them are
     * rejected in setEnabledAndNotify.
     */
    private final Map<String, Boolean> lockedStateMap = new TreeMap<>();

    // Channels that get enabled when no value is stored yet.
    private final String[] ALWAYS_ENABLED = new String[] {"whiteboard", "chromium_channel", "settings"};

    public SMARTPickerProvider() {
        super(R.string.display_name_channel_picker_section);
    }

    @Override
    protected boolean isDisabledSection() {
        // The section is disabled while the no IQ mode is enabled.
        return CommonFrameworkUtils.isNoIqEnabled(getContext());
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "Created");
        super.onCreate();

        setIconResource(R.drawable.ic_launcher_24px);

        // Must run before the KEYS loop, since that loop only adds fields for keys put in
        // appsCanBeDisabledMap.
        initListOfApps();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only keys with no stored value are seeded, so a choice made earlier survives restarts.
        for(String key : ALWAYS_ENABLED) {
            if(!prefs.contains(key)) {
                setEnabled(key, true);
            }
        }

        ArrayList<String> fieldsForUserMigration = new ArrayList<>();

        // If you want to add a field, the first thing is add it to the constant list of field
        // names KEYS
        for (String key : KEYS) {
            NameAndDrawable entry = appsCanBeDisabledMap.get(key);

            // Keys without an entry get no field but still answer queries. For example, on an
            // Education board only chromium_channel and screenshare_channel become fields.
            if (entry != null) {
                FieldInfoResource field = addField(FieldInfo.Type.Boolean, key, entry.stringId)
                        .withDisplayType("checkbox")
                        .withIconResource(entry.drawable)
                        .withLockdownBehavior(LockdownBehavior.OwnerValue);

                fieldsForUserMigration.add(key);

                networkFields.add(field);
                // This sets the summary once at creation. The receiver below keeps it in sync
                // afterwards.
                if (!SettingsProviderUtils.isNetworkAvailable(this.getContext())) {
                    field.withSummary(R.string.requires_a_network_connection);
                }
            }
        }

        // Every connectivity change rewrites the summary of all network fields and notifies each
        // one. R.string.empty clears the summary while a network is available.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNetworkAvailable = SettingsProviderUtils.isNetworkAvailable(SMARTPickerProvider.this.getContext());

                for (FieldInfoResource field : networkFields) {
                    field.withSummary(isNetworkAvailable ? R.string.empty : R.string.requires_a_network_connection);
                    SMARTPickerProvider.this.notifyFieldChanged(field.getID(), VariableFieldAttr.Summary);
                }
            }
        }, filter);

        // Only keys that actually became fields are migrated.
        migrateFieldsFromDefaultUser(fieldsForUserMigration.toArray(new String[0]));

        return true;
    }

    /**
     * Initializes the channels which can be disabled by the user and the locked channel states.
     */
    private void initListOfApps() {
        ModuleType boardType = SMARTPersistenceStorage.getModuleType(getContext());

        appsCanBeDisabledMap.put("chromium_channel", new NameAndDrawable(R.string.chromium, R.drawable.ic_chromium));

        if (boardType == ModuleType.Enterprise || boardType == ModuleType.Education) {
            // Education boards force lessons on at every onCreate, overwriting any stored value.
            if (boardType == ModuleType.Education) {
                setEnabled("lessons", true);
            }

            // Unlike lessons, screenshare is seeded only when nothing is stored yet.
            if (!hasDefaultValue("screenshare_channel")) {
                setEnabled("screenshare_channel", true);
            }

            appsCanBeDisabledMap.put("screenshare_channel", new NameAndDrawable(R.string.screenshare, R.drawable.ic_screen_share));
        }

        // input_bsq always reports enabled, and requests to turn it off are rejected.
        lockedStateMap.put("input_bsq", true);

        // Outside Enterprise and Education boards, screenshare is locked off, and lessons is
        // locked off on every board except Education, whatever the preferences hold.
        if (boardType != ModuleType.Enterprise && boardType != ModuleType.Education) {
            lockedStateMap.put("screenshare_channel", false);
        }

        if (boardType != ModuleType.Education) {
            lockedStateMap.put("lessons", false);
        }
    }

    private boolean hasDefaultValue(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.contains(key);
    }

    /**
     * Returns the enabled state of the cleanup policy.
     * @return Whether the cleanup policy is enabled or not.
     */
    private boolean isCleanUpEnabled() {
        // The fallback 0 means an unset policy counts as enabled.
        return AdvancedSettings.getCleanupPolicy(getContext(), 0) != -2; // -2 is disabled
    }

    /**
     * Returns whether or not the specified channel key is enabled.
     * @param key The key for the requested channel.
     * @return True if the specified channel is enabled, otherwise false.
     */
    private boolean isEnabled(String key) {
        Log.d(TAG, "Check enabled: " + key);
        /* In the no IQ mode, everything in this section is disabled. */
        if (CommonFrameworkUtils.isNoIqEnabled(getContext())) {
            return false;
        }
        // Cleanup is read from the cleanup policy, not from preferences or the locked states. The
        // no IQ check above still takes precedence.
        if (key.equals("cleanup")) {
            return isCleanUpEnabled();
        }

        // Locked states are checked before preferences, so a stored value for a locked key is
        // ignored.
        if (lockedStateMap.containsKey(key)) {
            Log.d(TAG, String.format("isEnabled locked state: %s=%s", key, lockedStateMap.get(key)));
            return lockedStateMap.get(key);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Keys with no stored value read as disabled.
        return prefs.getBoolean(key, false);
    }

    /**
     * Sets whether or not the specified channel is enabled.
     * @param key The key for the requested channel.
     * @param value Whether the specified channel is enabled.
     */
    private void setEnabled(String key, boolean value) {
        Log.d(TAG, "Set enabled: " + key + " " + value);
        // commit writes synchronously, so the value is stored before setEnabledAndNotify sends its
        // change notification.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(key, value).commit();
    }

    private void setEnabledAndNotify(String key, boolean value) {
        // A write equal to the locked value is stored as usual. A differing write is dropped with
        // no notification.
        if (lockedStateMap.containsKey(key) && lockedStateMap.get(key) != value) {
            Log.i(TAG, "Rejected request to change state of the locked channel: " + key);
            return;
        }

        setEnabled(key, value);

        if ("screenshare_channel".equals(key)) {
            SettingsProviderUtils.refreshUI(getContext());
        }

        ContentResolver contentResolver = getContext().getContentResolver();
        // The notification URI is base/key/enabled, not the base/key URI used by query.
        contentResolver.notifyChange(Uri.withAppendedPath(SMART_PICKER_PROVIDER_URI, key + "/enabled"), null);
    }

    /**
     * The query method.
     * @param uri Can be SMART_PICKER_PROVIDER_URI, interpreted as "list all the channels", or
     *            SMART_PICKER_PROVIDER_URI + "/" + key for a single channel.
     * @param projection Passed on to the settings and default user queries.
     * @param selection Passed on to the settings and default user queries.
     * @param selectionArgs Passed on to the settings and default user queries.
     * @param sortOrder Passed on to the settings and default user queries.
     * @return A cursor with the "channel" and "enabled" columns, or null if the URI is not handled.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "Query URI: " + uri);

        // Settings-provider URIs go to the base class before any channel handling.
        if (isSettingProviderURI(uri)) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        // When the default user's value applies, the whole query is answered from there.
        if (shouldTakeDefaultUserValue(null)) {
            Log.d(TAG, "Query to default user for value");

            return queryValueFromDefaultUser(uri, projection, selection, selectionArgs, sortOrder);
        }

        MatrixCursor cursor = null;

        // The single-channel URI is matched by exact string, so a trailing slash, query parameters
        // or an unknown key leave the cursor null.
        if (!uri.equals(SMART_PICKER_PROVIDER_URI)) {
            String path = uri.toString();
            for (String key : KEYS) {
                if (path.equals(SMART_PICKER_PROVIDER_URI.toString() + "/" + key)) {
                    cursor = new MatrixCursor(new String[]{"channel", "enabled"});
                    cursor.addRow(new Object[]{key, isEnabled(key)});
                    break;
                }
            }
        } else {
            // The user wants to return the settings for all the channel specially put in this section.
            cursor = new MatrixCursor(new String[]{"channel", "enabled"});

            for (String key : KEYS) {
                cursor.addRow(new Object[]{key, isEnabled(key)});
            }
        }

        if ((cursor == null || cursor.getCount() == 0) && DEBUG) {
            Log.e(TAG, "Unhandled query: " + uri);
        }

        return cursor;
    }

    @Override
    protected String getCategoryID() {
        return "application";
    }

    @Override
    protected int getPriorityInCategory() {
        return 100;
    }

    /**
     * The update method. In order to enable or disable a channel, the uri must match
     * SMART_PICKER_PROVIDER_URI + "/" + key. The new state is read as a boolean from the
     * "enabled" value.
     * @param uri The URI of the channel to change.
     * @param values Holds the "enabled" boolean value.
     * @param whereClause Passed on to the settings update.
     * @param whereArgs Passed on to the settings update.
     * @return Always 0 for channel updates.
     */
    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        Log.d(TAG, "Update URI: " + uri);
        if (isSettingProviderURI(uri)) {
            return super.update(uri, values, whereClause, whereArgs);
        }

        String path = uri.toString();
        // Keys are distinct, so at most one matches. Unknown keys are ignored, and the result is 0
        // either way.
        for (String key : KEYS) {
            if (path.equals(SMART_PICKER_PROVIDER_URI.toString() + "/" + key)) {
                setEnabledAndNotify(key, values.getAsBoolean("enabled"));
            }
        }

        return 0;
    }

    /**
     * The BaseSMARTSettingProvider requires us to implement a method for the Settings app to
     * read a field value. It just returns isEnabled().
     * @param fieldName [in] The name of the requested field.
     * @return The value it looked up, which was a boolean result.
     */
    @Override
    public Object getFieldValue(String fieldName) {
        // Names are not checked against KEYS. Any other name falls through to preferences and
        // reads false unless it is locked.
        return isEnabled(fieldName);
    }

    /**
     * The BaseSMARTSettingProvider requires us to implement a method for the Settings app to
     * set a field value. It just invokes setEnabledAndNotify().
     * @param fieldName [in] The name of the field we're changing.
     * @param newValue [in] The boolean state to which the field should be changed.
     * @return Whether the field is one of the channel fields.
     */
    @Override
    public boolean setFieldValue(String fieldName, Object newValue) {
        // Only names in KEYS are accepted. A non-Boolean newValue throws ClassCastException. A
        // rejected locked change still returns true.
        for(String key: KEYS)
        {
            if(key.equals(fieldName)) {
                setEnabledAndNotify(fieldName, (Boolean)newValue);
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getDisplayFragment() {
        return "launcher";
    }

    /**
     * The string resource and the drawable used for a channel's settings field.
     */
    private static class NameAndDrawable {
        int stringId;
        int drawable;

        public NameAndDrawable(int n, int d) {
            stringId = n;
            drawable = d;
        }
    }
}

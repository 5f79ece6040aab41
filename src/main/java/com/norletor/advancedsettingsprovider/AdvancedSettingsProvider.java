/*
 * Serves a set of advanced board settings through a content provider. Each setting is an entity
 * object that reads and writes one key in private shared preferences, Settings.Global, system
 * properties or a helper. onCreate builds the entities and keeps all of them in an ordered map,
 * and registers the visible ones as settings fields. It then fixes up stored state such as the
 * keyboard list, the alpha-channel lock and the retention policy. Reads go through query and
 * getFieldValue, and writes through update and setFieldValue. These look the entity up by key,
 * store the value, run key-specific side effects and notify the entity's URI. A main-looper
 * handler created at the end of onCreate is passed to the beta-feature observer and used by delete
 * for a delayed relaunch, so onCreate must run before those paths.
 */
package com.norletor.advancedsettingsprovider;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SMARTBuild;
import android.os.SysProperties;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.ModuleType;
import com.norletor.commonframework.SMARTBoardSettings;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.kappiq.utils.KappUtils;
import com.norletor.lib.Updater.Channel;
import com.norletor.lib.Updater.UpdateSettings;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.settingsprovider.validation.ErrorPromptValidationResponse;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.PromptValidationResponse;
import com.norletor.settingsprovider.validation.ValidationResponse;
import com.norletor.smartregionapi.IRegionRequestListener;
import com.norletor.smartregionapi.IRegionSystemService;
import com.norletor.smartregionapi.SMARTRegionSystemManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The display name resource goes to the base provider. The section reports itself hidden, sits in
 * category "system" and has priority 2000 within it.
 */
public class AdvancedSettingsProvider extends BaseSMARTSettingProvider {

    /**
     * Doubles as the name of the private SharedPreferences file opened in onCreate and
     * setFieldValue, so renaming it would point every non-system entity at a new, empty file.
     */
    private static final String TAG = "AdvSettingsProv";
    /**
     * Broadcast to all users after the "kapp_share_usage_data" value is written.
     */
    private static final String SMART_SHAREDDATA_MODE_CHANGED =
            "android.intent.action.SMART_SHAREDDATA_MODE_CHANGED";
    /**
     * Shared by the retention entity, repairRetentionPolicy, the "Enable library" side effect and
     * the list of keys migrated from the default user.
     */
    final private static String RETENTION_POLICY_KEY = "Retention policy";
    final private static String MIXPANEL_REPO_KEY = "Mixpanel repo";

    /**
     * Default for "Use Release App Store": true for any build type other than "userdebug", so a
     * "user" or "eng" build gives true.
     */
    private static final boolean IS_RELEASE_APTOIDE_STORE = !"userdebug".equals(Build.TYPE);

    /**
     * Values returned by the read-only cwb_eraser_* entities: this set when SMARTBoardSettings
     * reports a BSQ panel, the GEN5 set otherwise.
     */
    private static final Integer BSQ_ERASER_TIP_MOVING_TOLERANCE = 0;
    private static final Integer BSQ_ERASER_FIST_MOVING_TOLERANCE = 60;
    private static final Integer BSQ_ERASER_PALM_MOVING_TOLERANCE = 70;

    private static final Integer GEN5_ERASER_TIP_MOVING_TOLERANCE = 0;
    private static final Integer GEN5_ERASER_FIST_MOVING_TOLERANCE = 60;
    private static final Integer GEN5_ERASER_PALM_MOVING_TOLERANCE = 110;

    /**
     * True only for the Education module type; it picks the default retention policy and the
     * default of "Enable library".
     */
    private boolean isWBLibDefaultEnabled;
    /**
     * Entry 2 of retentionPolicies for Education and entry 3 otherwise, so the array resource must
     * hold at least four entries.
     */
    private String mDefaultRetPolicy;
    private String[] retentionPolicies;
    private IRegionSystemService regionSystemService;
    /**
     * Receives the new country code whenever "Country" is set.
     */
    private WifiBandsUpdater mWifiBandsUpdater;
    /**
     * Kept so the Disabled flag can be toggled after creation; add returns null for hidden
     * entities, and the channel code checks for that.
     */
    private FieldInfoResource enableAlphaChannelField = null;
    private FieldInfoResource allowManualInstallationOfAppsField = null;
    /**
     * Main-looper handler made at the end of onCreate; delete and the beta-feature observer rely
     * on it being set.
     */
    private Handler handler;

    public AdvancedSettingsProvider() {
        super(R.string.display_name_advanced_section);
    }

    /**
     * Base for one setting. The key is both the map key in mEntities and the last URI segment, and
     * the dialog type becomes the third cursor column. mIsSystem tells subclasses to use
     * Settings.Global instead of shared preferences.
     */
    private abstract static class IAdvancedSettingsEntity<T> {
        private String mKey;
        private String mDialogType;
        private boolean mHidden;
        protected boolean mIsSystem;

        public IAdvancedSettingsEntity(String key, boolean isSystem, String dialogType,
                boolean isHidden) {
            mKey = key;
            mDialogType = dialogType;
            mHidden = isHidden;
            mIsSystem = isSystem;
        }

        /**
         * The Authority
         *
         * @return
         */
        final public String getAuthority() {
            return "content://smart.settings.advanced."
                    + "AdvancedSettingsProvider/" + getKey();
        }

        /**
         * The type of this key
         *
         * @return
         */
        public abstract FieldInfo.Type getType();

        /**
         * The value of this setting
         *
         * @return
         */
        public abstract T getValue();

        /**
         * Set a value on this entity
         *
         * @param obj
         */
        public abstract void setValue(Object obj);

        /**
         * String form placed in the cursor's value column.
         */
        protected abstract String getStringValue();

        /**
         * Add a row to the cursor
         *
         * @param c
         */
        public void addRowToCursor(MatrixCursor c) {
            // Row order matches the key, value and type columns that query builds.
            c.addRow(new String[] {
                    mKey, getStringValue(), mDialogType
            });
        }

        /**
         * Getter for the key
         *
         * @return
         */
        final public String getKey() {
            return mKey;
        }

        /**
         * Getter for hidden property
         *
         * @return
         */
        final public boolean isHidden() {
            // Hidden entities still live in mEntities and answer per-key queries and writes; only
            // the full listing and field registration skip them.
            return mHidden;
        }

    }

    /**
     * Return a default value based on configuration
     */
    private static class BooleanAdvancedSettingsEntity extends
            IAdvancedSettingsEntity<Boolean> {

        /**
         * Holds the value for non-system entities, and for system ones supplies the seed written
         * to Settings.Global when the global key is missing.
         */
        private SharedPreferences mPrefs;
        private boolean mDefaultValue;

        protected ContentResolver mContentResolver;

        public BooleanAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                                             String key, boolean isSystem, String dialogType,
                                             boolean isHidden, boolean defaultValue) {
            super(key, isSystem, dialogType, isHidden);
            this.mPrefs = prefs;
            this.mDefaultValue = defaultValue;
            this.mContentResolver = cr;
        }

        public BooleanAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                String key, boolean isSystem, String dialogType) {
            this(cr, prefs, key, isSystem, dialogType, false, false);
        }

        @Override
        public Boolean getValue() {
            // A system entity reads Settings.Global, where any non-zero int means true. A missing
            // key is seeded from the preference, or else the default, so the first read writes
            // Global and returns that same preference value. Later reads come from Global.
            if (mIsSystem) {
                try {
                    return (Settings.Global.getInt(mContentResolver, getKey()) != 0);
                } catch (Settings.SettingNotFoundException e) {
                    Settings.Global.putInt(mContentResolver, getKey(), 
                                            mPrefs.getBoolean(getKey(), mDefaultValue) ? 1 : 0);
                }
            }
            return mPrefs.getBoolean(getKey(), mDefaultValue);
        }

        @Override
        public void setValue(Object obj) {
            // Only the exact string "true" stores true (Boolean.TRUE qualifies, since its toString
            // is "true"). "TRUE", "1" or any other value stores false, or 0 in Settings.Global. A
            // system entity writes only Global, so its preference copy stays as it was.
            if (mIsSystem) {
                Settings.Global.putInt(mContentResolver, 
                                       getKey(), obj.toString().equals("true") ? 1 : 0);
            } else {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(getKey(), obj.toString().equals("true"));
                // commit writes synchronously, so a getValue right afterwards sees the new value.
                editor.commit();
            }
        }

        @Override
        protected String getStringValue() {
            // For a system entity this read can seed Settings.Global, so even listing the provider
            // can write settings.
            return getValue().toString();
        }

        @Override
        public FieldInfo.Type getType() {
            return FieldInfo.Type.Boolean;
        }
    }

    /**
     * Same storage split as the boolean entity, holding strings. The default may be null, in which
     * case a missing key reads as null.
     */
    private static class StringAdvancedSettingsEntity extends
            IAdvancedSettingsEntity<String> {

        private SharedPreferences mPrefs;
        private String mDefaultValue = null;
        private ContentResolver mContentResolver;

        public StringAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                String key, boolean isSystem, String dialogType, boolean isHidden,
                String defaultValue) {
            super(key, isSystem, dialogType, isHidden);
            this.mPrefs = prefs;
            this.mDefaultValue = defaultValue;
            this.mContentResolver = cr;
        }

        public StringAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                String key, boolean isSystem, String dialogType, boolean isHidden) {
            this(cr, prefs, key, isSystem, dialogType, isHidden, null);
        }

        @Override
        public String getValue() {
            // A null Global value means the key is missing; it is seeded from the preference or
            // the default, and that same value is returned.
            if (mIsSystem) {
                String ret = Settings.Global.getString(mContentResolver, getKey());

                if (ret != null) {
                    return ret;
                } else {
                    Settings.Global.putString(mContentResolver, 
                                                getKey(), mPrefs.getString(getKey(), mDefaultValue));
                }
            }
            return mPrefs.getString(getKey(), mDefaultValue);
        }

        @Override
        public void setValue(Object obj) {
            // Non-String input is ignored without error, so an Integer 5 changes nothing; update
            // passes ContentValues objects through without converting them.
            if (obj instanceof String) {
                if (mIsSystem) {
                    Settings.Global.putString(mContentResolver, getKey(), (String) obj);
                } else {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString(getKey(), (String) obj);
                    editor.commit();
                }
            }
        }

        @Override
        protected String getStringValue() {
            return getValue();
        }

        @Override
        public FieldInfo.Type getType() {
            return FieldInfo.Type.String;
        }
    }

    /**
     * Integer setting with the same Global and preference split, reported to the field layer as a
     * Number.
     */
    private static class IntegerAdvancedSettingsEntity extends IAdvancedSettingsEntity<Integer> {

        private SharedPreferences mPrefs;
        private int mDefaultValue = 0;

        protected ContentResolver mContentResolver;

        public IntegerAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                String key, boolean isSystem, String dialogType, boolean isHidden,
                int defaultValue) {
            super(key, isSystem, dialogType, isHidden);
            this.mPrefs = prefs;
            this.mDefaultValue = defaultValue;
            this.mContentResolver = cr;
        }

        public IntegerAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                String key, boolean isSystem, String dialogType) {
                this(cr, prefs, key, isSystem, dialogType, false, 0);
        }

        @Override
        public Integer getValue() {
            // On a missing Global key the preference or default is written to Global and returned;
            // for "Small update dialog delay" with nothing stored this writes and returns 0.
            if (mIsSystem) {
                try {
                    return Settings.Global.getInt(mContentResolver, getKey());
                } catch (Settings.SettingNotFoundException e) {
                    Settings.Global.putInt(mContentResolver, getKey(),
                                            mPrefs.getInt(getKey(), mDefaultValue));
                }
            }
            return mPrefs.getInt(getKey(), mDefaultValue);
        }

        @Override
        public void setValue(Object obj) {
            // Integer and Long are taken directly, and a Long keeps only its low 32 bits, so
            // 4294967297L becomes 1. Anything else must be a String. When parsing or the cast
            // fails, nothing is stored.
            int value = 0;
            try {
                if (obj instanceof Integer) {
                    value = (Integer) obj;
                } else if (obj instanceof Long) {
                    value = (int) (long) obj;
                } else {
                    value = Integer.parseInt((String) obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure leaves the stored value untouched, yet setFieldValue still
                // returns true and sends a change notification.
                return;
            }
            if (mIsSystem) {
                Settings.Global.putInt(mContentResolver, getKey(), value);
            } else {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putInt(getKey(), value);
                editor.commit();
            }
        }

        @Override
        protected String getStringValue() {
            // String.valueOf of the boxed result, so a stored 2500 shows in the cursor as "2500".
            return String.valueOf(getValue());
        }

        @Override
        public FieldInfo.Type getType() {
            return FieldInfo.Type.Number;
        }
    }

    /**
     * Read-only integer: storage is inherited, but setValue ignores every input, so writes through
     * update or setFieldValue still count as found yet change nothing.
     */
    private static class ImmutableIntegerAdvancedSettingsEntity extends IntegerAdvancedSettingsEntity {
        public ImmutableIntegerAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                                                      String key, boolean isSystem, String dialogType,
                                                      boolean isHidden, int defaultValue) {

            super(cr, prefs, key, isSystem, dialogType, isHidden, defaultValue);
        }

        public ImmutableIntegerAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                                                      String key, boolean isSystem, String dialogType) {
            this(cr, prefs, key, isSystem, dialogType, false, 0);
        }

        @Override
        public void setValue(Object obj) {
        }
    }

    /**
     * The value is the one given. setValue does nothing, as for the immutable integer entity.
     */
    private static class ImmutableStringAdvancedSettingsEntity extends IAdvancedSettingsEntity<String> {
        /**
         * Fixed at construction; this entity has no backing store, and its system flag is always
         * false.
         */
        private final String mValue;

        public ImmutableStringAdvancedSettingsEntity(String key, boolean isHidden, String value,
                                                     String dialogType) {
            super(key, false, dialogType, isHidden);
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public void setValue(Object obj) {
        }

        @Override
        protected String getStringValue() {
            return mValue;
        }

        @Override
        public FieldInfo.Type getType() {
            return FieldInfo.Type.String;
        }
    }

    private static class FloatAdvancedSettingsEntity extends
            IAdvancedSettingsEntity<Float> {

        private SharedPreferences mPrefs;
        private float mDefaultValue = 0.0f;

        protected ContentResolver mContentResolver;

        public FloatAdvancedSettingsEntity(ContentResolver cr, SharedPreferences prefs,
                String key, boolean isSystem, String dialogType, boolean isHidden,
                float defaultValue) {
            super(key, isSystem, dialogType, isHidden);
            this.mPrefs = prefs;
            this.mDefaultValue = defaultValue;
            this.mContentResolver = cr;
        }

        @Override
        public Float getValue() {
            // A missing Global key is seeded from the preference or default and that value is
            // returned, for example 3.0 for "Miracast IDR Request Window".
            if (mIsSystem) {
                try {
                    return Settings.Global.getFloat(mContentResolver, getKey());
                } catch (Settings.SettingNotFoundException e) {
                    Settings.Global.putFloat(mContentResolver, getKey(),
                                             mPrefs.getFloat(getKey(), mDefaultValue));
                }
            }
            return mPrefs.getFloat(getKey(), mDefaultValue);
        }

        @Override
        public void setValue(Object obj) {
            // Float and Double are taken directly, with a Double narrowed to float. Other input
            // must be a String, and on a parse failure nothing is stored.
            float value = 0;
            try {
                if (obj instanceof Float) {
                    value = (Float) obj;
                } else if (obj instanceof Double) {
                    value = (float) (double) obj;
                } else {
                    value = Float.parseFloat((String) obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is stored, but the caller still reports success.
                return;
            }
            if (mIsSystem) {
                Settings.Global.putFloat(mContentResolver, getKey(), value);
            } else {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putFloat(getKey(), value);
                editor.commit();
            }
        }

        @Override
        protected String getStringValue() {
            return String.valueOf(getValue());
        }

        @Override
        public FieldInfo.Type getType() {
            return FieldInfo.Type.String;
        }
    }

    /**
     * An entity which represents a boolean system property
     */

    private static class BooleanSysPropSettingsEntity extends IAdvancedSettingsEntity<Boolean> {

          private final boolean mDefaultValue;
          protected final String mSystemPropName;

          /**
           * Always a system checkbox entity. The key names the setting, while mSystemPropName is
           * the property actually read and written.
           */
          BooleanSysPropSettingsEntity(String key, String systemPropName, boolean isHidden,
                                       boolean defaultValue) {
              super(key, true, "CheckBox", isHidden);
              mSystemPropName = systemPropName;
              mDefaultValue = defaultValue;
          }

          public Boolean isNotSet() {
              // An empty string counts as unset, so a property set explicitly to "" also returns
              // true.
              return SysProperties.getString(mSystemPropName, "").isEmpty();
          }

          @Override
          public Boolean getValue() {
              return SysProperties.getBoolean(mSystemPropName, mDefaultValue);
          }

          @Override
          public void setValue(Object obj) {
              // Any value other than the string "true" writes false.
              SysProperties.setBoolean(mSystemPropName, obj.toString().equals("true"));
          }

          @Override
          protected String getStringValue() {
              return getValue().toString();
          }

          @Override
          public FieldInfo.Type getType() {
              return FieldInfo.Type.Boolean;
          }
      }

     /**
      * Ignores its own key and the preferences: the value lives in the Global setting
      * "SMART_BOARD_PID", reads 0 when absent and is never seeded on read.
      */
     private static class CachedBoardPIDEntity extends IntegerAdvancedSettingsEntity {

        public CachedBoardPIDEntity(ContentResolver cr,
                                    String key, String dialogType, boolean isHidden) {
            super(cr, null, key, true, dialogType, isHidden, 0);
        }

        @Override
        public Integer getValue() {
            return Settings.Global.getInt(mContentResolver, "SMART_BOARD_PID", 0);
        }

        @Override
        public void setValue(Object obj) {
            try {
                int value;
                if (obj instanceof Integer) {
                    value = ((Integer) obj).intValue();
                } else if (obj instanceof Long) {
                    value = (int) ((Long) obj).longValue();
                } else {
                    value = Integer.parseInt((String) obj);
                }
                // Only 0 to 255 is stored: "146" is written, while "300" or -1 is dropped
                // silently, and a parse failure is only printed.
                if (value >= 0 && value <= 255) {
                    Settings.Global.putInt(mContentResolver, "SMART_BOARD_PID", value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
      }


    /**
     * Insertion order is kept, so the full listing in query returns rows in the order add was
     * called; a repeated key would replace the earlier entity in place.
     */
    private Map<String, IAdvancedSettingsEntity> mEntities =
            new LinkedHashMap<String, IAdvancedSettingsEntity>();

    @Override
    protected String getCategoryID() {
        return "system";
    }

    @Override
    public boolean onCreate() {
        // The base provider is set up before any field is added.
        super.onCreate();

        regionSystemService = new SMARTRegionSystemManager(getContext());
        // A region mapping result of any kind schedules a delayed reboot. Mapping is requested
        // whenever the webservice subdomain changes, and that field's validator answers with a
        // reboot prompt.
        regionSystemService.setRequestListener(new IRegionRequestListener() {
            @Override
            public void onMappingFetchResult(RegionResponse response) {
                Log.d(TAG, "onMappingFetchResult " + response.name());
                Utils.rebootBoardDelay(getContext());
            }
        });

        mWifiBandsUpdater = new WifiBandsUpdater(getContext());

        // Runs on every create and writes 1 whenever the stored value differs from 1.
        checkDeviceProvisioned();

        ModuleType moduleType = SMARTPersistenceStorage.getModuleType(getContext());
        // Loaded before the defaults below, which index into it.
        retentionPolicies = getContext().getResources().
                getStringArray(R.array.kappwhiteboard_retention_policy_settings);

        SharedPreferences curPref = 
                getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);

        ContentResolver cr = getContext().getContentResolver();

        isWBLibDefaultEnabled = moduleType == ModuleType.Education;
        mDefaultRetPolicy = isWBLibDefaultEnabled ? retentionPolicies[2] : retentionPolicies[3];
        Log.d(TAG, "isWBLibDefaultEnabled: " + isWBLibDefaultEnabled +
                                       " DefaultRetPolicy: " + mDefaultRetPolicy);

        // On this platform the usage-data, saving-whiteboards and whiteboard Bluetooth entities
        // are hidden.
        final boolean isMooseBoard = SMARTBuild.MODEL.isPlatform995();

        final IntegerAdvancedSettingsEntity updateDialogEntity = new IntegerAdvancedSettingsEntity(
                cr, curPref, "Small update dialog delay", true, "EditText");
        final BooleanAdvancedSettingsEntity miracastEntity = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Show Miracast Dialog", false, "CheckBox");
        final BooleanAdvancedSettingsEntity remoteSharingEntity = 
                new BooleanAdvancedSettingsEntity(cr, curPref, "Disable Remote Sharing", 
                false, "CheckBox", true, false);
        final StringAdvancedSettingsEntity subdomainEntity = new StringAdvancedSettingsEntity(
                cr, curPref, "Set webservice subdomain", true, "EditText", false, "");
        final StringAdvancedSettingsEntity countryEntity = new StringAdvancedSettingsEntity(
                cr, curPref, "Country", true, "CheckBox", true);
        final BooleanAdvancedSettingsEntity showAllAppsInLibrary = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Show all installed apps in apps library", true, "CheckBox");
        final BooleanAdvancedSettingsEntity appStoreEnvEntity = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Use Release App Store", true, "CheckBox",  false, IS_RELEASE_APTOIDE_STORE);
        // Not backed by preferences: reads and writes go through AllowInstallAppsHelper.
        final BooleanAdvancedSettingsEntity allowManualInstallationOfApps = new AllowInstallAppsEntity(
                cr, curPref, "Allow manual installation of apps", false, "CheckBox", getContext());
        final BooleanAdvancedSettingsEntity shortUpdateTesting = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Short Update Testing Mode", true, "CheckBox");
        final BooleanAdvancedSettingsEntity shareUsageDataEntity
                = new BooleanAdvancedSettingsEntity(cr, curPref, "kapp_share_usage_data",
                false, "CheckBox", isMooseBoard, true);
        final BooleanAdvancedSettingsEntity usbTouchEntity = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Enable USB touch", true, "CheckBox",
                false, true);
        final BooleanAdvancedSettingsEntity libraryOnOffConfig
                = new BooleanAdvancedSettingsEntity(cr, curPref,
                "Enable library", false, "CheckBox",
                false, isWBLibDefaultEnabled);
        final BooleanAdvancedSettingsEntity verboseLoggingOnOffConfig
                = new BooleanAdvancedSettingsEntity(cr, curPref,
                "Enable verbose logging", true, "CheckBox");
        final StringAdvancedSettingsEntity retentionPolicyEntity
                = new StringAdvancedSettingsEntity(cr, curPref, RETENTION_POLICY_KEY,
                false, "EditText", false, mDefaultRetPolicy);
        // Hidden; its default is the device serial from Build.getSerial, read once here.
        final StringAdvancedSettingsEntity boardNameEntity
                = new StringAdvancedSettingsEntity(cr, curPref, "Board name",
                true, "EditText", true, Build.getSerial());
        final BooleanAdvancedSettingsEntity isSavingWhiteboardsEnabled = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Saving whiteboards", false, "CheckBox", isMooseBoard, true);
        final BooleanAdvancedSettingsEntity isSharedWhiteboardEnabled
                = new BooleanAdvancedSettingsEntity(cr, curPref, "Enable Shared Whiteboard", false,
                "CheckBox", true, true);

        final BooleanAdvancedSettingsEntity resetBrowser = new BooleanAdvancedSettingsEntity(
                cr, curPref, "browser_reset_key", false, "CheckBox", false, true);
        final BooleanAdvancedSettingsEntity resetOtherApp = new BooleanAdvancedSettingsEntity(
                cr, curPref, "other_app_reset_key", false, "CheckBox", false, true);
        final BooleanAdvancedSettingsEntity restoreLauncherIqPro = new BooleanAdvancedSettingsEntity(
                cr, curPref, "launcher_pro_restore_key", false, "CheckBox", true, true);
        final BooleanAdvancedSettingsEntity areAnnotationsEnabled = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Enable Annotations", false, "CheckBox", true, true);
        final BooleanAdvancedSettingsEntity isPressureSensitivePenEnabled = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Enable Pressure Sensitive Pen", false, "CheckBox", true,
                SMARTBuild.isKashmirK2() || SMARTBuild.isKashmirKX());

        // Both this default and the spotlight default are true only when the hardware touchscreen
        // implementation string is "kansas".
        final boolean magicPenDefValue = Hardware.nonNullStringValue("touchscreen.$impl").equals("kansas");
        // The magic pen and spotlight entities are hidden unless the current user is the owner and
        // the model is a scaler board.
        final boolean isOwnerScalerBoard = SMARTUserHandle.isOwnerUser() ? SMARTBuild.MODEL.isScalerBoard() : false;
        final BooleanAdvancedSettingsEntity magicPenEnabled = new BooleanAdvancedSettingsEntity(
            cr, curPref, "magic_pen_enabled", true, "CheckBox", !isOwnerScalerBoard,
            magicPenDefValue);

        final boolean spotlightDefValue = Hardware.nonNullStringValue("touchscreen.$impl").equals("kansas");
        final boolean isSpotlightOwnerScalerBoard = SMARTUserHandle.isOwnerUser() ? SMARTBuild.MODEL.isScalerBoard() : false;
        final BooleanAdvancedSettingsEntity spotlightEnabled = new BooleanAdvancedSettingsEntity(
            cr, curPref, "spotlight_enabled", true, "CheckBox", !isSpotlightOwnerScalerBoard,
            spotlightDefValue);


        // The key text is only a label; this entity stores into "SMART_BOARD_PID".
        final IntegerAdvancedSettingsEntity cachedBoardPid = new CachedBoardPIDEntity(cr,
                "Cached Board PID(146:GEN5,158:BSQ)", "EditText", false);

        final IntegerAdvancedSettingsEntity nbRCAccessMode = new IntegerAdvancedSettingsEntity(cr, curPref,
                "NBRemoteControlAccessMode", false, "EditText", false, 0);

        // 3600 for the Enterprise module type and -1 for every other module type; the entity is
        // hidden.
        final int boardResetPolicyDefault = (moduleType == ModuleType.Enterprise) ? 3600 : -1;
        final IntegerAdvancedSettingsEntity boardResetPolicy = new IntegerAdvancedSettingsEntity(cr,
                curPref, "board_reset_policy_key", false, "EditText",
                true, boardResetPolicyDefault);

        // Both values are computed once at create time and are read-only afterwards.
        final ImmutableStringAdvancedSettingsEntity mixpanelRepo
                = new ImmutableStringAdvancedSettingsEntity(MIXPANEL_REPO_KEY, true, getMixpanelKey(), "EditText");
        final ImmutableStringAdvancedSettingsEntity mixpanelUserId
                = new ImmutableStringAdvancedSettingsEntity("Mixpanel Userid", true, KappUtils.getHashedSerialNumber(), "EditText");

        // Read-only: getValue is overridden per panel type and the inherited setValue does
        // nothing, so the preference file is never read. A GEN5 panel reads palm tolerance 110, a
        // BSQ panel 70.
        final ImmutableIntegerAdvancedSettingsEntity cwbEraserTipMovingTolerance
                = new ImmutableIntegerAdvancedSettingsEntity(cr, curPref, "cwb_eraser_tip_moving_tolerance", true, "EditText") {
            @Override
            public Integer getValue() {
                return SMARTBoardSettings.isBsqPanelType(getContext()) ? BSQ_ERASER_TIP_MOVING_TOLERANCE : GEN5_ERASER_TIP_MOVING_TOLERANCE;
            }
        };
        final ImmutableIntegerAdvancedSettingsEntity cwbEraserFistMovingTolerance
                = new ImmutableIntegerAdvancedSettingsEntity(cr, curPref, "cwb_eraser_fist_moving_tolerance", true, "EditText") {
            @Override
            public Integer getValue() {
                return SMARTBoardSettings.isBsqPanelType(getContext()) ? BSQ_ERASER_FIST_MOVING_TOLERANCE : GEN5_ERASER_FIST_MOVING_TOLERANCE;
            }
        };
        final ImmutableIntegerAdvancedSettingsEntity cwbEraserPalmMovingTolerance
                = new ImmutableIntegerAdvancedSettingsEntity(cr, curPref, "cwb_eraser_palm_moving_tolerance", true, "EditText") {
            @Override
            public Integer getValue() {
                return SMARTBoardSettings.isBsqPanelType(getContext()) ? BSQ_ERASER_PALM_MOVING_TOLERANCE : GEN5_ERASER_PALM_MOVING_TOLERANCE;
            }
        };
        final BooleanAdvancedSettingsEntity cwbEnableLowLatencyWetInk = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Enable Low Latency Wet Ink", true, "CheckBox", false, false);
        final BooleanAdvancedSettingsEntity cwbEnableLowLatencyFingerWetInk = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Enable Low Latency Finger Wet Ink", true, "CheckBox", false, false);
        final FloatAdvancedSettingsEntity cwbWetInkPredictionScaler
                = new FloatAdvancedSettingsEntity(cr, curPref, "cwb_wet_ink_prediction_scaler", true, "EditText", false, 10.f);
        final FloatAdvancedSettingsEntity cwbWetInkEnablePredictionAvgDstThreshold
                = new FloatAdvancedSettingsEntity(cr, curPref, "cwb_wet_ink_enable_prediction_avg_dst_threshold", true, "EditText", false, 1f);
        final IntegerAdvancedSettingsEntity cwbWetInkPredictDirFromXPts
                = new IntegerAdvancedSettingsEntity(cr, curPref, "cwb_wet_ink_predict_dir_from_x_pts_threshold", true, "EditText", false, 3);

        final IntegerAdvancedSettingsEntity handwritingTextRecognitionDelay
                = new IntegerAdvancedSettingsEntity(cr, curPref, "handwriting_text_recognition_delay", true, "EditText", false, 2500);

        final BooleanAdvancedSettingsEntity handwritingTextRecognitionUseMLKit = new BooleanAdvancedSettingsEntity(
                cr, curPref, "Use Android Ink-To-Text", true, "CheckBox", false, false);
        // The system update channel is read once. The alpha checkbox defaults to whether it is
        // ALPHA, and the hidden "Channel" entity defaults to its integer value.
        final Channel selectedChannel = UpdateSettings.getSystemChannel(getContext());
        final boolean isAlphaChannel = (selectedChannel == Channel.ALPHA);
        final IAdvancedSettingsEntity<Boolean> enableAlphaChannel
                = new BooleanAdvancedSettingsEntity(cr, curPref, "Enable alpha channel",
                true, "CheckBox", false, isAlphaChannel);
        final IntegerAdvancedSettingsEntity channelEntity
                = new IntegerAdvancedSettingsEntity(cr, curPref, "Channel", true, "EditText", true,
                selectedChannel.getIntegerValue());

        // Backed by the logd properties rather than by any preference.
        final ChattyPropSettingsEntity isChattyEnabled =
            new ChattyPropSettingsEntity("chatty_logs", false, true);

        IntegerAdvancedSettingsEntity bitrate = new IntegerAdvancedSettingsEntity(cr, curPref,
                "Miracast Max Bitrate", true, "EditText", false, 0);
        IntegerAdvancedSettingsEntity latencyAudio = new IntegerAdvancedSettingsEntity(cr, curPref,
                "Miracast Latency Audio", true, "EditText", false, 20000);
        IntegerAdvancedSettingsEntity latencyVideo = new IntegerAdvancedSettingsEntity(cr, curPref,
                "Miracast Latency Video", true, "EditText", false, 20000);

        FloatAdvancedSettingsEntity idrRequestWindow = new FloatAdvancedSettingsEntity(cr, curPref,
                "Miracast IDR Request Window", true, "EditText", false, 3f);

        // Reads and writes the persist.chromium.fullscreen property, passing true as the default.
        BooleanSysPropSettingsEntity chromiumFullscreenVideo = new BooleanSysPropSettingsEntity(
                "chromium_fullscreen_video", "persist.chromium.fullscreen", false, true);
        final BooleanAdvancedSettingsEntity isWbBtServicesEnabled
                = new BooleanAdvancedSettingsEntity(cr, curPref,
                "Whiteboard Bluetooth Services",
                true, "CheckBox", isMooseBoard, true);

        final BooleanAdvancedSettingsEntity isCCBMinimizable
                = new BooleanAdvancedSettingsEntity(cr, curPref,
                "Command Bar minimize for external apps",
                true, "CheckBox", false, false);

        if (SMARTBuild.MODEL.isPlatform811() && chromiumFullscreenVideo.isNotSet()) {
            // On 811 boards chromium fullscreen video defaults to off while unset.
            chromiumFullscreenVideo.setValue(false);
        }


        // Runs before the entities are registered; it touches only the keyboard preference flag
        // and Settings.Secure.
        setKeyboardLayouts(curPref);

        // ==== Add every property to Settings ====
        add(updateDialogEntity);
        add(miracastEntity);
        add(remoteSharingEntity);
        // Empty input is allowed, and every value gets the same reboot prompt response, matching
        // the region-mapping reboot that setFieldValue starts.
        add(subdomainEntity).addSimpleOption("inputEmptyAllowed", true).withValidation(new FieldValidationCallback() {
            @Override
            public ValidationResponse validateField(String fieldName, Object fieldValue) {
                return new PromptValidationResponse(
                        getContext(), R.string.need_reboot_title, R.string.need_reboot_desc);
            }
        });
        add(countryEntity);
        add(showAllAppsInLibrary);
        // Kept so runDeferredInit and onBetaFeatureChanged can toggle its Disabled flag.
        allowManualInstallationOfAppsField = add(allowManualInstallationOfApps);

        add(appStoreEnvEntity);
        add(shortUpdateTesting);
        add(shareUsageDataEntity);
        add(usbTouchEntity);
        add(libraryOnOffConfig);
        add(verboseLoggingOnOffConfig);
        add(retentionPolicyEntity);
        add(channelEntity);
        add(isSavingWhiteboardsEnabled);
        add(isSharedWhiteboardEnabled);
        add(areAnnotationsEnabled);
        add(isPressureSensitivePenEnabled);
        add(magicPenEnabled);
        add(isWbBtServicesEnabled);
        add(spotlightEnabled);
        add(boardNameEntity);
        enableAlphaChannelField = add(enableAlphaChannel);
        add(resetBrowser);
        add(resetOtherApp);
        add(restoreLauncherIqPro);
        add(boardResetPolicy);
        add(mixpanelRepo);
        add(mixpanelUserId);
        add(cachedBoardPid);
        add(nbRCAccessMode);
        add(cwbEraserTipMovingTolerance);
        add(cwbEraserFistMovingTolerance);
        add(cwbEraserPalmMovingTolerance);
        add(cwbEnableLowLatencyWetInk);
        add(cwbEnableLowLatencyFingerWetInk);
        add(cwbWetInkPredictionScaler);
        add(cwbWetInkEnablePredictionAvgDstThreshold);
        add(cwbWetInkPredictDirFromXPts);
        add(handwritingTextRecognitionDelay);
        add(handwritingTextRecognitionUseMLKit);
        add(isChattyEnabled);
        add(bitrate);
        add(latencyAudio);
        add(latencyVideo);

        // Accepts only String input that Float.parseFloat can read, such as "2.5"; anything else,
        // a Float object included, gets an error prompt.
        add(idrRequestWindow).withValidation(new FieldValidationCallback() {
            @Override
            public ValidationResponse validateField(String fieldName, Object fieldValue) {
                if (fieldValue instanceof String) {
                    try {
                        Float.parseFloat((String) fieldValue);
                        return new ValidationResponse(ValidationContract.ResponseType.Allowed);
                    } catch (RuntimeException e) {
                        Log.d(TAG, "Incorrect typed value, impossible to parse into float: " + fieldValue);
                    }

                }
                return new ErrorPromptValidationResponse("Incorrect input",
                        "Only float number is allowed", "Cancel");
            }
        });

        // Added only on the iQV811 and iQM995 models. On other models the key is absent from
        // mEntities, and writes to it return false.
        if (SMARTBuild.MODEL == ModelType.iQV811 || SMARTBuild.MODEL == ModelType.iQM995) {
            BooleanAdvancedSettingsEntity miracastRestartWiFi = new BooleanAdvancedSettingsEntity(
                    cr, curPref, "Toggle WiFi at the end of a Miracast session",
                    true, "CheckBox", false, true);
            add(miracastRestartWiFi);
        }

        add(chromiumFullscreenVideo);
        // Every change gets a reboot prompt, and setFieldValue schedules a delayed reboot after
        // storing the value.
        add(isCCBMinimizable).withValidation(new FieldValidationCallback() {
            @Override
            public ValidationResponse validateField(String fieldName, Object fieldvalue) {
                return new PromptValidationResponse(
                    getContext(), R.string.need_reboot_title, R.string.need_reboot_common_desc);
            }
        });

        // channelEntity is a system entity, so this reads Settings.Global and seeds it with the
        // current channel on the first create.
        if (channelEntity.getValue() == Channel.ALPHA.getIntegerValue()) {
            // On the alpha channel the alpha option is forced on and locked.
            enableAlphaChannel.setValue(String.valueOf(true));
            if (enableAlphaChannelField != null){
                enableAlphaChannelField.setFlag(SettingsContract.FieldFlag.Disabled, true);
            }
        }

        // Must follow the entity setup, since it needs mDefaultRetPolicy and retentionPolicies.
        repairRetentionPolicy(curPref);

        setIconResource(R.drawable.ic_settings_development);

        // These six keys are handed to the base class for migration from the default user.
        migrateFieldsFromDefaultUser(new String[] {
                "kapp_share_usage_data",
                "Enable library",
                "Disable Remote Sharing",
                "Saving whiteboards",
                "Enable Annotations",
                RETENTION_POLICY_KEY
        });

        // observe feature -- disable configuration of the UX shared preference -- use feature
        // toggle to manage the feature entrypoint.
        handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper with a 100 ms delay, so it runs after onCreate returns.
        handler.postDelayed(new AdvancedSettingsProviderRunnable(this), 100);

        return true;
    }

    /**
     * Runs on the handler after create. The manual-install checkbox is disabled while the beta
     * feature is on, and the observer receives later changes through the same handler.
     */
    void runDeferredInit() {
        // use feature toggle to disable it initially
        if (BetaFeatureHelper.isFeatureEnabled(getContext(), "aptoide")) {
            allowManualInstallationOfAppsField.setFlag(SettingsContract.FieldFlag.Disabled, true);
        }
        // listen for change.
        BetaFeatureHelper.observeFeature(getContext(), "aptoide", handler,
                new AdvancedSettingsProviderBetaObserver(this));
    }

    /**
     * Keeps the Disabled flag equal to the feature state and notifies only on a real change, so a
     * repeated callback with the same state sends nothing.
     */
    void onBetaFeatureChanged(String feature, boolean enabled, boolean flags) {
        if (enabled != allowManualInstallationOfAppsField.hasFlag(SettingsContract.FieldFlag.Disabled)) {
            allowManualInstallationOfAppsField.setFlag(SettingsContract.FieldFlag.Disabled, enabled);
            notifyFieldChanged(allowManualInstallationOfAppsField.getID(), VariableFieldAttr.Flags);
        }
    }

    /**
     * Forces device_provisioned to 1. When the setting is missing, getInt throws and the error is
     * only logged; no value is written.
     */
    private void checkDeviceProvisioned() {
        ContentResolver cr = getContext().getContentResolver();
        try {
            if (Settings.Global.getInt(cr, Settings.Global.DEVICE_PROVISIONED) != 1) {
                Log.d(TAG, "Setting device_provisioned to 1");
                Settings.Global.putInt(cr, Settings.Global.DEVICE_PROVISIONED, 1);
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Was not able to get " + Settings.Global.DEVICE_PROVISIONED, e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored policy, falling back to mDefaultRetPolicy. An empty policy with the library
     * enabled becomes entry 2 for Education or entry 1 otherwise, so a non-Education board with ""
     * stored and the library on gets entry 1. The result is always written back, which persists
     * the default on the first create.
     */
    private void repairRetentionPolicy(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        String currentPolicy = prefs.getString(RETENTION_POLICY_KEY, mDefaultRetPolicy);

        // The library flag is read straight from preferences, where the non-system "Enable
        // library" entity keeps it.
        if (TextUtils.isEmpty(currentPolicy) && prefs.getBoolean("Enable library", isWBLibDefaultEnabled)) {
            currentPolicy = isWBLibDefaultEnabled ? retentionPolicies[2] : retentionPolicies[1];
         }

        Log.d(TAG, "repairRetentionPolicy() RETENTION_POLICY_KEY value: " + currentPolicy);
        editor.putString(RETENTION_POLICY_KEY, currentPolicy);
        editor.commit();
    }

    @Override
    protected int getPriorityInCategory() {
        return 2000;
    }

    /**
     * Every entity goes into mEntities, so hidden ones can still be read, written and queried by
     * key. Only visible ones become fields, and for hidden ones null is returned.
     */
    private FieldInfoResource add(IAdvancedSettingsEntity entity) {
        mEntities.put(entity.getKey(), entity);
        if (entity.isHidden()) {
            return null;
        }
        return addField(new FieldInfoResource(getContext(), entity.getKey(), entity.getType(), 0));
    }

    /**
     * Runs once per preference file. The "enabled_input_methods" flag is written after the Secure
     * setting, so an exception before that point retries on the next create. The value is the
     * SMART keyboard id, then each enabled subtype's hashCode, each followed by ';'. With two
     * subtypes that gives "com.norletor.keyboard/.SMARTKeyboardService;123;456;". This replaces
     * whatever ENABLED_INPUT_METHODS held.
     */
    private void setKeyboardLayouts(SharedPreferences preferences) {
        StringBuilder sb = new StringBuilder();

        // The keyboard id leads the value even when there are no subtypes, which leaves just the
        // id followed by ';'.
        sb.append("com.norletor.keyboard/.SMARTKeyboardService" + ';');

        // The preference flag makes this a one-time write per preference file.
        if (!preferences.getBoolean("enabled_input_methods", false)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            // Each enabled input method contributes all of its subtypes, in list order.
            List<InputMethodInfo> infos = imm.getEnabledInputMethodList();
            for (int i = 0; i < infos.size(); i++) {
                int countOfSubtypes = infos.get(i).getSubtypeCount();
                for (int j = 0; j <countOfSubtypes; j++){
                    sb.append(infos.get(i).getSubtypeAt(j).hashCode());
                    sb.append(';');
                }
            }
            Settings.Secure.putString(getContext().getContentResolver(), Settings.Secure
                    .ENABLED_INPUT_METHODS, sb.toString());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("enabled_input_methods", true);
            editor.commit();
        }
    }

    /**
     * Reads the "Channel" entity, a system entity kept in Settings.Global, and matches the alpha
     * option's Disabled flag to it, notifying only when the flag changes.
     */
    private void changedSelectedChannel(SharedPreferences preferences) {
        // Null when the alpha field was not registered, and then nothing happens.
        if (enableAlphaChannelField != null) {
            Channel selectedChannel = Channel.fromInteger(
                    (Integer) mEntities.get("Channel").getValue());
            // if selectedChannel is ALPHA, then disable change option
            boolean isDisableChangeOption = (selectedChannel == Channel.ALPHA);
            if (isDisableChangeOption != enableAlphaChannelField.hasFlag(SettingsContract.FieldFlag.Disabled)) {
                enableAlphaChannelField.setFlag(SettingsContract.FieldFlag.Disabled, isDisableChangeOption);
                notifyFieldChanged(enableAlphaChannelField.getID(), VariableFieldAttr.Flags);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The base provider gets the first chance; the key and value listing below applies only
        // when it returns null.
        Cursor parentCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        if (parentCursor != null) {
            return parentCursor;
        }

        String stringUri = uri.toString();
        if (TextUtils.isEmpty(stringUri)) {
            return null;
        }
        
        String[] columns = new String[] {
                "key",
                "value",
                "type"
        };
        // Columns are the key, the stored value as a string and the entity's dialog type.
        MatrixCursor c = new MatrixCursor(columns);

        // The exact base URI lists all visible entities. Any other URI is matched by its last path
        // segment, which also reaches hidden entities. An unknown key gives an empty cursor, not
        // null.
        if (stringUri.equals("content://smart.settings.advanced.AdvancedSettingsProvider")) {
            Iterator<IAdvancedSettingsEntity> itr = mEntities.values().iterator();
            IAdvancedSettingsEntity entity;
            while (itr.hasNext()) {
                entity = itr.next();

                if (!entity.isHidden()) {
                    entity.addRowToCursor(c);
                }
            }
        } else {
            IAdvancedSettingsEntity entity = mEntities.get(uri.getLastPathSegment());
            if (entity != null) {
                entity.addRowToCursor(c);
            }
        }

        return c;
    }

    @Override
    protected boolean isHiddenSection() {
        return true;
    }

    @Override
    public Object getFieldValue(String key) {
        // Returns the typed value, such as a Boolean or Float, or null for an unknown key; system
        // entities may seed Settings.Global during the read.
        IAdvancedSettingsEntity entity = mEntities.get(key);
        if (entity == null) {
            return null;
        }
        return entity.getValue();
    }

    @Override
    public boolean setFieldValue(String key, Object value) {
        IAdvancedSettingsEntity entity = mEntities.get(key);

        Log.d(TAG, "setField: " + key + " --> " + value);

        // Unknown keys return false. For known keys true is returned even when the entity ignored
        // the value, as the immutable entities and failed parses do.
        if (entity == null) {
            return false;
        }
        entity.setValue(value);

        // Side effects run after the value is stored, so each branch sees the new state.
        if ("Channel".equals(key)) {
            SharedPreferences curPref =
                    getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // Re-derives the alpha option's Disabled flag from the new channel.
            changedSelectedChannel(curPref);

        } else if ("kapp_share_usage_data".equals(key)) {
            Intent intent = new Intent(SMART_SHAREDDATA_MODE_CHANGED);
            getContext().sendBroadcastAsUser(intent, UserHandle.ALL);
        } else if ("Country".equals(key)) {
            // The raw value is cast to String and handed to the Wi-Fi updater, the same object the
            // entity just stored.
            mWifiBandsUpdater.setWifiCountryCode((String) value);
        } else if ("Enable library".equals(key)) {
            IAdvancedSettingsEntity retPolEntity = mEntities.get(RETENTION_POLICY_KEY);
            // Enabling the library while the retention policy is empty stores entry 1 of
            // retentionPolicies and notifies the retention URI. Setting true with "" stored
            // therefore sends two notifications, one per URI.
            boolean isEnabled = (Boolean) value;
            if (isEnabled && TextUtils.isEmpty((String) retPolEntity.getValue())) {
                // Apply a retention policy right away.
                retPolEntity.setValue(retentionPolicies[1]);
                getContext().getContentResolver().notifyChange(Uri.parse(retPolEntity.getAuthority()), null);
            }
        } else if ("Set webservice subdomain".equals(key)) {
            // Any subdomain write requests a new region mapping, and the result callback reboots
            // the board.
            regionSystemService.requestRegionMapping();
        } else if ("Command Bar minimize for external apps".equals(key)) {
            Utils.rebootBoardDelay(getContext());
        }
        // Every write to a known key notifies observers of that entity's own URI.
        getContext().getContentResolver().notifyChange(Uri.parse(entity.getAuthority()), null);
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting is not supported; every call returns null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the "ResetScreencastApp" segment does anything, and every call returns 0 because
        // nothing is removed.
        if (uri.getLastPathSegment().equals("ResetScreencastApp")) {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.forceStopPackage("com.norletor.smartscreencast");
            // Relaunch the screencast app after a short delay.
            final Intent launchIntent = getContext().getPackageManager()
                    .getLaunchIntentForPackage("com.norletor.smartscreencast");
            if (launchIntent != null) {
                // The launch intent is posted on the main-looper handler with a 500 ms delay.
                handler.postDelayed(new AdvancedSettingsProviderIntentRunnable(this, launchIntent), 500);
            }
        }
        return 0;
    }

    void handleIntent(Intent launchIntent) {
        getContext().startActivity(launchIntent);
        Log.d(TAG, "startActivity screencast");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        // The base provider is tried first; a positive count means it handled the update.
        int count = super.update(uri, values, selection, selectionArgs);
        if (count > 0) {
            return count;
        }

        // Otherwise each ContentValues key is treated as a setting key, so one update can set
        // several. For {"Country": "CA", "unknown": 1}, with the base returning 0, the result is
        // 1.
        Set<Map.Entry<String, Object>> entries = values.valueSet();
        Iterator<Map.Entry<String, Object>> itr = entries.iterator();
        Map.Entry<String, Object> curEntry;
        String key;
        Object value;
        while (itr.hasNext()) {
            curEntry = itr.next();
            key = curEntry.getKey().toString();
            value = curEntry.getValue();
            boolean found = setFieldValue(key, value);
            if (found) {
                count++;
            }
        }
        return count;
    }

    /**
     * Picks one of two fixed tokens at the moment of the call; the repo entity keeps the token
     * picked during onCreate.
     */
    public String getMixpanelKey() {
        String token;

        if (reportMixpanelToDebugRepo()) {
            token = "MIXPANEL_DEBUG_TOKEN_PLACEHOLDER";
            Log.i(TAG, "use Mixpanel repo for non-Release events");
        } else {
            token = "MIXPANEL_RELEASE_TOKEN_PLACEHOLDER";
            Log.i(TAG, "use Mixpanel repo for Release events");
        }

        return token;
    }

    private boolean reportMixpanelToDebugRepo(){
        Channel channel = UpdateSettings.getSystemChannel(getContext());
        // The debug repo is chosen for the ALPHA channel or a "userdebug" build; compareTo returns
        // 0 only for equal strings.
        return channel == Channel.ALPHA || 0 == "userdebug".compareTo(Build.TYPE);
    }

    // adapter class for AllowInstallAppsHelper get/set interface
    private static class AllowInstallAppsEntity extends BooleanAdvancedSettingsEntity {

        /**
         * Needed by AllowInstallAppsHelper; this entity does not read the inherited preferences or
         * resolver.
         */
        private Context mContext;

        AllowInstallAppsEntity(ContentResolver cr, SharedPreferences prefs,
                               String key, boolean isSystem, String dialogType, Context context) {
            super(cr, prefs, key, isSystem, dialogType);
            this.mContext = context;
        }

        @Override
        public Boolean getValue() {
            return AllowInstallAppsHelper.getValue(mContext);
        }

        @Override
        public void setValue(Object obj) {
            // Only the string "true" enables; the result goes to the helper as a boolean.
            AllowInstallAppsHelper.setValue(mContext, obj.toString().equals("true"));
        }
    }

    /**
     * Chatty logging toggle, backed by the logd system properties; changing it
     * restarts the log daemon.
     */
    private static final class ChattyPropSettingsEntity
          extends IAdvancedSettingsEntity<Boolean> {

      ChattyPropSettingsEntity(String key, boolean isHidden, boolean defaultValue) {
          super(key, true, "CheckBox", isHidden);
      }

      @Override
      public Boolean getValue() {
          String value = SystemProperties.get("persist.logd.filter");
          // An empty filter property counts as enabled; otherwise only "default" means enabled, so
          // "disable" reads false.
          return value.isEmpty() ? true : value.equals("default");
      }

      @Override
      public void setValue(Object obj) {
          // Enabling restores the default filter and buffer size, while disabling sets filter
          // "disable" and size "4194304". The last property starts logd-reinit so the daemon picks
          // up the new values.
          Boolean val = obj.toString().equals("true");
          SystemProperties.set("persist.logd.filter", val ? "default" : "disable");
          SystemProperties.set("persist.logd.size", val ? defaultLogdSizeValue() : "4194304");
          SystemProperties.set("ctl.start", "logd-reinit");
      }

      // Default logd buffer size: ro.logd.size, else based on low-RAM config.
      private String defaultLogdSizeValue() {
          String defaultValue = SystemProperties.get("ro.logd.size");
          // With ro.logd.size unset and ro.config.low_ram set to "true" this returns "65536";
          // unset and not low-RAM gives "262144".
          if ((defaultValue == null) || (defaultValue.length() == 0)) {
              if (SystemProperties.get("ro.config.low_ram").equals("true")) {
                  defaultValue = "65536";
              } else {
                  defaultValue = "262144";
              }
          }
          return defaultValue;
      }

      @Override
      protected String getStringValue() {
          return getValue().toString();
      }

      @Override
      public FieldInfo.Type getType() {
          return FieldInfo.Type.Boolean;
      }
    }
}

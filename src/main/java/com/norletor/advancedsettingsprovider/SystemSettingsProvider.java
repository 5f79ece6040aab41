/*
 * Exposes the "system" settings category as a settings provider. onCreate decides which fields to
 * register from the board model, the user, the hardware description and persistent storage.
 * getFieldValue, setFieldValue, getFieldOptions and executeAction then dispatch on the field id
 * string. Values are kept in several places: SMARTPersistenceSettings, Settings.System,
 * Settings.Global and system properties. The home button fields share cached brightness limits and
 * two field handles, so a change of mode can disable or enable the brightness and sensitivity
 * fields. Unmatched ids, and query, insert and call requests, go first to an IQProSettingsDelegate
 * that onCreate creates only on scaler boards.
 */
package com.norletor.advancedsettingsprovider;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.norletor.advancedsettingsprovider.iqpro.IQProSettingsDelegate;
import com.norletor.commonframework.CommonFrameworkUtils;
import com.norletor.commonframework.ModelType;
import com.norletor.commonframework.SMARTPersistenceSettings;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.hardware.Hardware;
import com.norletor.commonframework.hardware.Legacy;
import com.norletor.commonframework.nfc.NfcUi;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.SettingsContract.FieldFlag;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.PromptValidationResponse;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are registered once in onCreate, and every later getter and setter relies on that.
 * mPersistenceSettings is assigned there and used without a null check in the USB, NFC, iQ and
 * default-input paths.
 */
public class SystemSettingsProvider extends BaseSMARTSettingProvider
{
    private static final String TAG = "SystemSettingsProvider";

    /**
     * Together with getPriorityInCategory, this places the provider in the "system" category with
     * 90 as its priority value there.
     */
    @Override
    protected String getCategoryID() { return "system"; }

    @Override
    protected int getPriorityInCategory() { return 90; }

    /**
     * Built in onCreate over SMARTPersistenceStorage. It backs the USB mass storage, NFC and iQ
     * fields, and it picks the label of the default-input option through isIqEnabled.
     */
    private SMARTPersistenceSettings mPersistenceSettings;

    /**
     * Default brightness option id, read once when the class loads. It is the field default, the
     * fallback in get and set, and the key for the default suffix in getFieldOptions, where only 2
     * or 0 can receive that suffix.
     */
    private static final int mHomeBtnBrightnessOptionDefault = CommonFrameworkUtils.getHomeButtonDefaultBrightness();
    /**
     * Both limits hold -1 until Settings.System supplies them. setRte56HomeButtonBrightness writes
     * them into the LED property, and getFieldValue re-reads both whenever either is still -1.
     */
    private int mHomeBtnMaxBrightness = -1;
    private int mHomeBtnMinBrightness = -1;
    /**
     * Kept so enableOrDisablePhysicalHomeButtonOptions can toggle their Disabled flag. Both stay
     * null without a home button, and the sensitivity handle also stays null when the button is
     * not touch sensitive.
     */
    private FieldInfoResource mHomeButtonBrightnessField;
    private FieldInfoResource mHomeButtonSensitivityField;
    /**
     * Null on boards that are not scaler boards, and every use checks for null first.
     */
    private IQProSettingsDelegate mIQProSettings;

    public SystemSettingsProvider() {
        super(R.string.system_settings);
    }

    /**
     * Adds fields in a fixed order, which is the order they reach addField. Returns true on every
     * board; on boards that are not scaler boards this method adds no field and leaves the
     * delegate null.
     */
    @Override
    public boolean onCreate() {
        super.onCreate();

        setIconResource(R.drawable.ic_system_settings);
        setProviderLockdownBehavior(LockdownBehavior.Invisible);

        // The storage is also kept as a local for the iQ persistence check below, which guards it
        // against null.
        SMARTPersistenceStorage persistenceStorage = SMARTPersistenceStorage.create(getContext());
        mPersistenceSettings = new SMARTPersistenceSettings(getContext(), persistenceStorage);

        // Every field below needs the default user except the accessibility action, which is added
        // for every user on scaler boards.
        boolean isDefaultUser = SettingsProviderUtils.isDefaultUser();

        if (SMARTBuild.MODEL.isScalerBoard()){

            // Access USB mass storage
            //only show the usb mass storage accessibility setting on certain boards
            if (isDefaultUser && mPersistenceSettings.isUsbMassStorageConfigurable())
            {
                // The validation always answers with a confirmation prompt. A Boolean true shows
                // the enable texts, and anything else, including false or a non-Boolean, shows the
                // disable texts. setFieldValue then calls Utils.rebootBoardDelay only when
                // setUsbMassStorageEnabled returns true.
                addField(FieldInfo.Type.Boolean, "smart_access_usb_mass_storage", R.string.access_usb_mass_storage, 0)
                        .withDefault(true)
                        .withValidation(new FieldValidationCallback() {
                            @Override
                            public ValidationResponse validateField(String id, Object val) {
                                ValidationResponse response;
                                if (val instanceof Boolean && (Boolean)val) {
                                    response = new PromptValidationResponse(getContext(), R.string.enable_usb_mass_storage_title,
                                            R.string.enable_usb_mass_storage_text, R.string.enable, R.string.cancel);
                                } else {
                                    response = new PromptValidationResponse(getContext(), R.string.disable_usb_mass_storage_title,
                                            R.string.disable_usb_mass_storage_text, R.string.disable, R.string.cancel);
                                }

                                return response;
                            }
                        })
                        .withLockdownBehavior(LockdownBehavior.Disabled);
            }

            //NFC Access
            if (isDefaultUser && NfcUi.isAndroidNfcAllowed() && mPersistenceSettings.isNfcConfigurable() &&
                    mPersistenceSettings.isIqEnabled()) {
                addField(FieldInfo.Type.Boolean, "smart_access_nfc", R.string.access_nfc, 0)
                    .withDefault(true)
                    .withLockdownBehavior(LockdownBehavior.Disabled);
            }

            //Palm erase and pen options
            if (isDefaultUser) {
                addPalmEraseEnableField();
                addPenPressureSensitivityEnableField();
                addDisableActivePenField();
            }

            // Smart iQ
            if (isDefaultUser && mPersistenceSettings.isIqConfigurable())
            {
                // Unlike the USB field, a non-Boolean value is allowed without a prompt, while
                // true and false each get their own confirmation texts.
                FieldInfoResource builder = addField(FieldInfo.Type.Boolean, "smart_iq_mode", R.string.iq_mode, R.string.system_advanced_options);
                builder
                    .withDefault(true)
                    .withValidation(new FieldValidationCallback() {
                        @Override
                        public ValidationResponse validateField(String id, Object val) {
                            ValidationResponse response = null;
                            if (val instanceof Boolean) {
                                boolean enable = (Boolean)val;
                                if(enable == false) {
                                    response = new PromptValidationResponse(getContext(), R.string.disable_smart_iq_title,
                                            R.string.disable_smart_iq_text, R.string.disable, R.string.cancel);
                                } else {
                                    response = new PromptValidationResponse(getContext(), R.string.enable_smart_iq_title,
                                            R.string.enable_smart_iq_text, R.string.enable, R.string.cancel);
                                }
                            } else {
                                response = new ValidationResponse(ValidationContract.ResponseType.Allowed);
                            }

                            return response;
                        }
                    })
                    .withLockdownBehavior(LockdownBehavior.Disabled);
            }

            // Smart iQ persistence
            if (isDefaultUser && persistenceStorage != null)
            {
                if (persistenceStorage.isIqDisabled()) {
                    addField(FieldInfo.Type.Action, "smart_iq_mode_persistent", R.string.disable_smart_iq_persistent, R.string.system_advanced_options)
                            .withLockdownBehavior(LockdownBehavior.Accessible);
                }
            }

            //Default Input
            if (isDefaultUser) {
                // Stored as a plain string in Settings.System. Its options are fetched from the
                // video input provider each time getFieldOptions is called.
                addField(FieldInfo.Type.Choice, "smart_default_input", R.string.default_input_options, R.string.system_advanced_options)
                        .withDefault("iQ embedded experience (default)");
            }

            //home button modes and options
            if (isDefaultUser && Hardware.stringValue("home_button.$impl") != null){
                boolean supportHomeButtonModeCurtain = Hardware.boolValue("home_button.modes.curtain.$status");
                boolean supportHomeButtonModeWidget = Hardware.boolValue("home_button.modes.widget.$status");

                if (supportHomeButtonModeCurtain || supportHomeButtonModeWidget) {
                    addField(FieldInfo.Type.Choice, "home_button_mode",
                            R.string.home_button_mode_options, R.string.system_advanced_options)
                            .withDefault(1); //default is iq
                }
                // The limits may still be -1 here, and getFieldValue retries them when the
                // brightness field is read.
                mHomeBtnMaxBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(), "homebtn_max_brightness", -1);
                mHomeBtnMinBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(), "homebtn_min_brightness", -1);

                mHomeButtonBrightnessField = addField(FieldInfo.Type.Choice, "rte56_hb_brightness",
                        R.string.home_button_brightness_options, R.string.system_advanced_options)
                        .withDefault(mHomeBtnBrightnessOptionDefault);

                // Sensitivity is offered only when the hardware description marks the button as
                // touch sensitive, using Legacy.fallback(false) as given.
                if (Hardware.boolValue("home_button.is_touch_sensitive", Legacy.fallback(false))) {
                    mHomeButtonSensitivityField = addField(FieldInfo.Type.Choice, "rte56_hb_sensitivity",
                            R.string.home_button_sensitivity_options, R.string.system_advanced_options)
                            .withDefault(2); //default is option 1
                }

                // Runs after both handles are assigned, so the stored mode sets their flag at
                // once. For example, a stored mode 2 on curtain-capable hardware disables
                // brightness and sensitivity from the start.
                enableOrDisablePhysicalHomeButtonOptions(getHomeButtonMode());
            }

            //Advanced touch panel settings
            if (isDefaultUser && ActivityLaunchHelper.canLaunchActivitySpecifiedInHwJson(getContext(), "touchscreen.adv_settings_app"))
            {
                addField(FieldInfo.Type.Action, "adv_touch_settings", R.string.advanced_touch_action, R.string.system_advanced_options);
            }

            // Accessibility
            addField(FieldInfo.Type.Action, "standard_accessibility_settings", R.string.accessibility_settings, R.string.system_advanced_options);


            // Any change, in either direction, prompts with the shared reboot text. setFieldValue
            // then writes the property and calls Utils.rebootBoardDelay on every set.
            if (isDefaultUser && SMARTBuild.MODEL.isPlatform995()) {
                addField(FieldInfo.Type.Boolean, "smart_mouse_back", R.string.mouse_back_button, 0)
                        .withDefault(true)
                        .withValidation(new FieldValidationCallback() {
                            @Override
                            public ValidationResponse validateField(String id, Object val) {
                                return new PromptValidationResponse(getContext(), R.string.mouse_back_button,
                                        R.string.need_reboot_common_desc, R.string.ok, R.string.cancel);
                            }
                        });
            }

            // Created after all of this provider's own fields are added. It receives this provider
            // and handles unmatched field ids and content requests.
            mIQProSettings = new IQProSettingsDelegate(this);
        }
        return true;
    }

    /**
     * Picks the label by panel: a "kansas" touchscreen gets the palm erase text and Kashmir K2 or
     * KX gets the palm reject text, and the Kansas check is tried first. Other panels leave the
     * resource at 0 and add no field. The current Settings.Global value becomes the field default.
     */
    private void addPalmEraseEnableField(){
        int palmEraseStringRes = 0;
        if(isKansasPanel()){
            palmEraseStringRes = R.string.palm_erase_enable_status;
        } else if(isKashmirPanel()) {
            palmEraseStringRes = R.string.palm_reject_enable_status;
        }

        if (palmEraseStringRes != 0){
            boolean value = isPalmEraseEnabled();

            addField(FieldInfo.Type.Boolean, "palm_erase_enable_status", palmEraseStringRes, 0)
                    .withDefault(value)
                    .withLockdownBehavior(LockdownBehavior.Invisible);
        }
    }

    /**
     * Kashmir panels only. The default mirrors the current Global value, which reads as enabled
     * when the key is absent.
     */
    private void addPenPressureSensitivityEnableField() {
        if (isKashmirPanel()) {
            boolean value = isPenPressureSensitivityEnabled();

            addField(FieldInfo.Type.Boolean, "pen_pressure_sensitivity_enable_status",
                    R.string.pen_pressure_sensitivity_enable_status, 0)
                    .withDefault(value)
                    .withLockdownBehavior(LockdownBehavior.Invisible);
        }
    }

    /**
     * Only the iQV811 model gets this field, and its default is the current property state.
     */
    private void addDisableActivePenField() {
        if (SMARTBuild.MODEL == ModelType.iQV811) {
            boolean value = isActiveDragonPenDisabled();

            addField(FieldInfo.Type.Boolean, "active_dragon_pen_disable", R.string.active_dragon_pen_disable, 0)
                    .withDefault(value)
                    .withLockdownBehavior(LockdownBehavior.Invisible);
        }
    }

    /**
     * An absent key counts as 1, so enabled, and any non-zero value is enabled.
     */
    private boolean isPenPressureSensitivityEnabled() {
        return Settings.Global.getInt(getContext().getContentResolver(), "Enable Pressure Sensitive Pen", 1) != 0;
    }

    /**
     * Writes 1 or 0 under the same Global key, spaces included, that
     * isPenPressureSensitivityEnabled reads.
     */
    private void putPenPressureSensitivityEnabledValue(boolean isPenPressureSensitivityEnabled) {
        int updatedValue = isPenPressureSensitivityEnabled? 1 : 0;
        Log.d(TAG, "updating Setting Enable Pressure Sensitive Pen value to: " + updatedValue + " - " + isPenPressureSensitivityEnabled);
        Settings.Global.putInt(getContext().getContentResolver(), "Enable Pressure Sensitive Pen", updatedValue);
    }

    /**
     * This property is both the value read back and one of the two places written for
     * active_dragon_pen_disable.
     */
    private final static String PERSIST_SYS_PASSIVE_PEN_ENABLE = "persist.sys.passive_pen_enable";
    /**
     * Returns true only when the property equals 1; an absent property or any other number gives
     * false.
     */
    private boolean isActiveDragonPenDisabled() {
        int activePenDisabled = (SystemProperties.getInt(PERSIST_SYS_PASSIVE_PEN_ENABLE, 0) == 1) ? 0 : 1;
        Log.d(TAG, "get dragon active pen disabled: " + activePenDisabled);
        return SystemProperties.getInt(PERSIST_SYS_PASSIVE_PEN_ENABLE, 0) == 1;
    }

    /**
     * Writes the choice to two places: the Global "Disable active pen" key, and the property that
     * isActiveDragonPenDisabled reads back as "1" or "0".
     */
    private void putActiveDragonPenDisabledValue(boolean isActiveDragonPenDisabled) {
        int updatedValue = isActiveDragonPenDisabled? 1 : 0;
        Log.d(TAG, "updating Setting Disable active dragon pen value to: " + updatedValue + " - " + isActiveDragonPenDisabled);
        Settings.Global.putInt(getContext().getContentResolver(), "Disable active pen", updatedValue);
        SystemProperties.set(PERSIST_SYS_PASSIVE_PEN_ENABLE, isActiveDragonPenDisabled ? "1" : "0");
    }

    /**
     * Case-sensitive comparison of the hardware touchscreen.$impl string with "kansas".
     */
    private boolean isKansasPanel() {
        String impl = Hardware.nonNullStringValue("touchscreen.$impl");
        return impl.equals("kansas");
    }

    private boolean isKashmirPanel() {
        return (SMARTBuild.isKashmirK2() || SMARTBuild.isKashmirKX());
    }

    /**
     * Reads palm_erase_disable_status with 0 when absent, and any non-zero value is reported as
     * true. putPalmEraseEnabledValue writes true as 1 to the same key.
     */
    private boolean isPalmEraseEnabled(){
        return Settings.Global.getInt(getContext().getContentResolver(), "palm_erase_disable_status", 0) != 0;
    }

    private void putPalmEraseEnabledValue(boolean isPalmRejectEnabled){
        int updatedValue = isPalmRejectEnabled? 1 : 0;
        Log.d(TAG, "updating Setting PALM_ERASE_DISABLE_STATUS value to: " + updatedValue + " - " + isPalmRejectEnabled);
        Settings.Global.putInt(getContext().getContentResolver(), "palm_erase_disable_status", updatedValue);
    }

    /**
     * Dispatches on the id. Toggles return Boolean, home button choices return Integer option ids,
     * and default input returns a String. An unknown id gives null when there is no delegate.
     */
    @Override
    public Object getFieldValue(String fieldID) {
        Log.d(TAG, "getFieldValue " + fieldID);
        Object value = null;

        if ("smart_access_usb_mass_storage".equals(fieldID)) {
            value = mPersistenceSettings.isUsbMassStorageEnabled();
        } else if ("smart_access_nfc".equals(fieldID)) {
            value = mPersistenceSettings.isNfcEnabled();
        } else if ("smart_iq_mode".equals(fieldID)) {
            value = mPersistenceSettings.isIqEnabled();
        } else if ("smart_default_input".equals(fieldID)) {
            value = android.provider.Settings.System.getString(getContext().getContentResolver(), "smart_default_input");
        }else if ("rte56_hb_brightness".equals(fieldID)) {
            // Only the cached limits are refreshed; the returned value is the stored option id,
            // not a brightness level.
            if (mHomeBtnMaxBrightness == -1 || mHomeBtnMinBrightness == -1) {
                // brightness limits may not have been available at creation time
                mHomeBtnMaxBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(), "homebtn_max_brightness", -1);
                mHomeBtnMinBrightness = android.provider.Settings.System.getInt(getContext().getContentResolver(), "homebtn_min_brightness", -1);
            }
            // Falls back to the class default id when the option was never stored.
            value = android.provider.Settings.System.getInt(getContext().getContentResolver(),
                    "rte56_hb_brightness", mHomeBtnBrightnessOptionDefault);
        } else if ("rte56_hb_sensitivity".equals(fieldID)) {
            value = android.provider.Settings.System.getInt(getContext().getContentResolver(),
                    "rte56_hb_sensitivity",
                    2); //default is option 1
        } else if ("home_button_mode".equals(fieldID)) {
            // Read straight from Settings.System, defaulting to 1 (iq) when absent.
            value = getHomeButtonMode();
        }else if ("palm_erase_enable_status".equals(fieldID)){
            value = isPalmEraseEnabled();
        } else if ("pen_pressure_sensitivity_enable_status".equals(fieldID)) {
            value = isPenPressureSensitivityEnabled();
        } else if ("active_dragon_pen_disable".equals(fieldID)) {
            value = isActiveDragonPenDisabled();
        } else if ("smart_mouse_back".equals(fieldID)) {
            // The property holds "true" or "false", and when it is absent the value is true,
            // matching the field default.
            value = SystemProperties.getBoolean("persist.smart.mouse_buttons_back", true);
        } else {
            // Any field id not listed here goes to the iQ Pro delegate, which only scaler boards
            // have.
            value = mIQProSettings != null ? mIQProSettings.getFieldValue(fieldID) : null;
        }
        Log.d(TAG, "getFieldValue key: " + fieldID + ", value: " + value);
        return value;
    }

    /**
     * Each handled branch writes its backend and then calls notifyFieldChanged. The USB, NFC and
     * iQ branches notify only when their persistence setter returns true. Handled ids fall through
     * to return false, so only the delegate branch can return true.
     */
    @Override
    public boolean setFieldValue(String fieldID, Object val) {
        Log.d(TAG, "setFieldValue " + fieldID + ", val " + val);

        if ("smart_access_usb_mass_storage".equals(fieldID)) {
            boolean enable = (Boolean) val;

            if(mPersistenceSettings.setUsbMassStorageEnabled(enable))
            {
                notifyFieldChanged("smart_access_usb_mass_storage", VariableFieldAttr.Value);
                Utils.rebootBoardDelay(getContext());
            }
        }
        else if ("smart_access_nfc".equals(fieldID)) {
            boolean enable = (Boolean) val;
            if(mPersistenceSettings.setNfcEnabled(enable)) {
                notifyFieldChanged("smart_access_nfc", VariableFieldAttr.Value);
            }
        } else if ("smart_iq_mode".equals(fieldID)) {
            boolean enable = (Boolean) val;
            // The change is stored and notified even during setup; only the reboot waits for
            // USER_SETUP_COMPLETE.
            if(mPersistenceSettings.setIqEnabled(enable)){
                notifyFieldChanged("smart_iq_mode", VariableFieldAttr.Value);

                if(isUserSetupComplete())//reboot only once user setup is complete
                    Utils.rebootBoardDelay(getContext());
            }
        } else if ("smart_default_input".equals(fieldID)) {
            android.provider.Settings.System.putString(getContext().getContentResolver(), "smart_default_input", (String) val);
            notifyFieldChanged("smart_default_input", VariableFieldAttr.Value);
        } else if ("rte56_hb_brightness".equals(fieldID)) {
            // The value is parsed from its toString, so both an Integer and an option id string
            // such as "1" from getFieldOptions work. A null value uses the class default.
            int value = (val != null) ? Integer.parseInt(val.toString()) : mHomeBtnBrightnessOptionDefault;
            setRte56HomeButtonBrightness(value);
            notifyFieldChanged("rte56_hb_brightness", VariableFieldAttr.Value);
        } else if ("rte56_hb_sensitivity".equals(fieldID)) {
            //default is option 1
            int value = (val != null) ? Integer.parseInt(val.toString()) : 2;
            setRte56HomeButtonSensitivity(value);
            notifyFieldChanged("rte56_hb_sensitivity", VariableFieldAttr.Value);
        } else if ("home_button_mode".equals(fieldID)) {
            // The id passes through enableOrDisablePhysicalHomeButtonOptions, so an unsupported or
            // unknown mode is stored as 1.
            int value = (val != null) ? Integer.parseInt(val.toString()) : 1; //default is iq
            setRte56HomeButtonMode(value);
            notifyFieldChanged("home_button_mode", VariableFieldAttr.Value);
        } else if ("palm_erase_enable_status".equals(fieldID)){
            boolean isPalmRejectEnabled = (Boolean) val;
            putPalmEraseEnabledValue(isPalmRejectEnabled);
            notifyFieldChanged("palm_erase_enable_status", VariableFieldAttr.Value);
        } else if ("pen_pressure_sensitivity_enable_status".equals(fieldID)) {
            boolean isPenPressureSensitivityEnabled = (Boolean) val;
            putPenPressureSensitivityEnabledValue(isPenPressureSensitivityEnabled);
            notifyFieldChanged("pen_pressure_sensitivity_enable_status", VariableFieldAttr.Value);
        } else if("active_dragon_pen_disable".equals(fieldID)){
            boolean isActivePenDisabled = (Boolean) val;
            putActiveDragonPenDisabledValue(isActivePenDisabled);
            notifyFieldChanged("active_dragon_pen_disable", VariableFieldAttr.Value);
        } else if("smart_mouse_back".equals(fieldID)) {
            // Written as a string property that getFieldValue reads back with getBoolean.
            // Utils.rebootBoardDelay runs on every set, even when the value does not change.
            SystemProperties.set("persist.smart.mouse_buttons_back", (Boolean)val ? "true" : "false");
            notifyFieldChanged("smart_mouse_back", VariableFieldAttr.Value);
            Utils.rebootBoardDelay(getContext());
        } else {
            // The delegate decides both whether it handles the id and the result, and without a
            // delegate the id gets false.
            return mIQProSettings != null && mIQProSettings.setFieldValue(fieldID, val);
        }

        return false;
    }

    /**
     * Builds a new list on each call, and an unknown id gives an empty list. Option ids are
     * decimal strings that setFieldValue parses back into ints.
     */
    @Override
    public List<SettingsExtendedOption> getFieldOptions(String fieldID){
        // Brightness options are listed as high 2, med 1 and low 0, and only high or low can carry
        // the default suffix, depending on mHomeBtnBrightnessOptionDefault. Sensitivity options
        // are listed in the order 2, 1, 0, 3, 4, 5, with 2 always marked as default, matching the
        // fallback 2 used in get and set.
        ArrayList<SettingsExtendedOption> options = new ArrayList<SettingsExtendedOption>();

        if (fieldID.equals("smart_default_input"))
        {
            // Adds one option per input name from the provider, so the list stays empty if the
            // query fails or returns nothing.
            List<String> availableInputs = getAvailableInputList();
            for (String input : availableInputs)
            {
                options.add(buildDefaultInputOption(input));
            }
        }
        else if (fieldID.equals("rte56_hb_brightness"))
        {
            //add high
            options.add(buildHomeButtonOption(2, mHomeBtnBrightnessOptionDefault == 2, 2));
            //add med
            options.add(buildHomeButtonOption(1, false, 2));
            //add low
            options.add(buildHomeButtonOption(0,  mHomeBtnBrightnessOptionDefault == 0, 2));
        }
        else if (fieldID.equals("rte56_hb_sensitivity"))
        {
            //add OPTION.1
            options.add(buildHomeButtonOption(2,  true, 1));
            //add OPTION.2
            options.add(buildHomeButtonOption(1, false,  1));
            //add OPTION.3
            options.add(buildHomeButtonOption(0, false,  1));
            //add OPTION.4
            options.add(buildHomeButtonOption(3, false,  1));
            //add OPTION.5
            options.add(buildHomeButtonOption(4, false,  1));
            //add OPTION.6
            options.add(buildHomeButtonOption(5, false,  1));
        }
        else if (fieldID.equals("home_button_mode")){
            //add iq (default)
            options.add(buildHomeButtonOption(1, true, 3));
            // Mode options come from the hardware flags at each call: iq is always present, then
            // curtain 2 and widget 3 when supported, which gives one to three entries.
            boolean supportHomeButtonModeCurtain = Hardware.boolValue("home_button.modes.curtain.$status");
            boolean supportHomeButtonModeWidget = Hardware.boolValue("home_button.modes.widget.$status");

            if (supportHomeButtonModeCurtain) { //add curtain
                options.add(buildHomeButtonOption(2, false, 3));
            }
            if (supportHomeButtonModeWidget) { //add widget
                options.add(buildHomeButtonOption(3, false, 3));
            }
        }

        return options;
    }

    /**
     * Only the two launch actions are handled here, and every other id goes to the base class.
     */
    @Override
    protected void executeAction(String actionID, ContentValues parms) {
        Log.d(TAG, "executeAction() actionID: " + actionID + " parameters: " + parms);

        if (actionID.equals("adv_touch_settings")) {
            ActivityLaunchHelper.tryLaunchActivitySpecifiedInHwJson(getContext(), "touchscreen.adv_settings_app");
        } else if (actionID.equals("standard_accessibility_settings")){
            launchAccessibilitySettings();
        } else {
            super.executeAction(actionID, parms);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The delegate, where the board has one, is asked first. A null result means it does not
        // handle the request, so the base class takes it. The same applies to insert and call.
        Cursor result = mIQProSettings != null ? mIQProSettings.query(uri) : null;
        return result != null ? result : super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = mIQProSettings != null ? mIQProSettings.insert(uri, values) : null;
        return result != null ? result : super.insert(uri, values);
    }

    @Override
    public Bundle call(String method, String name, Bundle extras) {
        // Only the method name is passed to the delegate; name and extras reach only the base
        // call.
        Bundle result = mIQProSettings != null ? mIQProSettings.call(method) : null;
        return result != null ? result : super.call(method, name, extras);
    }

    /**
     * Resolving the intent first means a device without an accessibility settings screen logs an
     * error instead of calling startActivity. FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from a non-activity context.
     */
    private void launchAccessibilitySettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName component = intent.resolveActivity(getContext().getPackageManager());
        if (null != component) {
            Log.d(TAG, "Starting Accessibility Settings");
            getContext().startActivity(intent);
        } else {
            Log.e(TAG, "Failed to start Accessibility Settings activity: " + android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
    }

    /**
     * The default entry's label depends on whether iQ is enabled at the moment of the call, and
     * "OPS" gets its own resource label. Any other input uses its own name as both id and label.
     */
    private BasicSettingOption buildDefaultInputOption(String name) {
        return "iQ embedded experience (default)".equals(name)
                ? new BasicSettingOption(getContext(), name, getStringResIdForDefaultInput(mPersistenceSettings.isIqEnabled()))
                : "OPS".equals(name)
                ? new BasicSettingOption(getContext(), name, R.string.OPS)
                : new BasicSettingOption(name, name);
    }

    /**
     * The numeric id becomes the option's string id. forWhichParameter selects the label group: 1
     * for sensitivity, 3 for mode, anything else for brightness.
     */
    private BasicSettingOption buildHomeButtonOption(int id, boolean isDefault, int forWhichParameter) {
        return new BasicSettingOption(String.valueOf(id), convertRte56HomeButtonIdToString(id, isDefault, forWhichParameter));
    }

    private int getStringResIdForDefaultInput(boolean iqEnabled) {
        return iqEnabled
                ? R.string.default_input_options_default_iq_mode_enabled
                : R.string.default_input_options_default_iq_mode_disabled;
    }

    /**
     * An absent USER_SETUP_COMPLETE counts as not complete.
     */
    private boolean isUserSetupComplete() {
        return android.provider.Settings.Secure.getInt(getContext().getContentResolver(), android.provider.Settings.Secure.USER_SETUP_COMPLETE, 0) != 0;
    }

    /**
     * Reads column 0 of each row from the video input provider. Any exception is logged and the
     * names read so far are returned, and finally closes a non-null cursor.
     */
    private List<String> getAvailableInputList() {
        Cursor cursor = null;
        List<String> inputList = new ArrayList<String>();
        try {
            cursor = getContext().getContentResolver().query(
                    Uri.parse("content://com.norletor.videoinput.providers.DefaultInputProvider/inputs_list"),
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    inputList.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed get input list: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return inputList;
    }

    /*
            parameter id: Home Button option id to convert
            parameter isDefault: is this "id" is Home Button default option id ? true: yes, else: no.
            parameter forWhichParameter: for which parameter this id belong to,
                                    1: opt #1/opt #2/... sensitivity options,
                                    3: IQ/curtain/widget mode options,
                                    otherwise: high/med/low brightness options.
    */
    private String convertRte56HomeButtonIdToString(int id, boolean isDefault, int forWhichParameter){
        // Unknown ids fall back to each group's default label: iq, sensitivity option 1 or low.
        // The result is an empty string when resources are null. For example, (1, false, 1) gives
        // the sensitivity option 2 label, and (2, true, 2) gives the high label followed by the
        // localized default text in parentheses.
        String str = "";

        Resources res = getContext().getResources();
        if (res != null) {
            switch (forWhichParameter) {
                case 3:
                    switch (id) {
                        case 2:
                            str = res.getString(R.string.home_button_mode_option_2); //curtain
                            break;
                        case 3:
                            str = res.getString(R.string.home_button_mode_option_3); //widget
                            break;
                        case 1: // iq mode
                        default:
                            str = res.getString(R.string.home_button_mode_option_1); // iq
                            break;
                    }
                    break;
                case 1:
                    switch (id) {
                        case 5:
                            str = res.getString(R.string.home_button_sensitivity_option_6);
                            break;
                        case 4:
                            str = res.getString(R.string.home_button_sensitivity_option_5);
                            break;
                        case 3:
                            str = res.getString(R.string.home_button_sensitivity_option_4);
                            break;
                        case 0:
                            str = res.getString(R.string.home_button_sensitivity_option_3);
                            break;
                        case 1:
                            str = res.getString(R.string.home_button_sensitivity_option_2);
                            break;
                        case 2:
                        default:
                            str = res.getString(R.string.home_button_sensitivity_option_1);
                            break;
                    }
                    break;
                case 2:
                default:
                    switch (id) {
                        case 2:
                            str = res.getString(R.string.home_button_options_high); //high
                            break;
                        case 1:
                            str = res.getString(R.string.home_button_options_med);
                            break;
                        case 0:
                        default: //default is low
                            str = res.getString(R.string.home_button_options_low);
                            break;
                    }
                    break;
            }
            if (isDefault) {
                str += " (" + res.getString(R.string.default_str) + ")";
            }
        }
        return str;
    }

    /*
        Home Button Brightness
     */
    private void setRte56HomeButtonBrightness(int val){
        // Stores the option id, then writes the LED level property from the cached limits: 0 uses
        // the minimum, 1 their integer mean, and any other id the maximum. For example, with min
        // 10 and max 255, med writes (10 + 255) / 2 = 132.
        android.provider.Settings.System.putInt(getContext().getContentResolver(),
                "rte56_hb_brightness", val);
        if (val == 0)
        {
            SystemProperties.set("persist.sys.homeled",
                    String.format("%d", mHomeBtnMinBrightness));
        }
        else if (val == 1)
        {
            SystemProperties.set("persist.sys.homeled",
                    String.format("%d", (mHomeBtnMaxBrightness + mHomeBtnMinBrightness) / 2));
        }
        else // high
        {
            SystemProperties.set("persist.sys.homeled",
                    String.format("%d", mHomeBtnMaxBrightness));
        }
    }

    /*
        Home Button Sensitivity
     */
    private void setRte56HomeButtonSensitivity(int val){
        // Stores the option id, then writes a fixed property string for it. Unknown ids use the
        // same "80" as id 2, which matches the default option.
        android.provider.Settings.System.putInt(getContext().getContentResolver(),
                "rte56_hb_sensitivity", val);

        Log.d(TAG, "Setting hb sensitivity to "+val);
        switch (val) {
            case 5:
                SystemProperties.set("persist.sys.homebtn.sensitivity", "2080");
                break;
            case 4:
                SystemProperties.set("persist.sys.homebtn.sensitivity", "1120");
                break;
            case 3:
                SystemProperties.set("persist.sys.homebtn.sensitivity", "560");
                break;
            case 0:
                SystemProperties.set("persist.sys.homebtn.sensitivity", "280");
                break;
            case 1:
                SystemProperties.set("persist.sys.homebtn.sensitivity", "180");
                break;
            case 2:
            default:
                SystemProperties.set("persist.sys.homebtn.sensitivity", "80");
                break;
        }
    }


    /*
        Home Button Mode
     */
    private void setRte56HomeButtonMode(int val){
        // The id is normalized before the write, so Settings.System only ever receives 1, 2 or 3
        // from this path. The field flags are updated before the value is stored.
        val = enableOrDisablePhysicalHomeButtonOptions(val);
        android.provider.Settings.System.putInt(getContext().getContentResolver(),
                "home_button_mode", val);
    }

    private int getHomeButtonMode(){
        // An absent key means 1 (iq).
        return android.provider.Settings.System.getInt(getContext().getContentResolver(),
                "home_button_mode", 1);//default is iq mode
    }

    /**
     * Normalizes a mode id and applies it to the dependent fields. A supported curtain (2) or
     * widget (3) disables brightness and sensitivity, while iq or any fallback enables them. For
     * example, 3 on hardware without widget support returns 1 and clears the Disabled flag. Called
     * from onCreate and from setRte56HomeButtonMode.
     */
    private int enableOrDisablePhysicalHomeButtonOptions(int val){
        boolean supportHomeButtonModeCurtain = Hardware.boolValue("home_button.modes.curtain.$status");
        boolean supportHomeButtonModeWidget = Hardware.boolValue("home_button.modes.widget.$status");

        boolean disable = false;
        switch (val)
        {
            case 2: //curtain
                if (supportHomeButtonModeCurtain) {
                    disable = true;
                } else { //This mode is not supported. So, we use default mode
                    val = 1; //iq
                }
                break;
            case 3: //widget
                if (supportHomeButtonModeWidget) {
                    disable = true;
                } else { //This mode is not supported. So, we use default mode
                    val = 1; //iq
                }
                break;
            case 1: //iq
            default:
                val = 1; //iq
                break;
        }

        // The handle is null when the field was not registered. The Flags notification tells
        // clients to refresh the field's enabled state rather than its value.
        if (mHomeButtonBrightnessField != null) {
            mHomeButtonBrightnessField.setFlag(FieldFlag.Disabled, disable);
            notifyFieldChanged(mHomeButtonBrightnessField.getID(), VariableFieldAttr.Flags);
        }

        if (mHomeButtonSensitivityField != null) {
            mHomeButtonSensitivityField.setFlag(FieldFlag.Disabled, disable);
            notifyFieldChanged(mHomeButtonSensitivityField.getID(), VariableFieldAttr.Flags);
        }

        return val;
    }
}

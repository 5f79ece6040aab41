/*
 * Stand-in for the board framework library's SMARTPersistenceSettings: board settings kept in the
 * persistent storage (persist.smart.usb_mass_storage, persist.smart.nfc_enabled,
 * persist.smart.iq_enabled, all on by default). Whether the user may change one is a capability of
 * the hardware JSON: usb_mass_storage.configurable, nfc.configurable, iq.configurable.
 */
package com.norletor.commonframework;

import android.content.Context;

import com.norletor.commonframework.hardware.Hardware;

public class SMARTPersistenceSettings {
    private static final String USB_MASS_STORAGE = "persist.smart.usb_mass_storage";
    private static final String NFC_ENABLED = "persist.smart.nfc_enabled";

    private final SMARTPersistenceStorage mStorage;

    public SMARTPersistenceSettings(Context context) {
        this(context, SMARTPersistenceStorage.create(context));
    }

    public SMARTPersistenceSettings(Context context, SMARTPersistenceStorage storage) {
        mStorage = storage;
    }

    public boolean isUsbMassStorageConfigurable() {
        return Hardware.boolValue("usb_mass_storage.configurable");
    }

    public boolean isUsbMassStorageEnabled() {
        return mStorage.getBoolean(USB_MASS_STORAGE, true);
    }

    public boolean setUsbMassStorageEnabled(boolean enabled) {
        return mStorage.setBoolean(USB_MASS_STORAGE, enabled);
    }

    public boolean isNfcConfigurable() {
        return Hardware.boolValue("nfc.configurable");
    }

    public boolean isNfcEnabled() {
        return mStorage.getBoolean(NFC_ENABLED, true);
    }

    public boolean setNfcEnabled(boolean enabled) {
        return mStorage.setBoolean(NFC_ENABLED, enabled);
    }

    public boolean isIqConfigurable() {
        return Hardware.boolValue("iq.configurable");
    }

    public boolean isIqEnabled() {
        return mStorage.getBoolean(SMARTPersistenceStorage.IQ_ENABLED, true);
    }

    public boolean setIqEnabled(boolean enabled) {
        return mStorage.setBoolean(SMARTPersistenceStorage.IQ_ENABLED, enabled);
    }
}

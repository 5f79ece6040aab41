/*
 * Stand-in for the board framework library's SMARTPersistenceStorage, the board's persistent
 * storage. The module type is the identity property ro.smart.module_type (a ModuleType name);
 * the stored board settings are persist.smart.* system properties.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.os.SystemProperties;

public class SMARTPersistenceStorage {
    static final String IQ_ENABLED = "persist.smart.iq_enabled";

    public static SMARTPersistenceStorage create(Context context) {
        return new SMARTPersistenceStorage();
    }

    public static ModuleType getModuleType(Context context) {
        try {
            return ModuleType.valueOf(SystemProperties.get("ro.smart.module_type"));
        } catch (IllegalArgumentException e) {
            return ModuleType.Unknown;
        }
    }

    public boolean isIqDisabled() {
        return !getBoolean(IQ_ENABLED, true);
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }

    /** True once the value is stored. */
    boolean setBoolean(String key, boolean value) {
        SystemProperties.set(key, String.valueOf(value));
        return getBoolean(key, !value) == value;
    }
}

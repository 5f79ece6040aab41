/*
 * Stand-in for the board ROM's android.os.SysProperties: typed access to system properties over
 * android.os.SystemProperties.
 */
package android.os;

public class SysProperties {
    public static String getString(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SystemProperties.set(key, String.valueOf(value));
    }
}

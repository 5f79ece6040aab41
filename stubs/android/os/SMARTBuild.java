/*
 * Stand-in for the board ROM's android.os.SMARTBuild, which is not available outside the board.
 * The board identity comes from system properties: ro.smart.model (a ModelType name) and
 * ro.smart.panel ("K2" or "KX" for the Kashmir panels).
 */
package android.os;

import com.norletor.commonframework.ModelType;

public class SMARTBuild {
    /** Read once when the class loads; not final, so a run can pick the board. */
    public static ModelType MODEL = readModel();

    private static ModelType readModel() {
        try {
            return ModelType.valueOf(SystemProperties.get("ro.smart.model"));
        } catch (IllegalArgumentException e) {
            return ModelType.Unknown;
        }
    }

    public static boolean isKashmirK2() {
        return "K2".equals(SystemProperties.get("ro.smart.panel"));
    }

    public static boolean isKashmirKX() {
        return "KX".equals(SystemProperties.get("ro.smart.panel"));
    }
}

/*
 * Holds the fixed names of the built-in command bar themes and color attributes as static lookup
 * sets, plus a map from manifest-style names to theme ids. ThemeInfo's builder checks ids against
 * standartThemes, and the static block fills the manifest map from the private enum's names.
 */
package com.norletor.commoncommandbar.themes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ThemeValues {

    private static final String[] STANDART_THEMES = {
            "CCBThemeDark",
            "CCBThemeLight",
            "CCBThemeTranslucent"};
    public static Set<String> standartThemes = new HashSet<>(Arrays.asList(STANDART_THEMES));

    public static HashMap<String, String> standartThemesFromManifest = new HashMap<>();
    private enum ThemeManifestValues {
        DARK,
        LIGHT,
        TRANSLUCENT,
    }

    static {
        // Keys are the enum constant names, so DARK maps to CCBThemeDark; a lookup with any other
        // key, such as lowercase dark, returns null.
        standartThemesFromManifest.put(ThemeManifestValues.DARK.name(), "CCBThemeDark");
        standartThemesFromManifest.put(ThemeManifestValues.LIGHT.name(), "CCBThemeLight");
        standartThemesFromManifest.put(ThemeManifestValues.TRANSLUCENT.name(), "CCBThemeTranslucent");
    }

    private static final String[] STANDART_COLORS = {
            "ccbBackgroundColor",
            "ccbIconsDefaultColor",
            "ccbIconsSelectedColor",
            "ccbIconsDisabledColor",
            "ccbDividersColor",
            "ccbIconsSelectedBackgroundColor",
    };

    public static Set<String> standartColors = new HashSet<>(Arrays.asList(STANDART_COLORS));
}

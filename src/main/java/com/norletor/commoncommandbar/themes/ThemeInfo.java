/*
 * Packs a base theme id and a map of named colors into an Android Message for a theme-setup
 * action. ThemeInfoBuilder creates the private ThemeHolder, stores the id and logs a warning when
 * the id is not in ThemeValues.standartThemes. build() then gives that same holder to a new
 * ThemeInfo, whose createThemeMessage, toString, equals and hashCode all read it. The private
 * constructor means instances come only from the builder.
 */
package com.norletor.commoncommandbar.themes;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ThemeInfo {


    public static class ThemeInfoBuilder {
        ThemeHolder holder;

        /**
         * An id outside the standard set, including null (which a HashSet never contains), only
         * triggers the warning; the id is still stored unchanged.
         */
        public ThemeInfoBuilder(String baseThemeId) {
            holder = new ThemeHolder();
            if(!ThemeValues.standartThemes.contains(baseThemeId)) {
                Log.w("ThemeInfo", "Custom theme setup, please fill all colors");
            }
            holder.baseThemeId = baseThemeId;

        }

        public ThemeInfo build() {
            ThemeInfo info = new ThemeInfo();
            // The builder's holder is passed by reference, not copied, so every ThemeInfo built
            // from one builder shares the same id and color map.
            info.themeHolder = holder;
            return info;
        }
    }


    private ThemeHolder themeHolder;

    private ThemeInfo() {

    }

    /**
     * Obtains a pooled Message on each call; the bundle gets baseThemeId only when it is non-null
     * and non-empty, then one int entry per color keyed by its name, e.g. baseThemeId=CCBThemeDark
     * plus ccbDividersColor=0xFF000000.
     */
    public Message createThemeMessage() {
        Message msg = Message.obtain();
        // theme setup action
        msg.what = 203;

        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(themeHolder.baseThemeId)) {
            bundle.putString("baseThemeId", themeHolder.baseThemeId);
        }

        for (Map.Entry<String, Integer> entry : themeHolder.colors.entrySet()) {
            bundle.putInt(entry.getKey(), entry.getValue());
        }

        msg.setData(bundle);

        return msg;
    }

    @Override
    public String toString() {
        return themeHolder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThemeInfo)) return false;

        ThemeInfo themeInfo = (ThemeInfo) o;

        // Equality and hashCode both delegate to the holder, so two infos match exactly when their
        // ids and color maps match, keeping the pair consistent for hash-based collections.
        return themeHolder != null ? themeHolder.equals(themeInfo.themeHolder) : themeInfo.themeHolder == null;

    }

    @Override
    public int hashCode() {
        return themeHolder != null ? themeHolder.hashCode() : 0;
    }

    private static class ThemeHolder {
        public String baseThemeId;

        public HashMap<String, Integer> colors = new HashMap<>();

        /**
         * Skips null colors and prints the rest as unsigned hex, so -16777216 appears as ff000000
         * rather than as a negative number.
         */
        private void addColorString(StringBuilder stringBuilder, String colorName, Integer color) {
            if (color != null) {
                stringBuilder.append(", ");
                stringBuilder.append(colorName);
                stringBuilder.append(" = ");
                stringBuilder.append(Integer.toHexString(color));
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("ThemeHolder{");
            sb.append("baseThemeId='").append(baseThemeId).append('\'');

            for (Map.Entry<String, Integer> entry : colors.entrySet()) {
                addColorString(sb, entry.getKey(), entry.getValue());
            }

            sb.append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ThemeHolder)) return false;

            ThemeHolder that = (ThemeHolder) o;

            if (baseThemeId != null ? !baseThemeId.equals(that.baseThemeId) : that.baseThemeId != null)
                return false;
            return colors != null ? colors.equals(that.colors) : that.colors == null;

        }

        @Override
        public int hashCode() {
            // Combines the id hash and map hash with the usual multiply-by-31 step, using 0 for
            // null fields to match the null handling in equals.
            int result = baseThemeId != null ? baseThemeId.hashCode() : 0;
            result = 31 * result + (colors != null ? colors.hashCode() : 0);
            return result;
        }
    }
}

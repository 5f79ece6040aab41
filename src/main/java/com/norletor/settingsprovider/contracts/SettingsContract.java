/*
 * Holds the constants both sides share: the path segments that BaseSMARTSettingProvider matches in
 * query and update, the column arrays whose order every row builder follows, the call method names
 * and the field flag bits. Rows are filled by position, so a column added here needs a matching
 * value in every addRow that uses that array.
 */
package com.norletor.settingsprovider.contracts;

/**
 * The contract between a settings provider and the Settings app: the paths under the provider's
 * authority, the columns of each cursor, the call methods and the field flags.
 */
public final class SettingsContract {
    /** First path segment of every Settings app URI. */
    public static final String PATH_SETTINGS = "settings";
    /** content://authority/settings/section: one row describing the section. */
    public static final String PATH_SECTION = "section";
    /**
     * content://authority/settings/fields: one row a field; .../fields/id: the field's value;
     * .../fields/id/options: one row an option; .../fields/id/attr: change notifications.
     */
    public static final String PATH_FIELDS = "fields";
    /**
     * The fourth segment of a field URI. query answers it with the field's options.
     */
    public static final String PATH_OPTIONS = "options";

    /** call(METHOD_VALIDATE, fieldId, {value}) answers the field's validation response. */
    public static final String METHOD_VALIDATE = "validate";
    /** call(METHOD_EXECUTE_ACTION, fieldId, parameters) runs the action field. */
    public static final String METHOD_EXECUTE_ACTION = "execute_action";
    /** The value key of update's ContentValues and of the validate call's extras. */
    public static final String KEY_VALUE = "value";

    /**
     * This order matches the section row built in BaseSMARTSettingProvider.query, where hidden and
     * disabled are sent as 1 or 0.
     */
    public static final String[] SECTION_COLUMNS = {
            "title", "icon", "category", "priority", "hidden", "disabled", "display_fragment",
            "lockdown"
    };
    public static final String[] FIELD_COLUMNS = {
            "id", "type", "title", "label", "summary", "icon", "display_type", "default_value",
            "flags", "lockdown", "simple_options"
    };
    /**
     * Column 1 holds the value, and migrateFieldsFromDefaultUser reads it by that index.
     */
    public static final String[] VALUE_COLUMNS = {"id", KEY_VALUE};
    public static final String[] OPTION_COLUMNS = {"id", "label"};

    /** Flags of a field, sent as a bit mask in the "flags" column. */
    public enum FieldFlag {
        /**
         * The bits are distinct powers of two, so they combine: both flags together give a mask of
         * 3.
         */
        Disabled(1),
        Invisible(2);

        public final int bit;

        FieldFlag(int bit) {
            this.bit = bit;
        }
    }

    private SettingsContract() {
    }
}

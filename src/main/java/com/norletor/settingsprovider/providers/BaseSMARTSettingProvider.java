/*
 * Implements the Settings app's side of a ContentProvider. A subclass passes its section title
 * resource, registers fields with addField, and overrides the value, option and action methods and
 * the section hooks. query builds the section, field, value and option cursors on demand from that
 * state. update validates and then writes, and call serves validation and actions. For users other
 * than the default user, helpers let a subclass read values from the default user's instance and
 * copy each one once.
 */
package com.norletor.settingsprovider.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderUtils;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A section of the board's Settings app. The Settings app reads and writes it through the
 * settings/... URIs of SettingsContract; every other URI is left to the subclass.
 */
public abstract class BaseSMARTSettingProvider extends ContentProvider {
    private static final String TAG = "BaseSMARTSettingProv";

    private final int mDisplayNameRes;
    /**
     * Keyed by field id, so adding a field under an existing id replaces the old one but keeps its
     * first position in insertion order.
     */
    private final Map<String, FieldInfoResource> mFields = new LinkedHashMap<>();
    /**
     * The provider's first authority. Every URI check compares against it.
     */
    private String mAuthority;
    private int mIconRes;
    private LockdownBehavior mLockdownBehavior = LockdownBehavior.Accessible;

    protected BaseSMARTSettingProvider(int displayNameRes) {
        mDisplayNameRes = displayNameRes;
    }

    /**
     * Keeps only the first entry of a semicolon-separated authority list: "a;b" gives "a", and a
     * single authority is used whole.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Taken before super runs onCreate, so getBaseUri works there.
        mAuthority = info.authority.split(";")[0];
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up here. Returning true tells the system the provider loaded.
        return true;
    }

    public Uri getBaseUri() {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + mAuthority);
    }

    public FieldInfoResource addField(FieldInfoResource field) {
        // Returns the same object so the caller can keep chaining with... calls after registering
        // it.
        mFields.put(field.getID(), field);
        return field;
    }

    public FieldInfoResource addField(FieldInfo.Type type, String id, int titleRes) {
        // Needs the provider's context, which getContext only returns after attachInfo. Call it
        // from onCreate or later, not from a constructor.
        return addField(new FieldInfoResource(getContext(), id, type, titleRes));
    }

    public FieldInfoResource addField(FieldInfo.Type type, String id, int titleRes, int labelRes) {
        return addField(new FieldInfoResource(getContext(), id, type, titleRes).withLabel(labelRes));
    }

    protected void notifyFieldChanged(String id, VariableFieldAttr attr) {
        getContext().getContentResolver().notifyChange(fieldUri(id).buildUpon()
                .appendPath(attr.name()).build(), null);
    }

    protected void setIconResource(int iconRes) {
        mIconRes = iconRes;
    }

    protected void setProviderLockdownBehavior(LockdownBehavior behavior) {
        mLockdownBehavior = behavior;
    }

    protected String getCategoryID() {
        return "general";
    }

    protected int getPriorityInCategory() {
        return 0;
    }

    protected boolean isHiddenSection() {
        return false;
    }

    protected boolean isDisabledSection() {
        return false;
    }

    protected String getDisplayFragment() {
        return null;
    }

    public Object getFieldValue(String id) {
        // By default there are no values, so the value row carries null until a subclass overrides
        // this.
        return null;
    }

    public boolean setFieldValue(String id, Object value) {
        // Returning true is what makes update report one changed row. The default refuses every
        // write.
        return false;
    }

    public List<SettingsExtendedOption> getFieldOptions(String id) {
        // A fresh empty list on each call, so an options query on a field with no options gives a
        // cursor with no rows.
        return new ArrayList<>();
    }

    protected void executeAction(String id, ContentValues parameters) {
        // Called from call() with every extra copied into parameters. The default only logs.
        Log.w(TAG, "No handler for action " + id);
    }

    /** True for the settings/... URIs of this provider. */
    protected boolean isSettingProviderURI(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return mAuthority.equals(uri.getAuthority()) && segments.size() > 1
                && SettingsContract.PATH_SETTINGS.equals(segments.get(0));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Any other URI gives null from this method.
        if (!isSettingProviderURI(uri)) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // settings/section gives a single row, with the section flags as 1 or 0 and the lockdown
        // as the enum's name.
        if (segments.size() == 2 && SettingsContract.PATH_SECTION.equals(segments.get(1))) {
            MatrixCursor cursor = new MatrixCursor(SettingsContract.SECTION_COLUMNS);
            cursor.addRow(new Object[] {
                    getContext().getString(mDisplayNameRes), mIconRes, getCategoryID(),
                    getPriorityInCategory(), isHiddenSection() ? 1 : 0, isDisabledSection() ? 1 : 0,
                    getDisplayFragment(), mLockdownBehavior.name()
            });
            return cursor;
        }
        // From here on, the second segment must be fields. Anything else, such as
        // settings/other/x, gives null.
        if (!SettingsContract.PATH_FIELDS.equals(segments.get(1))) {
            return null;
        }
        // settings/fields gives one row for each registered field, in the order they were added.
        if (segments.size() == 2) {
            MatrixCursor cursor = new MatrixCursor(SettingsContract.FIELD_COLUMNS);
            for (FieldInfoResource field : mFields.values()) {
                field.addRowTo(cursor);
            }
            return cursor;
        }
        // The id segment is used as it is, whether or not a field with that id was registered. The
        // value row then holds whatever getFieldValue returns for it.
        String id = segments.get(2);
        if (segments.size() == 3) {
            MatrixCursor cursor = new MatrixCursor(SettingsContract.VALUE_COLUMNS);
            cursor.addRow(new Object[] {id, getFieldValue(id)});
            return cursor;
        }
        // settings/fields/id/options gives one row for each option. A four-segment URI with any
        // other last segment, such as an attr notification path, gives null.
        if (segments.size() == 4 && SettingsContract.PATH_OPTIONS.equals(segments.get(3))) {
            MatrixCursor cursor = new MatrixCursor(SettingsContract.OPTION_COLUMNS);
            for (SettingsExtendedOption option : getFieldOptions(id)) {
                cursor.addRow(new Object[] {option.getID(), option.getLabel()});
            }
            return cursor;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        // Only settings/fields/id can be written. Every other shape reports 0 rows changed.
        if (!isSettingProviderURI(uri) || segments.size() != 3
                || !SettingsContract.PATH_FIELDS.equals(segments.get(1))) {
            return 0;
        }
        String id = segments.get(2);
        // The value keeps whatever type the caller put into ContentValues, such as a Boolean or a
        // String.
        Object value = values.get(SettingsContract.KEY_VALUE);
        FieldInfoResource field = mFields.get(id);
        // Only ErrorPrompt blocks the write, so Allowed and Prompt both go through. An
        // unregistered id skips validation and goes straight to setFieldValue.
        if (field != null && field.validate(value).getType()
                == ValidationContract.ResponseType.ErrorPrompt) {
            Log.i(TAG, "Refused value of " + id + ": " + value);
            return 0;
        }
        // Reports 1 row changed on success and 0 when the subclass refuses.
        return setFieldValue(id, value) ? 1 : 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (SettingsContract.METHOD_VALIDATE.equals(method)) {
            // arg carries the field id. An unregistered id gets null, not an Allowed bundle. When
            // extras are missing, a null value is validated.
            FieldInfoResource field = mFields.get(arg);
            Object value = extras != null ? extras.get(SettingsContract.KEY_VALUE) : null;
            return field != null ? field.validate(value).toBundle() : null;
        }
        if (SettingsContract.METHOD_EXECUTE_ACTION.equals(method)) {
            // Every extra is copied key by key, so the action sees the same names the caller used.
            ContentValues parameters = new ContentValues();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    parameters.putObject(key, extras.get(key));
                }
            }
            executeAction(arg, parameters);
            // An empty Bundle shows the caller that the method was recognised. Unknown methods get
            // null.
            return new Bundle();
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are never inserted or deleted here, because the set of fields comes only from
        // addField.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * True off the default user, where the default user's value applies: for the whole provider
     * when id is null, else only for an OwnerValue field.
     */
    protected boolean shouldTakeDefaultUserValue(String id) {
        // The default user always keeps its own values.
        if (SettingsProviderUtils.isDefaultUser()) {
            return false;
        }
        if (id == null) {
            return true;
        }
        FieldInfoResource field = mFields.get(id);
        // Unregistered ids, and fields with any other lockdown behaviour, read their own user's
        // value.
        return field != null && field.getLockdownBehavior() == LockdownBehavior.OwnerValue;
    }

    /** Asks the same URI of this provider as the default user. */
    protected Cursor queryValueFromDefaultUser(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The URI is tagged with the system user so that the resolver sends the query to that
        // user's instance of this provider.
        return getContext().getContentResolver().query(
                ContentProvider.maybeAddUserId(uri, UserHandle.USER_SYSTEM), projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Off the default user, copies each field's value from the default user, once a field.
     */
    protected void migrateFieldsFromDefaultUser(String[] ids) {
        if (SettingsProviderUtils.isDefaultUser()) {
            return;
        }
        // The done markers live in a private preferences file named after TAG, one boolean per
        // authority and field id, so each field is copied at most once for each user.
        SharedPreferences done = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        for (String id : ids) {
            // Example: authority x.settings and id volume give the key x.settings/volume.
            String key = mAuthority + "/" + id;
            if (done.getBoolean(key, false)) {
                continue;
            }
            try (Cursor cursor = queryValueFromDefaultUser(fieldUri(id), null, null, null, null)) {
                // No cursor, no row or a null value leaves the field unmarked, so a later call
                // tries it again.
                if (cursor == null || !cursor.moveToFirst() || cursor.isNull(1)) {
                    continue;
                }
                String value = cursor.getString(1);
                FieldInfoResource field = mFields.get(id);
                boolean isBoolean = field != null && field.getType() == FieldInfo.Type.Boolean;
                // Values come back as text, and only Boolean fields are converted. Boolean.valueOf
                // turns anything other than "true" (in any case) into false. Values of every other
                // type, numbers included, are passed on as strings.
                setFieldValue(id, isBoolean ? (Object) Boolean.valueOf(value) : value);
                // The marker is set even when setFieldValue returns false, so a refused value is
                // not tried again. commit writes it before the loop moves on.
                done.edit().putBoolean(key, true).commit();
            }
        }
    }

    private Uri fieldUri(String id) {
        return getBaseUri().buildUpon().appendPath(SettingsContract.PATH_SETTINGS)
                .appendPath(SettingsContract.PATH_FIELDS).appendPath(id).build();
    }
}

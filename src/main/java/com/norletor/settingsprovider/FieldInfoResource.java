/*
 * Describes one settings field and turns it into a cursor row for the Settings app. A provider
 * creates the field, configures it with the chained with... calls, each of which returns this, and
 * registers it. Later, addRowTo reads the configured values and resolves resource ids to text at
 * that moment. The provider consults validate before every write. Flags are kept in one int as a
 * bit mask of FieldFlag bits.
 */
package com.norletor.settingsprovider;

import android.content.Context;
import android.database.MatrixCursor;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field whose texts are string resources. A title resource of 0 shows the id itself.
 */
public class FieldInfoResource extends FieldInfo {
    private final Context mContext;
    private final String mId;
    private final Type mType;
    private final int mTitleRes;
    /**
     * 0 means no label, and text() turns a 0 resource into null in the row. The same holds for the
     * summary.
     */
    private int mLabelRes;
    private int mSummaryRes;
    private int mIconRes;
    private String mDisplayType;
    private Object mDefault;
    private int mFlags;
    /**
     * A field is shown to every user unless its provider asks otherwise.
     */
    private LockdownBehavior mLockdownBehavior = LockdownBehavior.Accessible;
    private FieldValidationCallback mValidation;
    /**
     * Extra name and value pairs, sent as one JSON string in the simple_options column. An empty
     * object is sent as "{}".
     */
    private final JSONObject mSimpleOptions = new JSONObject();

    public FieldInfoResource(Context context, String id, Type type, int titleRes) {
        mContext = context;
        mId = id;
        mType = type;
        mTitleRes = titleRes;
    }

    public FieldInfoResource withLabel(int labelRes) {
        mLabelRes = labelRes;
        return this;
    }

    public FieldInfoResource withDefault(Object value) {
        mDefault = value;
        return this;
    }

    public FieldInfoResource withValidation(FieldValidationCallback validation) {
        mValidation = validation;
        return this;
    }

    public FieldInfoResource withLockdownBehavior(LockdownBehavior behavior) {
        mLockdownBehavior = behavior;
        return this;
    }

    public FieldInfoResource withDisplayType(String displayType) {
        mDisplayType = displayType;
        return this;
    }

    public FieldInfoResource withIconResource(int iconRes) {
        mIconRes = iconRes;
        return this;
    }

    public FieldInfoResource withSummary(int summaryRes) {
        mSummaryRes = summaryRes;
        return this;
    }

    public FieldInfoResource addSimpleOption(String name, Object value) {
        try {
            // JSONObject.put rejects NaN and infinite numbers. Its checked exception is rethrown
            // unchecked so the chain of calls stays fluent. A null value removes the name instead
            // of storing it.
            mSimpleOptions.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void setFlag(SettingsContract.FieldFlag flag, boolean set) {
        // Example: with mFlags 3 (Disabled and Invisible), clearing Disabled (bit 1) gives 3 & ~1
        // = 2. Setting a bit that is already set leaves the mask unchanged.
        mFlags = set ? (mFlags | flag.bit) : (mFlags & ~flag.bit);
    }

    public boolean hasFlag(SettingsContract.FieldFlag flag) {
        return (mFlags & flag.bit) != 0;
    }

    public String getID() {
        return mId;
    }

    public LockdownBehavior getLockdownBehavior() {
        return mLockdownBehavior;
    }

    public Type getType() {
        return mType;
    }

    /** The field's answer for this value; Allowed when it has no validation. */
    public ValidationResponse validate(Object value) {
        // The callback runs on every call and nothing is cached, so the answer can depend on state
        // at the time of the call.
        return mValidation != null ? mValidation.validateField(mId, value)
                : new ValidationResponse(ValidationContract.ResponseType.Allowed);
    }

    /** Adds the row of SettingsContract.FIELD_COLUMNS. */
    public void addRowTo(MatrixCursor cursor) {
        // Values go in the order of FIELD_COLUMNS, and changing one order without the other breaks
        // every reader. A title of 0 falls back to the id, while label and summary fall back to
        // null.
        cursor.addRow(new Object[] {
                mId, mType.name(), mTitleRes != 0 ? mContext.getString(mTitleRes) : mId,
                text(mLabelRes), text(mSummaryRes), mIconRes, mDisplayType, mDefault, mFlags,
                mLockdownBehavior.name(), mSimpleOptions.toString()
        });
    }

    private String text(int res) {
        // Resolved each time a row is built, not when the field is configured.
        return res != 0 ? mContext.getString(res) : null;
    }
}

/*
 * Holds the settings of one command bar button and turns them into a Message for the bar. The
 * settings are kept in a private holder whose fields are nullable, where null means "not set".
 * merge overlays the non-null fields of another ButtonInfo with the same id. createButtonMessage
 * writes only the set fields to the bundle, but always writes visible and enabled, applying the
 * current lock state through setLockableValue.
 */
package com.norletor.commoncommandbar.buttons;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norletor.commoncommandbar.buttons.enums.ButtonRegion;
import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;

/**
 * Class for holding information about a button in the Common Command Bar.
 *
 */
public class ButtonInfo {

    /**
     * The builder sets only the id and visibility, so every other holder field of a built
     * ButtonInfo starts as null.
     */
    public static class ButtonInfoBuilder {
        ButtonInfoHolder holder = new ButtonInfoHolder();

        public ButtonInfoBuilder(String buttonId) {
            holder.buttonId = buttonId;
        }

        public ButtonInfoBuilder withVisible(boolean isVisible) {
            holder.visible = isVisible;
            return this;
        }

        public ButtonInfo build() {
            final ButtonInfo commandBarButtonInfo = new ButtonInfo();
            commandBarButtonInfo.buttonInfoHolder = holder;

            return commandBarButtonInfo;
        }

    }

    private static class ButtonInfoHolder {
        public String buttonId;
        public ButtonRegion region;
        public String packageName;
        public Integer imageResourceId;
        public Boolean imageColorFilterEnabled;
        public String text;
        public Boolean visible;
        public Boolean enabled;
        public ButtonState state;
        public RemoteViews remoteViews;

        @Override
        public String toString() {
            return "ButtonInfo{" +
                    "buttonId='" + buttonId + '\'' +
                    ", region=" + region +
                    ", packageName=" + packageName +
                    ", imageResourceId=" + imageResourceId +
                    ", imageColorFilterEnabled=" + imageColorFilterEnabled +
                    ", text='" + text + '\'' +
                    ", visible=" + visible +
                    ", enabled=" + enabled +
                    ", state=" + state +
                    ", remoteViews=" + remoteViews +
                    '}';
        }

    }

    private ButtonInfoHolder buttonInfoHolder;

    private ButtonInfo() {}

    /**
     * A null or empty id yields null and no Message. This also guarantees a non-null id for the
     * equals check in setLockableValue. The packageName argument is written to the bundle; the
     * holder's own packageName field is not used here.
     */
    public Message createButtonMessage(String packageName, int msgType, ButtonsLockState state) {
        final String buttonId = buttonInfoHolder.buttonId;
        if (TextUtils.isEmpty(buttonId)) {
            return null;
        }

        // Message.obtain takes a Message from Android's shared pool instead of allocating a new
        // one.
        Message message = Message.obtain();
        message.what = msgType;

        Bundle bundle = new Bundle();
        bundle.putString("buttonId", buttonInfoHolder.buttonId);
        bundle.putString("packageName", packageName);

        if (buttonInfoHolder.region != null) {
            bundle.putString("region", buttonInfoHolder.region.name());
        }

        if (buttonInfoHolder.imageResourceId != null) {
            bundle.putInt("image", buttonInfoHolder.imageResourceId);
        }

        if (buttonInfoHolder.imageColorFilterEnabled != null) {
            bundle.putBoolean("image_filter", buttonInfoHolder.imageColorFilterEnabled);
        }
        if (buttonInfoHolder.text != null) {
            bundle.putString("text", buttonInfoHolder.text);
        }

        // Example with BUTTONS_LOCK_HIDDEN: "button_pen_tool" with visible true is sent as false.
        // "button_id_back" with visible null is sent as true. Enabled is affected only by
        // BUTTONS_LOCK_DISABLED.
        setLockableValue(bundle, "visible", buttonInfoHolder.visible, state.equals(ButtonsLockState.BUTTONS_LOCK_HIDDEN) );
        setLockableValue(bundle, "enabled", buttonInfoHolder.enabled, state.equals(ButtonsLockState.BUTTONS_LOCK_DISABLED) );

        if(buttonInfoHolder.state != null) {
            bundle.putString("state", buttonInfoHolder.state.name());
        }

        if (buttonInfoHolder.remoteViews != null) {
            bundle.putParcelable("remote_views", buttonInfoHolder.remoteViews);
        }
        message.setData(bundle);

        return message;
    }

    /**
     * Always writes a primitive boolean, so the receiver never finds the key missing. A null value
     * becomes true only when the lock does not apply.
     */
    private void setLockableValue(Bundle bundle, String key, Boolean value, boolean isLocked) {
        // A lock forces the value off for every button except Back
        if (isLocked && !getButtonId().equals("button_id_back")) {
            value = false;
        } else if (value == null) {
            // fall back to true in any other case
            value = true;
        }
        bundle.putBoolean(key, value);
    }

    /**
     * Merge a ButtonInfo instance into this one.
     * @param buttonInfo The button info to merge.
     */
    public void merge(ButtonInfo buttonInfo) {
        // A holder with a null id, or an id that does not match the other button's id, ignores the
        // merge entirely.
        if (buttonInfoHolder.buttonId == null || !buttonInfoHolder.buttonId.equals(buttonInfo.getButtonId())) {
            return;
        }

        // Only the non-null fields of the incoming info overwrite the current ones. Region and
        // packageName are never touched by merge.
        if (buttonInfo.buttonInfoHolder.text != null) {
            buttonInfoHolder.text = buttonInfo.buttonInfoHolder.text;
        }

        if (buttonInfo.buttonInfoHolder.visible != null) {
            buttonInfoHolder.visible = buttonInfo.buttonInfoHolder.visible;
        }

        if (buttonInfo.buttonInfoHolder.enabled != null) {
            buttonInfoHolder.enabled = buttonInfo.buttonInfoHolder.enabled;
        }

        if(buttonInfo.buttonInfoHolder.state != null) {
            buttonInfoHolder.state = buttonInfo.buttonInfoHolder.state;
        }

        if (buttonInfo.buttonInfoHolder.imageResourceId != null) {
            buttonInfoHolder.imageResourceId = buttonInfo.buttonInfoHolder.imageResourceId;
        }

        if (buttonInfo.buttonInfoHolder.imageColorFilterEnabled != null) {
            buttonInfoHolder.imageColorFilterEnabled = buttonInfo.buttonInfoHolder.imageColorFilterEnabled;
        }

        if (buttonInfo.buttonInfoHolder.remoteViews != null) {
            buttonInfoHolder.remoteViews = buttonInfo.buttonInfoHolder.remoteViews;
        }
    }


    public String getButtonId() {
        return buttonInfoHolder.buttonId;
    }

    /**
     * The result may be null when visibility was never set, so callers must not unbox it blindly.
     */
    public Boolean getVisible() {
        return buttonInfoHolder.visible;
    }

    @Override
    public String toString() {
        return buttonInfoHolder.toString();
    }

}

/*
 * Describes a change to one command bar button, as an immutable-looking event with a builder and a
 * private holder. parseButtonChangeMessage reads an IPC Message's bundle, picks out the optional
 * keys, feeds them to the builder and returns the built event. Fields that are never set stay
 * null, so a consumer can tell a field that was not sent from a real value. Only the button id and
 * toString are exposed here.
 */
package com.norletor.commoncommandbar.buttons;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.ipc.ClientIPC;

public class ButtonChangeEvent {

    /**
     * build hands the builder's own holder to the event rather than a copy. Any with* call made
     * after build therefore also changes events that were already built.
     */
    public static class ButtonChangeEventBuilder {
        ButtonChangeEventHolder holder = new ButtonChangeEventHolder();

        public ButtonChangeEventBuilder(final String buttonId) {
            holder.buttonId = buttonId;
        }

        public ButtonChangeEventBuilder withState(final ButtonState state) {
            this.holder.state = state;
            return this;
        }

        /**
         * A fresh Rect is built from the four ints, so the event shares no Rect with whatever the
         * values came from.
         */
        public ButtonChangeEventBuilder withPosition(final int left, final int top, final int right, final int bottom) {
            this.holder.rect = new Rect(left, top, right, bottom);
            return this;
        }

        public ButtonChangeEventBuilder withPointer(final int pointerId) {
            this.holder.pointerId = pointerId;
            return this;
        }

        public ButtonChangeEventBuilder withTool(final int toolType) {
            this.holder.toolType = toolType;
            return this;
        }

        public ButtonChangeEvent build() {
            final ButtonChangeEvent buttonChangeEvent = new ButtonChangeEvent();
            buttonChangeEvent.buttonChangeEventHolder = holder;

            return buttonChangeEvent;
        }

    }

    /**
     * The boxed Integer fields stay null when the message lacks their key. A pointer id of 0 can
     * then be told apart from an id that was never sent.
     */
    private static class ButtonChangeEventHolder {
        public String buttonId;
        public ButtonState state;
        public Rect rect;
        public Integer pointerId;
        public Integer toolType;

        @Override
        public String toString() {
            return "ButtonChangeEvent{" +
                    "buttonId='" + buttonId + '\'' +
                    ", state=" + state +
                    ", rect=" + rect +
                    ", pointerId=" + pointerId +
                    ", toolType=" + toolType +
                    '}';
        }

    }


    private ButtonChangeEventHolder buttonChangeEventHolder;

    /**
     * The constructor is private, so events come only from the builder or the parser, and the
     * holder is never null.
     */
    private ButtonChangeEvent() {

    }

    public String getButtonId() {
        return buttonChangeEventHolder.buttonId;
    }

    // util
    public static ButtonChangeEvent parseButtonChangeMessage(final Message msg) {
        // Returns null unless msg.what is MSG_BUTTON_CHANGED and a data bundle is present. Optional
        // keys that are missing leave their fields null. A "buttonState" value that is not a
        // ButtonState name makes valueOf throw.
        final Bundle data = msg.getData();
        // msg.getData() is read before the check, so a Message of another type is only inspected
        // and then rejected with null.
        if (msg.what == ClientIPC.MSG_BUTTON_CHANGED && data != null) {
            final ButtonChangeEventBuilder buttonChangeEventBuilder = new ButtonChangeEventBuilder(data.getString("buttonId"));
            if (data.containsKey("buttonState")) buttonChangeEventBuilder.withState(ButtonState.valueOf(data.getString("buttonState")));
            if (data.containsKey("buttonRect")) {
                // Only the four coordinates are copied out of the parcelled Rect, through
                // withPosition.
                final Rect rect = data.getParcelable("buttonRect");
                buttonChangeEventBuilder.withPosition(rect.left, rect.top, rect.right, rect.bottom);
            }
            if (data.containsKey("buttonPointerId")) buttonChangeEventBuilder.withPointer(data.getInt("buttonPointerId"));
            if (data.containsKey("buttonToolType")) buttonChangeEventBuilder.withTool(data.getInt("buttonToolType"));

            final ButtonChangeEvent buttonChangeEvent = buttonChangeEventBuilder.build();

            return buttonChangeEvent;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return buttonChangeEventHolder.toString();
    }

}

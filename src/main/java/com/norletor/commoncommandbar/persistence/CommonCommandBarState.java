/*
 * Keeps the client-side state of the command bar (visibility, minimizability, theme, buttons, lock
 * state and toasts) and sends it to the bar service through a Messenger. Button calls update the
 * local map first and then send a single message. pushState replays the whole state as one batched
 * message, so state stored while no messenger was set is still delivered later. Defaults come from
 * DefaultValues. pushState sends a value only when it differs from those defaults or a resend is
 * forced.
 */
package com.norletor.commoncommandbar.persistence;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.ButtonValues;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.themes.ThemeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CommonCommandBarState {

	private static final String TAG = "CommonCommandBarState";

	private boolean barVisible;
	private boolean barMinimizable;
	private boolean barMinimizableExplicitlySet;
	private ThemeInfo defaultBarThemeInfo;
	private ThemeInfo barThemeInfo;
	private DefaultValues defaultValues;
	/**
	 * Null means never set; pushState sends the toast flag only once it is non-null.
	 */
	private Boolean toastsEnabled;
	/**
	 * Keyed by button ID; insertion order fixes the order in which pushState re-sends buttons.
	 */
	private LinkedHashMap<String, ButtonInfo> buttons = new LinkedHashMap<String, ButtonInfo>();
	private String packageName;
	private ButtonsLockState buttonsLockState = ButtonsLockState.BUTTONS_LOCK_NONE;
	private boolean changeThemeOnLock;

	public CommonCommandBarState(Context context, boolean changeThemeOnLock, String packageName) {
		this.packageName = packageName;
		defaultValues = new DefaultValues(context);
		barVisible = defaultValues.isVisible();
		barMinimizable = defaultValues.isMinimizable();
		defaultBarThemeInfo = new ThemeInfo.ThemeInfoBuilder(defaultValues.getTheme()).build();
		// Same object as the default, so the equals check in pushState holds until the theme is
		// replaced.
		barThemeInfo = defaultBarThemeInfo;
		this.changeThemeOnLock = changeThemeOnLock;
	}

	/**
	 * Accepts only standard IDs that are not yet stored and registers them with a bare ButtonInfo
	 * built from the ID.
	 */
	public void addButton(Messenger cbbServiceMessenger, String buttonId) {
		if (!ButtonValues.standartButtons.contains(buttonId)) {
			Log.e(TAG, "Failed to add non-standart button, use addCustomButton(ButtonInfo buttonInfo)");
			return;
		}

		if (buttons.containsKey(buttonId)) {
			Log.w(TAG, "No need to add standart button again");
			return;
		}

		ButtonInfo buttonInfo = new ButtonInfo.ButtonInfoBuilder(buttonId).build();

		addButton(cbbServiceMessenger, buttonInfo);
	}

	public void addButton(Messenger cbbServiceMessenger, ButtonInfo buttonInfo) {

        // Global buttons with no visibility set are forced visible by merging a visible=true info
        // into the passed object before it is stored.
        if (ButtonValues.globalButtons.contains(buttonInfo.getButtonId()) &&
				buttonInfo.getVisible() == null)
			buttonInfo.merge(new ButtonInfo.ButtonInfoBuilder(buttonInfo.getButtonId())
					.withVisible(true).build());

		changeButton(cbbServiceMessenger, buttonInfo, 301);
	}

	/**
	 * Stored entries are merged with the update, and the full stored entry is sent. New entries
	 * are stored only for messageType 301 or for standard IDs, which are then sent as 301; other
	 * unknown IDs are dropped with an error.
	 */
	private void changeButton(Messenger cbbServiceMessenger, ButtonInfo buttonInfo, int messageType) {
		if (buttons.containsKey(buttonInfo.getButtonId())) {
			ButtonInfo updateBuildInfo = buttonInfo;
			buttonInfo = buttons.get(buttonInfo.getButtonId());
			buttonInfo.merge(updateBuildInfo);
		} else if (messageType == 301) {
			buttons.put(buttonInfo.getButtonId(), buttonInfo);
		} else if (ButtonValues.standartButtons.contains(buttonInfo.getButtonId())) {
			// a standard button that was not added yet is sent as an add
			buttons.put(buttonInfo.getButtonId(), buttonInfo);
			messageType = 301;
		} else {
			Log.e(TAG, "Can not change non-statndart button '" + buttonInfo.getButtonId() + "' that was not added");
			return;
		}

		// The local map is already updated here, so if the send is skipped or fails, the change
		// still goes out on the next pushState.
		sendButtonMessage(cbbServiceMessenger, buttonInfo.createButtonMessage(packageName, messageType, buttonsLockState));
	}

	public void setButtonVisibility(Messenger cbbServiceMessenger, String standartButtonId, boolean visibility) {
		ButtonInfo buttonInfo = new ButtonInfo.ButtonInfoBuilder(standartButtonId).withVisible(visibility).build();
		// Routed through changeButton, so a standard button that was never added is added with
		// this visibility.
		changeButton(cbbServiceMessenger, buttonInfo, 303);
	}

	public void pushState(Messenger cbbServiceMessenger, boolean forceThemeChange, boolean isOverlay) {
		ArrayList<Message> messages = new ArrayList<Message>();

		// Always added first, so the batch is never empty and the service gets the lock state
		// before the buttons it affects.
		messages.add(createLockMessage(buttonsLockState));

		// With the default MINIMIZE behavior, isVisible() is false, so a bar still at
		// barVisible=false sends nothing here unless forceThemeChange is set.
		if (barVisible != defaultValues.isVisible() || forceThemeChange) {
			Message barVisibilityMessage = createBooleanMessage(202, barVisible);
			messages.add(barVisibilityMessage);
		}

		// In overlay mode this is also sent only if barMinimizableExplicitlySet is true.
		if ((barMinimizable != defaultValues.isMinimizable() || forceThemeChange)
				&& (!isOverlay || barMinimizableExplicitlySet)) {
			Message barMinimizeableMessage = createBooleanMessage(206, barMinimizable);
			messages.add(barMinimizeableMessage);
		}

		ThemeInfo themeInfo;
		boolean isLocked = !buttonsLockState.equals(ButtonsLockState.BUTTONS_LOCK_NONE);
		// While locked with changeThemeOnLock, the translucent theme is sent and overrides
		// barThemeInfo; once unlocked, barThemeInfo is sent again only if it differs from the
		// default or a resend is forced.
		if (!defaultBarThemeInfo.equals(barThemeInfo) || forceThemeChange || (isLocked && changeThemeOnLock)) {
			if ((isLocked && changeThemeOnLock)) {
				themeInfo = new ThemeInfo.ThemeInfoBuilder("CCBThemeTranslucent").build();
			} else {
				themeInfo = barThemeInfo;
			}
			Message changeThemeMessage = themeInfo.createThemeMessage();
			messages.add(changeThemeMessage);
		}

		for (ButtonInfo buttonInfo : buttons.values()) {
			// Global buttons are left out here and sent separately by pushGlobalButtonsState.
			if (!ButtonValues.globalButtons.contains(buttonInfo.getButtonId())) {
				Message addButtonMessage = buttonInfo.createButtonMessage(packageName, 301, buttonsLockState);
				messages.add(addButtonMessage);
			}
		}

		if (toastsEnabled != null) {
			Message enableToast = createBooleanMessage(404, toastsEnabled);
			messages.add(enableToast);
		}

		sendMessages(cbbServiceMessenger, messages);
	}

	/**
	 * Sends every stored global button as 301. If none are stored, the list is empty and
	 * sendMessages sends nothing.
	 */
	public void pushGlobalButtonsState(Messenger cbbServiceMessenger) {
		ArrayList<Message> messages = new ArrayList<Message>();
		for (ButtonInfo buttonInfo : buttons.values()) {
			if (ButtonValues.globalButtons.contains(buttonInfo.getButtonId())) {
				Message addButtonMessage = buttonInfo.createButtonMessage(packageName, 301, buttonsLockState);
				messages.add(addButtonMessage);
			}
		}
		sendMessages(cbbServiceMessenger, messages);
	}

	private void sendButtonMessage(Messenger cbbServiceMessenger, Message buttonInfoMessage) {
		// A null messenger or message is skipped silently, with no error logged.
		if (buttonInfoMessage == null || cbbServiceMessenger == null) {
			return;
		}

		try {
			cbbServiceMessenger.send(buttonInfoMessage);
		} catch (RemoteException e) {
			Log.e(TAG, "failed to send add button message");
		}
	}

	/**
	 * Wraps all queued messages in one 201 message under "messages", so the service receives them
	 * together and in list order.
	 */
	private void sendMessages(Messenger cbbServiceMessenger, ArrayList<Message> messages) {
		if (cbbServiceMessenger == null || messages.isEmpty()) {
			return;
		}

		try {
			Message setupClientMessage = Message.obtain();
			setupClientMessage.what = 201;
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("messages", messages);
			setupClientMessage.setData(bundle);

			cbbServiceMessenger.send(setupClientMessage);
		} catch (RemoteException e) {
			Log.e(TAG, "failed to send setup messages");
		}
	}

	private Message createBooleanMessage(int what, boolean value) {
		Message message = Message.obtain();
		message.what = what;
		// The value travels in arg1 as 1 for true and 0 for false.
		message.arg1 = value ? 1 : 0;
		return message;
	}

	private Message createLockMessage(ButtonsLockState lockState) {
		Message message = Message.obtain();
		message.what = 350;

		Bundle bundle = new Bundle();
		// The enum constant's name is sent as a string, so renaming a ButtonsLockState constant
		// changes what the service receives.
		bundle.putString("command_bar_buttons_lock", lockState.name());

		message.setData(bundle);

		return message;
	}
}

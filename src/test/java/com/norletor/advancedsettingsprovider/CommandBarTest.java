/*
 * Tests the command bar client library against the CommandBarService that Board binds. Clients
 * send their messages through the main looper, so each step is followed by a millisecond of idling
 * before the service's state or the listener events are checked. The other tests build message
 * Bundles directly and check button, theme, defaults and state messages without the service.
 */
package com.norletor.advancedsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.norletor.commoncommandbar.CommonCommandBarManager;
import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;
import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.persistence.CommonCommandBarState;
import com.norletor.commoncommandbar.persistence.DefaultValues;
import com.norletor.commoncommandbar.themes.ThemeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandBarTest {
    private Board board;

    @Before
    public void setUp() {
        board = new Board();
    }

    /**
     * One millisecond is enough for messages posted to the main looper to be handled.
     */
    private static void idle() {
        Board.idle(Duration.ofMillis(1));
    }

    @Test
    public void clientAddsButtonsListensAndSendsTouches() {
        CommonCommandBarManager manager = new CommonCommandBarManager(board.app);
        List<String> events = new ArrayList<>();
        // The button listener records button ids and the package listener records package names,
        // in one list so their order is checked too.
        manager.registerPersistent(board.app,
                (ICommonCommandBarListener) event -> events.add(event.getButtonId()));
        manager.registerPersistent(board.app, (ICommonCommandBarPackageListener) events::add);
        // Standard button ids appear on the service while an unknown id never does, and the
        // manager reports the bar as an overlay.
        manager.addButton("button_pen_tool");
        manager.addButton("button_recents");
        manager.addButton("not_a_standard_button");
        assertTrue(manager.isOverlay());
        idle();
        assertTrue(board.commandBar.getButton("button_pen_tool").getBoolean("visible"));
        assertTrue(board.commandBar.getButton("button_recents").getBoolean("visible"));
        assertNull(board.commandBar.getButton("not_a_standard_button"));
        manager.setButtonVisibility("button_pen_tool", false);
        idle();
        assertFalse(board.commandBar.getButton("button_pen_tool").getBoolean("visible"));
        // A press and an active package change each reach the matching listener, in that order.
        board.commandBar.pressButton("button_pen_tool");
        board.commandBar.setActivePackage("com.norletor.smartink");
        idle();
        assertEquals(List.of("button_pen_tool", "com.norletor.smartink"), events);
        // The touch goes through the manager to the service with its coordinates intact, y 34
        // here.
        long now = SystemClock.uptimeMillis();
        manager.sendTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        idle();
        assertEquals(34f, board.commandBar.getLastTouch().getY(), 0f);
    }

    @Test
    public void buttonChangeMessagesParseOnlyWhat302() {
        // Only a message whose what is 302 is parsed; the same data under 301 gives null. With no
        // pointer id set, toString shows pointerId=null, while toolType 2 comes through as set.
        Bundle data = new Bundle();
        data.putString("buttonId", "button_recents");
        data.putString("buttonState", "SELECTED");
        data.putParcelable("buttonRect", new Rect(1, 2, 3, 4));
        data.putInt("buttonToolType", 2);
        Message message = Message.obtain(null, 302);
        message.setData(data);
        ButtonChangeEvent event = ButtonChangeEvent.parseButtonChangeMessage(message);
        assertEquals("button_recents", event.getButtonId());
        assertEquals("ButtonChangeEvent{buttonId='button_recents', state=SELECTED, "
                + "rect=Rect(1, 2 - 3, 4), pointerId=null, toolType=2}", event.toString());
        message.what = 301;
        assertNull(ButtonChangeEvent.parseButtonChangeMessage(message));
    }

    @Test
    public void buttonMessagesFollowTheLockExceptForBack() {
        ButtonInfo pen = new ButtonInfo.ButtonInfoBuilder("button_pen_tool").withVisible(true).build();
        // The HIDDEN lock hides the button but leaves it enabled, the DISABLED lock disables it,
        // and the package name travels in the data.
        Bundle hidden = pen.createButtonMessage("pkg", 301, ButtonsLockState.BUTTONS_LOCK_HIDDEN)
                .getData();
        assertFalse(hidden.getBoolean("visible"));
        assertTrue(hidden.getBoolean("enabled"));
        assertEquals("pkg", hidden.getString("packageName"));
        assertFalse(pen.createButtonMessage("pkg", 301, ButtonsLockState.BUTTONS_LOCK_DISABLED)
                .getData().getBoolean("enabled"));
        // The back button stays visible under the HIDDEN lock, and a button with an empty id
        // yields no message at all.
        ButtonInfo back = new ButtonInfo.ButtonInfoBuilder("button_id_back").build();
        assertTrue(back.createButtonMessage("pkg", 301, ButtonsLockState.BUTTONS_LOCK_HIDDEN)
                .getData().getBoolean("visible"));
        assertNull(new ButtonInfo.ButtonInfoBuilder("").build()
                .createButtonMessage("pkg", 301, ButtonsLockState.BUTTONS_LOCK_NONE));
        // Merging takes the visibility of a button with the same id and ignores one with a
        // different id, so the pen stays hidden.
        pen.merge(new ButtonInfo.ButtonInfoBuilder("button_pen_tool").withVisible(false).build());
        pen.merge(new ButtonInfo.ButtonInfoBuilder("button_recents").withVisible(true).build());
        assertFalse(pen.getVisible());
    }

    @Test
    public void themeMessagesCarryTheBaseTheme() {
        ThemeInfo light = new ThemeInfo.ThemeInfoBuilder("CCBThemeLight").build();
        // Theme messages use what 203 and carry the base theme id; themes with the same id are
        // equal, and an empty id leaves the key out.
        Message message = light.createThemeMessage();
        assertEquals(203, message.what);
        assertEquals("CCBThemeLight", message.getData().getString("baseThemeId"));
        assertEquals(light, new ThemeInfo.ThemeInfoBuilder("CCBThemeLight").build());
        assertFalse(light.equals(new ThemeInfo.ThemeInfoBuilder("CCBThemeDark").build()));
        assertFalse(new ThemeInfo.ThemeInfoBuilder("").build().createThemeMessage().getData()
                .containsKey("baseThemeId"));
    }

    @Test
    public void defaultsComeFromTheManifestMetaData() {
        Bundle metaData = new Bundle();
        // The meta-data Bundle is changed in place and each DefaultValues reads it when built:
        // hide gives an invisible bar, and light gives CCBThemeLight.
        metaData.putString("com.norletor.commoncommandbar.behavior", "hide");
        metaData.putString("com.norletor.commoncommandbar.theme", "light");
        shadowOf(board.app.getPackageManager()).getInternalMutablePackageInfo(
                board.app.getPackageName()).applicationInfo.metaData = metaData;
        DefaultValues hide = new DefaultValues(board.app);
        assertFalse(hide.isVisible());
        assertEquals("CCBThemeLight", hide.getTheme());
        metaData.putString("com.norletor.commoncommandbar.behavior", "minimize");
        metaData.putString("com.norletor.commoncommandbar.theme", "purple");
        // minimize alone keeps the bar visible and not minimizable, and an unknown theme falls
        // back to CCBThemeDark; once the global minimize setting is 1 the bar is hidden and
        // minimizable.
        DefaultValues shift = new DefaultValues(board.app);
        assertTrue(shift.isVisible());
        assertFalse(shift.isMinimizable());
        assertEquals("CCBThemeDark", shift.getTheme());
        Settings.Global.putInt(board.resolver, "Command Bar minimize for external apps", 1);
        DefaultValues minimize = new DefaultValues(board.app);
        assertFalse(minimize.isVisible());
        assertTrue(minimize.isMinimizable());
    }

    @Test
    public void statePushStartsWithTheLockAndForcesThemeOnRequest() {
        List<Message> received = new ArrayList<>();
        // Collects, on the main looper, every message in the messages list of each Bundle the
        // state pushes.
        Messenger bar = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.addAll(msg.getData().<Message>getParcelableArrayList("messages"));
            }
        });
        CommonCommandBarState state = new CommonCommandBarState(board.app, true, "pkg");
        // A push with both flags false sends a single message carrying the lock state NONE.
        state.pushState(bar, false, false);
        idle();
        assertEquals(1, received.size());
        assertEquals("BUTTONS_LOCK_NONE",
                received.get(0).getData().getString("command_bar_buttons_lock"));
        received.clear();
        // After a button is added, a push with both flags true sends four messages in the order
        // 350, 202, 203 and 301, where 203 is the what of a theme message as the theme test shows.
        state.addButton(null, "button_pen_tool");
        state.pushState(bar, true, true);
        idle();
        List<Integer> kinds = new ArrayList<>();
        for (Message message : received) {
            kinds.add(message.what);
        }
        assertEquals(List.of(350, 202, 203, 301), kinds);
    }
}

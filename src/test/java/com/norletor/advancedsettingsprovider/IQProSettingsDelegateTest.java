/*
 * Tests, through a fresh Board on an iQV811 board whose hardware JSON is stubs/hardware.json, the
 * query routes under Board.S that report features and policies. It also covers the insert routes
 * that track an event, send an app switch and store the home button state, the show_apps_drawer
 * field and its reset call, the reboot rule of the iq_pro_launcher field, and the command bar
 * buttons. setUp sets the model and the hardware path before it creates the Board.
 */
package com.norletor.advancedsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;

import com.norletor.commonframework.ModelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IQProSettingsDelegateTest {
    private Board board;

    @Before
    public void setUp() {
        SMARTBuild.MODEL = ModelType.iQV811;
        SystemProperties.set("ro.smart.hardware_json", "stubs/hardware.json");
        board = new Board();
    }

    /**
     * Returns the first value of the column named after the route; module_type is the one route
     * that is read from the column edu instead.
     */
    private String route(String route) {
        return board.column(Uri.withAppendedPath(Board.S, route), route.equals("module_type")
                ? "edu" : route).get(0);
    }

    private Uri insert(String route, ContentValues values) {
        return board.resolver.insert(Uri.withAppendedPath(Board.S, route), values);
    }

    @Test
    public void routesAnswerFromTheBoardAndTheAdvancedSettings() {
        // routes and values are parallel arrays holding the defaults before any write; the route
        // name is the assertion message, so a failure names the route.
        String[] routes = {"module_type", "show_all_apps", "has_env_sensor",
                "kapp_share_usage_data", "show_apps_drawer", "split_screen", "cleanup_policy",
                "whiteboard_library", "retention_policy", "allow_app_store", "edu_workspace"};
        String[] values = {"false", "false", "true", "true", "true", "false", "true", "false",
                "90", "true", "false"};
        for (int i = 0; i < routes.length; i++) {
            assertEquals(routes[i], values[i], route(routes[i]));
        }
        // Writing "Enable library" through Board.A turns whiteboard_library from false to true, so
        // that route reads the advanced settings.
        ContentValues library = new ContentValues();
        library.put("Enable library", true);
        board.resolver.update(Board.A, library, null, null);
        assertEquals("true", route("whiteboard_library"));
        // split_screen becomes true once the global beta_feature_split_screen is 1, and
        // module_type becomes true once ro.smart.module_type is Education.
        Settings.Global.putInt(board.resolver, "beta_feature_split_screen", 1);
        SystemProperties.set("ro.smart.module_type", "Education");
        assertEquals("true", route("split_screen"));
        assertEquals("true", route("module_type"));
    }

    @Test
    public void insertsTrackSwitchAppsAndSetTheHomeButton() {
        // The returned Uri has the iq_event value added to the route, and the EventManager log
        // line carries the package as JSON.
        ContentValues event = new ContentValues();
        event.put("iq_event", "App opened");
        event.put("package", "com.norletor.smartink");
        assertEquals(Uri.withAppendedPath(Board.S, "mixpanel_track_iq_event/App opened"),
                insert("mixpanel_track_iq_event", event));
        assertTrue(ShadowLog.getLogsForTag("EventManager").get(0).msg
                .contains("\"package\":\"com.norletor.smartink\""));
        ContentValues app = new ContentValues();
        app.put("package", "com.android.chrome");
        // send_app_switch returns null but still broadcasts SWITCHAPP, with the package in an
        // extra whose key is the same as the action.
        assertNull(insert("send_app_switch", app));
        Intent sent = shadowOf(board.app).getBroadcastIntents().get(0);
        assertEquals("com.android.systemui.channels.SWITCHAPP", sent.getAction());
        assertEquals("com.android.chrome",
                sent.getStringExtra("com.android.systemui.channels.SWITCHAPP"));
        ContentValues state = new ContentValues();
        state.put("home_button_active", false);
        insert("home_button_state", state);
        assertEquals("false", SystemProperties.get("persist.smart.home_button_active"));
    }

    @Test
    public void appsDrawerFieldFollowsTheLauncherAndResets() {
        // The first read gives true; the flags column reads 2 only after 1 ms of looper time, so
        // that part of the result comes from work posted to the looper.
        assertEquals("true", route("show_apps_drawer"));
        Board.idle(Duration.ofMillis(1));
        assertEquals("2", board.fieldColumn(Board.S, "show_apps_drawer", "flags"));
        // Setting the field to false changes both the route and the field value; the reset call
        // returns null and brings the route back to true.
        board.setField(Board.S, "show_apps_drawer", false);
        assertEquals("false", route("show_apps_drawer"));
        assertEquals("false", board.value(Board.field(Board.S, "show_apps_drawer")));
        assertNull(board.resolver.call(Board.S, "reset_show_apps_drawer", null, null));
        assertEquals("true", route("show_apps_drawer"));
    }

    @Test
    public void launcherChangeRebootsOnlyOnAChangeOutsideNoIqMode() {
        // The first change returns 1, writes the persist property and reboots once. Writing the
        // same value again returns 0 and does not reboot. With iq_enabled false a change also
        // returns 0 and the field keeps true.
        assertEquals("Prompt", board.validate(Board.S, "iq_pro_launcher", true)
                .getString("response_type"));
        assertEquals(1, board.setField(Board.S, "iq_pro_launcher", true));
        assertEquals("true", SystemProperties.get("persist.smart.iq_pro_launcher"));
        assertEquals(1, board.reboots());
        assertEquals(0, board.setField(Board.S, "iq_pro_launcher", true));
        assertEquals(1, board.reboots());
        SystemProperties.set("persist.smart.iq_enabled", "false");
        assertEquals(0, board.setField(Board.S, "iq_pro_launcher", false));
        assertEquals("true", board.value(Board.field(Board.S, "iq_pro_launcher")));
    }

    @Test
    public void commandBarButtonsOpenRecentsAndSettings() {
        SystemProperties.set("persist.smart.iq_pro_launcher", "true");
        assertEquals("true", route("show_apps_drawer"));
        // The command bar buttons appear only after 7500 ms of looper time: at 7499 ms there is
        // still no recents button, and one more millisecond shows it.
        Board.idle(Duration.ofMillis(7499));
        assertNull(board.commandBar.getButton("button_recents"));
        Board.idle(Duration.ofMillis(1));
        assertTrue(board.commandBar.getButton("button_recents").getBoolean("visible"));
        assertTrue(board.commandBar.getButton("button_settings_global").getBoolean("visible"));
        board.commandBar.pressButton("button_recents");
        Board.idle(Duration.ofMillis(1));
        assertEquals(new ComponentName("com.android.launcher3",
                        "com.android.quickstep.RecentsActivity"),
                shadowOf(board.app).getNextStartedActivity().getComponent());
        // While another package is active both buttons are hidden; they show again when the
        // launcher package is active.
        board.commandBar.setActivePackage("com.norletor.smartink");
        Board.idle(Duration.ofMillis(1));
        assertFalse(board.commandBar.getButton("button_recents").getBoolean("visible"));
        assertFalse(board.commandBar.getButton("button_settings_global").getBoolean("visible"));
        board.commandBar.setActivePackage("com.android.launcher3");
        Board.idle(Duration.ofMillis(1));
        assertTrue(board.commandBar.getButton("button_recents").getBoolean("visible"));
        assertTrue(board.commandBar.getButton("button_settings_global").getBoolean("visible"));
        board.commandBar.pressButton("button_settings_global");
        Board.idle(Duration.ofMillis(1));
        assertEquals("com.norletor.commonsettings",
                shadowOf(board.app).getNextStartedActivity().getComponent().getPackageName());
    }
}

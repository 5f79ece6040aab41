/*
 * Tests the fields under Board.S on an iQV811 board whose hardware JSON is stubs/hardware.json. It
 * checks which field ids appear for a given hardware description, model, user and iQ state. It
 * also checks the prompts validate returns, the system properties and Settings entries each write
 * changes, which changes reboot, the options of the default input and home button fields, and the
 * actions that start activities. hardware points ro.smart.hardware_json at a temp file with given
 * content, and ids and value read the field list and one field's value.
 */
package com.norletor.advancedsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;

import com.norletor.commonframework.ModelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsProviderTest {
    private Board board;

    @Before
    public void setUp() {
        SMARTBuild.MODEL = ModelType.iQV811;
        SystemProperties.set("ro.smart.hardware_json", "stubs/hardware.json");
        board = new Board();
    }

    /** Points the board at a hardware JSON of this content. */
    static void hardware(String json) throws IOException {
        // The file is removed only when the JVM exits, so it stays in place for the whole run; the
        // property is set only after the content is written.
        Path file = Files.createTempFile("hardware", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        SystemProperties.set("ro.smart.hardware_json", file.toString());
    }

    private List<String> ids() {
        // A field uri with a null id lists every field, in order.
        return board.column(Board.field(Board.S, null), "id");
    }

    private String value(String id) {
        return board.value(Board.field(Board.S, id));
    }

    @Test
    public void usbNfcAndIqModePromptWriteAndReboot() {
        // containsAll checks only that these ids are present; it does not fix their order or the
        // other ids.
        assertTrue(ids().containsAll(Arrays.asList("smart_access_usb_mass_storage",
                "smart_access_nfc", "smart_iq_mode")));
        assertEquals("Disable USB mass storage?", board.validate(Board.S,
                "smart_access_usb_mass_storage", false).getString("title"));
        assertEquals("Enable", board.validate(Board.S, "smart_access_usb_mass_storage", true)
                .getString("positive"));
        // Turning USB mass storage off writes the persist property as "false" and reboots once;
        // the NFC and iQ mode changes that follow leave the count at 1.
        board.setField(Board.S, "smart_access_usb_mass_storage", false);
        assertEquals("false", SystemProperties.get("persist.smart.usb_mass_storage"));
        assertEquals("false", value("smart_access_usb_mass_storage"));
        assertEquals(1, board.reboots());
        board.setField(Board.S, "smart_access_nfc", false);
        assertEquals("false", value("smart_access_nfc"));
        assertEquals("Disable iQ?", board.validate(Board.S, "smart_iq_mode", false)
                .getString("title"));
        // A value that is not a boolean, here "x", is answered as Allowed.
        assertEquals("Allowed", board.validate(Board.S, "smart_iq_mode", "x")
                .getString("response_type"));
        board.setField(Board.S, "smart_iq_mode", false);
        assertEquals("false", value("smart_iq_mode"));
        assertEquals(1, board.reboots());
        // After USER_SETUP_COMPLETE is set to 1, switching iQ mode back to true reboots a second
        // time.
        Settings.Secure.putInt(board.resolver, Settings.Secure.USER_SETUP_COMPLETE, 1);
        board.setField(Board.S, "smart_iq_mode", true);
        assertEquals(2, board.reboots());
    }

    @Test
    public void fieldsFollowCapabilitiesUsersAndIqState() throws IOException {
        // With empty hardware and iQ disabled, active_dragon_pen_disable comes first and the three
        // listed ids follow; after the persistent iQ action runs, the list has four ids.
        hardware("{}");
        SystemProperties.set("persist.smart.iq_enabled", "false");
        assertEquals(Arrays.asList("smart_iq_mode_persistent", "smart_default_input",
                "standard_accessibility_settings"), ids().subList(1, 4));
        assertEquals("active_dragon_pen_disable", ids().get(0));
        board.resolver.call(Board.S, "execute_action", "smart_iq_mode_persistent", null);
        assertEquals(4, ids().size());
    }

    @Test
    public void otherBoardsAnswerWithoutFields() {
        // The model is changed after setUp built the Board, and the fields still disappear, so the
        // model is read when the query runs; only the System section remains, and the reset call
        // returns null.
        SMARTBuild.MODEL = ModelType.Unknown;
        assertEquals(Arrays.asList("System"), board.column(Board.S.buildUpon()
                .appendPath("settings").appendPath("section").build(), "title"));
        assertTrue(ids().isEmpty());
        assertEquals(null, board.resolver.call(Board.S, "reset_show_apps_drawer", null, null));
    }

    @Test
    public void otherUsersGetOnlyAccessibility() {
        // Uid 1010001 is user 10, which sees only the accessibility field, and the section's
        // lockdown is Invisible.
        ShadowProcess.setUid(10 * 100000 + 10001);
        assertEquals(Arrays.asList("standard_accessibility_settings"), ids());
        assertEquals("Invisible", board.column(Board.S.buildUpon().appendPath("settings")
                .appendPath("section").build(), "lockdown").get(0));
    }

    @Test
    public void kansasPanelOn811HasPalmEraseAndActivePen() {
        // On the iQV811 panel the field is titled Palm erase and there is no pen pressure field;
        // enabling it writes 1 to the global palm_erase_disable_status.
        assertEquals("Palm erase", board.fieldColumn(Board.S, "palm_erase_enable_status", "title"));
        assertFalse(ids().contains("pen_pressure_sensitivity_enable_status"));
        board.setField(Board.S, "palm_erase_enable_status", true);
        assertEquals(1, Settings.Global.getInt(board.resolver, "palm_erase_disable_status", 0));
        assertEquals("true", value("palm_erase_enable_status"));
        // Disabling the active pen writes "1" to persist.sys.passive_pen_enable and 1 to the
        // global "Disable active pen".
        board.setField(Board.S, "active_dragon_pen_disable", true);
        assertEquals("1", SystemProperties.get("persist.sys.passive_pen_enable"));
        assertEquals(1, Settings.Global.getInt(board.resolver, "Disable active pen", 0));
        assertEquals("true", value("active_dragon_pen_disable"));
    }

    @Test
    public void kashmirPanelOn995HasPalmRejectPenPressureAndMouseBack() throws IOException {
        // On iQM995 with panel K2 the same field is titled Palm reject, and pen pressure starts
        // true; turning it off writes 0 to the global setting.
        SMARTBuild.MODEL = ModelType.iQM995;
        SystemProperties.set("ro.smart.panel", "K2");
        hardware("{}");
        assertEquals("Palm reject", board.fieldColumn(Board.S, "palm_erase_enable_status", "title"));
        assertFalse(ids().contains("active_dragon_pen_disable"));
        assertEquals("true", value("pen_pressure_sensitivity_enable_status"));
        board.setField(Board.S, "pen_pressure_sensitivity_enable_status", false);
        assertEquals(0, Settings.Global.getInt(board.resolver, "Enable Pressure Sensitive Pen", 1));
        // Turning off smart_mouse_back first returns a Prompt and then causes one reboot.
        assertEquals("Prompt", board.validate(Board.S, "smart_mouse_back", false)
                .getString("response_type"));
        board.setField(Board.S, "smart_mouse_back", false);
        assertEquals("false", value("smart_mouse_back"));
        assertEquals(1, board.reboots());
    }

    @Test
    public void defaultInputOptionsComeFromTheVideoInputService() {
        // The inputs come as a comma-separated property. The entry "iQ embedded experience
        // (default)" is labelled Home screen (default) and OPS is labelled OPS PC; choosing HDMI 1
        // stores the label in Settings.System.
        SystemProperties.set("ro.smart.video_inputs", "iQ embedded experience (default),HDMI 1,OPS");
        SystemProperties.set("persist.smart.iq_enabled", "false");
        assertEquals(Arrays.asList("Home screen (default)", "HDMI 1", "OPS PC"), board.column(
                Board.field(Board.S, "smart_default_input", "options"), "label"));
        board.setField(Board.S, "smart_default_input", "HDMI 1");
        assertEquals("HDMI 1", Settings.System.getString(board.resolver, "smart_default_input"));
        assertEquals("HDMI 1", value("smart_default_input"));
    }

    @Test
    public void homeButtonOptionsAndWrites() {
        Settings.System.putInt(board.resolver, "homebtn_max_brightness", 255);
        Settings.System.putInt(board.resolver, "homebtn_min_brightness", 15);
        assertEquals(Arrays.asList("High (default)", "Medium", "Low"), board.column(
                Board.field(Board.S, "rte56_hb_brightness", "options"), "label"));
        assertEquals(Arrays.asList("2", "1", "0", "3", "4", "5"), board.column(
                Board.field(Board.S, "rte56_hb_sensitivity", "options"), "id"));
        assertEquals(Arrays.asList("iQ (default)", "Curtain", "Widget"), board.column(
                Board.field(Board.S, "home_button_mode", "options"), "label"));
        // Brightness id 1 writes 135, the midpoint of 15 and 255, and id 0 writes the minimum, 15.
        // The id is accepted both as the string "1" and as the number 0.
        board.setField(Board.S, "rte56_hb_brightness", "1");
        assertEquals("135", SystemProperties.get("persist.sys.homeled"));
        board.setField(Board.S, "rte56_hb_brightness", 0);
        assertEquals("15", SystemProperties.get("persist.sys.homeled"));
        assertEquals("0", value("rte56_hb_brightness"));
    }

    @Test
    public void sensitivityIdsMapToTheirThresholds() {
        // ids and thresholds are parallel arrays: 5, 4, 3 and 0 map to 2080, 1120, 560 and 280,
        // and 1 maps to 180. Both 2 and the unlisted 9 write 80, and the field still stores 9.
        int[] ids = {5, 4, 3, 0, 1, 2, 9};
        String[] thresholds = {"2080", "1120", "560", "280", "180", "80", "80"};
        for (int i = 0; i < ids.length; i++) {
            board.setField(Board.S, "rte56_hb_sensitivity", ids[i]);
            assertEquals(thresholds[i], SystemProperties.get("persist.sys.homebtn.sensitivity"));
        }
        assertEquals("9", value("rte56_hb_sensitivity"));
    }

    @Test
    public void homeButtonModeFallsBackAndDisablesTheButtonOptions() throws IOException {
        // Mode 2 is stored and the brightness and sensitivity fields report flags 1.
        board.setField(Board.S, "home_button_mode", 2);
        assertEquals("2", value("home_button_mode"));
        assertEquals("1", board.fieldColumn(Board.S, "rte56_hb_brightness", "flags"));
        assertEquals("1", board.fieldColumn(Board.S, "rte56_hb_sensitivity", "flags"));
        // When the hardware offers only the curtain mode, a write of mode 3 is stored as 1, the
        // brightness flags go back to 0, and only options 1 and 2 remain.
        hardware("{\"home_button\": {\"$impl\": \"rte56\", \"modes\": {\"curtain\": {\"$status\": true}}}}");
        board.setField(Board.S, "home_button_mode", 3);
        assertEquals("1", value("home_button_mode"));
        assertEquals("0", board.fieldColumn(Board.S, "rte56_hb_brightness", "flags"));
        assertEquals(Arrays.asList("1", "2"), board.column(
                Board.field(Board.S, "home_button_mode", "options"), "id"));
    }

    @Test
    public void actionsLaunchAdvancedTouchAndAccessibility() {
        // Each execute_action call starts one activity: an explicit component for advanced touch
        // and the standard accessibility settings action for accessibility.
        board.resolver.call(Board.S, "execute_action", "adv_touch_settings", null);
        assertEquals(new ComponentName("com.norletor.touchsettings",
                        "com.norletor.touchsettings.AdvancedTouchActivity"),
                shadowOf(board.app).getNextStartedActivity().getComponent());
        board.resolver.call(Board.S, "execute_action", "standard_accessibility_settings", null);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(board.app).getNextStartedActivity().getAction());
    }
}

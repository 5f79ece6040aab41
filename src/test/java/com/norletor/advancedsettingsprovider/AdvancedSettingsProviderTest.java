/*
 * Drives the advanced settings provider through a content resolver, as other apps would, and
 * checks what its queries, writes, deletes and validate calls return and what they change on the
 * device. Each test builds a fresh Board, then reads rows through the provider's key URIs or the
 * Settings app's field URIs and writes through ContentValues. Side effects that run later, such as
 * reboots, relaunches and the wifi reload, are checked only after the main looper has been idled
 * for the time they need. Tests that depend on the model or on system properties set them before
 * their first query.
 */
package com.norletor.advancedsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;

import com.norletor.commonframework.ModelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsProviderTest {
    /**
     * Key and field id of the option whose flags the update channel locks and frees.
     */
    private static final String ALPHA = "Enable alpha channel";
    private Board board;

    @Before
    public void setUp() {
        // SMARTBuild.MODEL is a static field that one test changes, so every test puts it back to
        // Unknown first.
        SMARTBuild.MODEL = ModelType.Unknown;
        board = new Board();
    }

    /**
     * Provider URI of one setting: the key is appended as a single path segment, so keys with
     * spaces and parentheses are used as they stand.
     */
    private static Uri key(String key) {
        return Uri.withAppendedPath(Board.A, key);
    }

    private String value(String key) {
        return board.value(key(key));
    }

    /**
     * Writes one key through the provider's base URI and returns how many keys were accepted;
     * putObject lets tests pass strings, numbers and booleans to see how each is parsed.
     */
    private int update(String key, Object value) {
        ContentValues values = new ContentValues();
        values.putObject(key, value);
        return board.resolver.update(Board.A, values, null, null);
    }

    @Test
    public void listsVisibleSettingsInAddOrder() {
        // Rows come back in the order the settings were added: 36 visible keys, from the delay
        // setting first to the minimize setting last.
        List<String> keys = board.column(Board.A, "key");
        assertEquals("Small update dialog delay", keys.get(0));
        assertEquals("Command Bar minimize for external apps", keys.get(keys.size() - 1));
        // Country is left out of the list yet still readable by key, as the country test shows.
        assertFalse(keys.contains("Country"));
        assertEquals(36, keys.size());
        assertEquals("CheckBox", board.column(Board.A, "type").get(1));
    }

    @Test
    public void readsOneSettingHiddenOnesTooAndUnknownKeyIsEmpty() {
        // Hidden keys are still served when asked for by name; an unknown key gives a cursor with
        // no rows, so the column is an empty list.
        assertEquals("MIXPANEL_RELEASE_TOKEN_PLACEHOLDER", value("Mixpanel repo"));
        assertEquals(Collections.emptyList(), board.column(key("No such key"), "value"));
    }

    @Test
    public void writesSettingsToGlobalOrPreferences() {
        ContentValues values = new ContentValues();
        values.put("Small update dialog delay", "12");
        values.put("Show Miracast Dialog", "true");
        values.put("No such key", "x");
        // Three keys go in but only two are counted, because the unknown key is skipped.
        assertEquals(2, board.resolver.update(Board.A, values, null, null));
        assertEquals(12, Settings.Global.getInt(board.resolver, "Small update dialog delay", -1));
        // The boolean setting is stored in the provider's own shared preferences rather than in
        // Settings.Global, and its key URI is notified.
        assertNull(Settings.Global.getString(board.resolver, "Show Miracast Dialog"));
        assertTrue(board.app.getSharedPreferences("AdvSettingsProv", Context.MODE_PRIVATE)
                .getBoolean("Show Miracast Dialog", false));
        assertTrue(board.notified(key("Show Miracast Dialog")));
    }

    @Test
    public void entitiesParseWritesByType() {
        // A write of the string TRUE leaves the value reading false.
        update("Show Miracast Dialog", "TRUE");
        assertEquals("false", value("Show Miracast Dialog"));
        // 4294967297 is 2^32 + 1; it reads back as 1, its low 32 bits.
        update("Small update dialog delay", 4294967297L);
        assertEquals("1", value("Small update dialog delay"));
        // Text that does not parse as a number is dropped and the last value stays, for the
        // integer here and for the float below.
        update("Small update dialog delay", "abc");
        assertEquals("1", value("Small update dialog delay"));
        update("Miracast IDR Request Window", 2.5d);
        assertEquals("2.5", value("Miracast IDR Request Window"));
        update("Miracast IDR Request Window", "abc");
        assertEquals("2.5", value("Miracast IDR Request Window"));
    }

    @Test
    public void boardPidKeepsOnlyByteValuesAndPicksEraserTolerances() {
        // Values above a byte are dropped: 158 is kept, 300 is not. The eraser tolerance follows
        // the PID, 110 by default and 70 for 158; a write to it is counted but changes nothing,
        // and a write to the Mixpanel key leaves it unchanged.
        String pid = "Cached Board PID(146:GEN5,158:BSQ)";
        assertEquals("110", value("cwb_eraser_palm_moving_tolerance"));
        update(pid, "158");
        update(pid, 300);
        assertEquals("158", value(pid));
        assertEquals("70", value("cwb_eraser_palm_moving_tolerance"));
        assertEquals(1, update("cwb_eraser_palm_moving_tolerance", "5"));
        assertEquals("70", value("cwb_eraser_palm_moving_tolerance"));
        update("Mixpanel repo", "other");
        assertEquals("MIXPANEL_RELEASE_TOKEN_PLACEHOLDER", value("Mixpanel repo"));
    }

    @Test
    public void channelLocksAndFreesTheAlphaOption() {
        // Channel 2 gives the alpha option's field flags 1 and notifies that field's Flags URI;
        // channel 0 sets the flags back to 0. Integer and string writes are both accepted.
        update("Channel", 2);
        assertEquals("1", board.fieldColumn(Board.A, ALPHA, "flags"));
        assertTrue(board.notified(Board.field(Board.A, ALPHA, "Flags")));
        update("Channel", "0");
        assertEquals("0", board.fieldColumn(Board.A, ALPHA, "flags"));
    }

    @Test
    public void shareUsageDataBroadcastsToAllUsers() {
        // Writing false sends the shared-data broadcast for UserHandle.ALL.
        update("kapp_share_usage_data", false);
        assertEquals("android.intent.action.SMART_SHAREDDATA_MODE_CHANGED",
                shadowOf(board.app).getBroadcastIntentsForUser(UserHandle.ALL).get(0).getAction());
    }

    @Test
    public void countrySetsWifiCountryAndReloadsWifi() {
        // Wifi is enabled before the write, the state in which the reload is checked.
        board.app.getSystemService(WifiManager.class).setWifiEnabled(true);
        update("Country", "DE");
        // The country code goes to a persistent system property and reads back through the hidden
        // key.
        assertEquals("DE", SystemProperties.get("persist.country.code.state"));
        assertEquals("DE", value("Country"));
        // The reload runs later on the main looper, so five seconds of its clock pass before the
        // log is checked.
        Board.idle(Duration.ofSeconds(5));
        assertTrue(ShadowLog.getLogsForTag("WifiBandsUpdater").stream()
                .anyMatch(log -> "Reload wifi".equals(log.msg)));
    }

    @Test
    public void enablingLibraryFillsAnEmptyRetentionPolicy() {
        // An empty retention policy is replaced with 7 when the library is enabled, and the change
        // is notified on its key URI.
        update("Retention policy", "");
        update("Enable library", true);
        assertEquals("7", value("Retention policy"));
        assertTrue(board.notified(key("Retention policy")));
    }

    @Test
    public void subdomainAndMinimizeWritesRebootTheBoard() {
        // Each of these writes leads to one reboot; the count is cumulative, hence 1 and then 2.
        update("Set webservice subdomain", "eu");
        assertEquals(1, board.reboots());
        update("Command Bar minimize for external apps", "true");
        assertEquals(2, board.reboots());
    }

    @Test
    public void resetScreencastForceStopsAndRelaunchesIt() {
        // Delete on this key removes no rows but force-stops the screencast package at once.
        assertEquals(0, board.resolver.delete(key("ResetScreencastApp"), null, null));
        assertTrue(shadowOf(board.app.getSystemService(ActivityManager.class))
                .isPackageForceStopped(Board.SCREENCAST));
        // The relaunch is due 500 ms later: after 499 ms nothing has started, and one more
        // millisecond starts the launcher activity that Board installed.
        Board.idle(Duration.ofMillis(499));
        assertNull(shadowOf(board.app).peekNextStartedActivity());
        Board.idle(Duration.ofMillis(1));
        assertEquals(Board.SCREENCAST,
                shadowOf(board.app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void firstStartOnEducation811SetsItsDefaults() {
        // An unprovisioned device, the 811 model and the Education module type are all set before
        // the provider is first queried.
        Settings.Global.putInt(board.resolver, Settings.Global.DEVICE_PROVISIONED, 0);
        SMARTBuild.MODEL = ModelType.iQV811;
        SystemProperties.set("ro.smart.module_type", "Education");
        // After that first read the device is marked provisioned, and the input method, the system
        // property, the retention, the reset policy and an extra listed key take that model's
        // values.
        assertEquals("true", value("Enable library"));
        assertEquals(1, Settings.Global.getInt(board.resolver, Settings.Global.DEVICE_PROVISIONED, 0));
        assertEquals("com.norletor.keyboard/.SMARTKeyboardService;",
                Settings.Secure.getString(board.resolver, Settings.Secure.ENABLED_INPUT_METHODS));
        assertEquals("false", SystemProperties.get("persist.chromium.fullscreen"));
        assertEquals("30", value("Retention policy"));
        assertEquals("-1", value("board_reset_policy_key"));
        assertTrue(board.column(Board.A, "key").contains("Toggle WiFi at the end of a Miracast session"));
    }

    @Test
    public void firstStartRepairsRetentionAndLocksAlphaOnAlphaChannel() {
        // Preferences left with an empty retention policy while the library is on are repaired to
        // 7 at first start; channel 2 turns the alpha option on and locks it.
        board.app.getSharedPreferences("AdvSettingsProv", Context.MODE_PRIVATE).edit()
                .putString("Retention policy", "").putBoolean("Enable library", true).commit();
        Settings.Global.putInt(board.resolver, "Channel", 2);
        SystemProperties.set("ro.smart.module_type", "Enterprise");
        assertEquals("7", value("Retention policy"));
        // Enterprise gives a reset policy of 3600, where the Education model gave -1.
        assertEquals("3600", value("board_reset_policy_key"));
        assertEquals("true", value(ALPHA));
        assertEquals("1", board.fieldColumn(Board.A, ALPHA, "flags"));
        assertEquals("true", value("chromium_fullscreen_video"));
    }

    @Test
    public void settingsAppSeesTheHiddenSectionAndValidatesFields() {
        // The Settings app's section query reports the section as hidden with 1.
        assertEquals(Collections.singletonList("1"), board.column(Uri.withAppendedPath(Board.A,
                "settings/section"), "hidden"));
        assertEquals("Set webservice subdomain",
                board.fieldColumn(Board.A, "Set webservice subdomain", "title"));
        // The field's simple options are a JSON object; here it allows an empty input.
        assertEquals("{\"inputEmptyAllowed\":true}",
                board.fieldColumn(Board.A, "Set webservice subdomain", "simple_options"));
        // Validation answers by type: Prompt with a title for the two settings whose writes reboot
        // the board, Allowed for a valid float, and ErrorPrompt with a message for text.
        Bundle prompt = board.validate(Board.A, "Set webservice subdomain", "eu");
        assertEquals("Prompt", prompt.getString("response_type"));
        assertEquals("Restart required", prompt.getString("title"));
        assertEquals("Prompt", board.validate(Board.A, "Command Bar minimize for external apps",
                true).getString("response_type"));
        String idr = "Miracast IDR Request Window";
        assertEquals("Allowed", board.validate(Board.A, idr, "3.5").getString("response_type"));
        Bundle error = board.validate(Board.A, idr, "abc");
        assertEquals("ErrorPrompt", error.getString("response_type"));
        assertEquals("Only float number is allowed", error.getString("message"));
        // A field write that fails validation returns 0 and keeps the default 3.0; a valid one
        // returns 1 and reads back through the field URI.
        assertEquals(0, board.setField(Board.A, idr, "abc"));
        assertEquals("3.0", value(idr));
        assertEquals(1, board.setField(Board.A, idr, "3.5"));
        assertEquals("3.5", board.value(Board.field(Board.A, idr)));
    }

    @Test
    public void aptoideFeatureDisablesManualInstallation() {
        String field = "Allow manual installation of apps";
        assertEquals("0", board.fieldColumn(Board.A, field, "flags"));
        // The first 100 ms of the looper let the deferred init run; after it, each change of the
        // beta feature setting updates the manual-install field's flags within a millisecond and
        // notifies its Flags URI.
        Board.idle(Duration.ofMillis(100));
        Settings.Global.putInt(board.resolver, "beta_feature_aptoide", 1);
        Board.idle(Duration.ofMillis(1));
        assertEquals("1", board.fieldColumn(Board.A, field, "flags"));
        assertTrue(board.notified(Board.field(Board.A, field, "Flags")));
        Settings.Global.putInt(board.resolver, "beta_feature_aptoide", 0);
        Board.idle(Duration.ofMillis(1));
        assertEquals("0", board.fieldColumn(Board.A, field, "flags"));
    }

    @Test
    public void aptoideFeatureOnAtStartDisablesAfterTheDeferredInit() {
        // With the feature already on, the flags stay 0 until the deferred init runs during the
        // first 100 ms.
        Settings.Global.putInt(board.resolver, "beta_feature_aptoide", 1);
        String field = "Allow manual installation of apps";
        assertEquals("0", board.fieldColumn(Board.A, field, "flags"));
        Board.idle(Duration.ofMillis(100));
        assertEquals("1", board.fieldColumn(Board.A, field, "flags"));
    }

    @Test
    public void mixpanelKeyIsTheDebugTokenOnTheAlphaChannel() {
        // Update channel 2 makes the Mixpanel key read the debug token string instead of the
        // release one.
        SystemProperties.set("persist.smart.update_channel", "2");
        assertEquals("MIXPANEL_DEBUG_TOKEN_PLACEHOLDER", value("Mixpanel repo"));
    }
}

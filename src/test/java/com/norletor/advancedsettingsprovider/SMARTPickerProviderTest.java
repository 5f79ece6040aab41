/*
 * Tests the picker provider under Board.P on an Unknown model. It covers the channel list and its
 * enabled flags, updates that turn channels on or off, the settings fields that mirror channels,
 * and how the module type chooses the fields and the locked channels. It also covers the network
 * summary, the cleanup policy, the iQ-disabled state, and reading values from user 0's picker when
 * the process runs as another user. The helpers build P/<key> uris and read or write the enabled
 * column; DefaultUserPicker answers queries under user 0's authority.
 */
package com.norletor.advancedsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.preference.PreferenceManager;

import com.norletor.commonframework.ModelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SMARTPickerProviderTest {
    private Board board;

    @Before
    public void setUp() {
        SMARTBuild.MODEL = ModelType.Unknown;
        board = new Board();
    }

    /**
     * withAppendedPath appends the key as an already encoded path, so a key with a slash, such as
     * chromium_channel/enabled, adds two segments.
     */
    private static Uri channel(String key) {
        return Uri.withAppendedPath(Board.P, key);
    }

    private String enabled(String key) {
        return board.column(channel(key), "enabled").get(0);
    }

    /**
     * Returns the row count from update, which can be 0 even when the value does change, as the
     * test of chromium_channel shows.
     */
    private int setEnabled(String key, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled);
        return board.resolver.update(channel(key), values, null, null);
    }

    @Test
    public void listsChannelsAndOneChannel() {
        // Seven channels come in a fixed order, and the enabled list below lines up with it
        // position by position.
        assertEquals(Arrays.asList("whiteboard", "lessons", "chromium_channel", "input_bsq",
                "screenshare_channel", "settings", "cleanup"), board.column(Board.P, "channel"));
        assertEquals(Arrays.asList("true", "false", "true", "true", "false", "true", "true"),
                board.column(Board.P, "enabled"));
        assertEquals(Collections.singletonList("whiteboard"),
                board.column(channel("whiteboard"), "channel"));
        // A query for an unknown channel returns a null cursor, not an empty one.
        assertNull(board.resolver.query(channel("nothing"), null, null, null, null));
    }

    @Test
    public void enablesAndDisablesChannelsButNotLockedOnes() {
        // The update returns 0, yet the channel becomes false and chromium_channel/enabled is
        // notified.
        assertEquals(0, setEnabled("chromium_channel", false));
        assertEquals("false", enabled("chromium_channel"));
        assertTrue(board.notified(channel("chromium_channel/enabled")));
        // Writes to input_bsq and lessons leave them at true and false and notify nothing, so both
        // are locked on this board.
        setEnabled("input_bsq", false);
        setEnabled("lessons", true);
        assertEquals("true", enabled("input_bsq"));
        assertEquals("false", enabled("lessons"));
        assertFalse(board.notified(channel("input_bsq/enabled")));
    }

    @Test
    public void settingsAppWritesAChannelField() {
        // The channel's settings field reads the channel's enabled value; setField returns 1 for a
        // channel and 0 for an unknown id.
        assertEquals("true", board.value(Board.field(Board.P, "chromium_channel")));
        assertEquals(1, board.setField(Board.P, "chromium_channel", false));
        assertEquals("false", enabled("chromium_channel"));
        assertEquals(0, board.setField(Board.P, "nothing", false));
    }

    @Test
    public void screenshareOnEducationRefreshesTheSettingsUI() {
        // On Education, screenshare_channel joins the fields, lessons and screenshare_channel
        // start enabled, and disabling screenshare makes REFRESH_UI the first broadcast.
        SystemProperties.set("ro.smart.module_type", "Education");
        assertEquals(Arrays.asList("chromium_channel", "screenshare_channel"),
                board.column(Board.field(Board.P, null), "id"));
        assertEquals("true", enabled("lessons"));
        assertEquals("true", enabled("screenshare_channel"));
        setEnabled("screenshare_channel", false);
        assertEquals("false", enabled("screenshare_channel"));
        assertEquals("com.norletor.settingsprovider.action.REFRESH_UI",
                shadowOf(board.app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void moduleTypesPickTheFieldsAndLockedChannels() {
        assertEquals(Collections.singletonList("chromium_channel"),
                board.column(Board.field(Board.P, null), "id"));
        assertEquals("OwnerValue", board.fieldColumn(Board.P, "chromium_channel", "lockdown"));
        // setupContentProvider creates and registers a new provider instance, so the Enterprise
        // module type and the stored lessons preference are seen; under Enterprise, lessons still
        // reads false.
        SystemProperties.set("ro.smart.module_type", "Enterprise");
        PreferenceManager.getDefaultSharedPreferences(board.app).edit()
                .putBoolean("lessons", true).commit();
        Robolectric.setupContentProvider(SMARTPickerProvider.class,
                "com.android.settings.provider.SMARTPickerProvider");
        assertEquals(Arrays.asList("chromium_channel", "screenshare_channel"),
                board.column(Board.field(Board.P, null), "id"));
        assertEquals("false", enabled("lessons"));
        assertEquals("true", enabled("screenshare_channel"));
    }

    @Test
    public void networkSummaryFollowsConnectivity() {
        ConnectivityManager cm = board.app.getSystemService(ConnectivityManager.class);
        // With no active network the summary asks for a connection. Once Wi-Fi is connected and
        // CONNECTIVITY_ACTION is sent, 1 ms of idling lets the broadcast be handled; the summary
        // then becomes empty and the field's Summary uri, with a capital S, is notified.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Requires a network connection",
                board.fieldColumn(Board.P, "chromium_channel", "summary"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        board.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Board.idle(Duration.ofMillis(1));
        assertEquals("", board.fieldColumn(Board.P, "chromium_channel", "summary"));
        assertTrue(board.notified(Board.field(Board.P, "chromium_channel", "Summary")));
    }

    @Test
    public void cleanupFollowsThePolicyAndNoIqDisablesEverything() {
        // A board_reset_policy_key of -2 written through Board.A disables the cleanup channel
        // while the settings section stays enabled (disabled is 0).
        ContentValues policy = new ContentValues();
        policy.put("board_reset_policy_key", -2);
        board.resolver.update(Board.A, policy, null, null);
        assertEquals("false", enabled("cleanup"));
        assertEquals(Collections.singletonList("0"),
                board.column(Uri.withAppendedPath(Board.P, "settings/section"), "disabled"));
        // With iQ disabled, all seven channels read false and the settings section reports
        // disabled as 1.
        SystemProperties.set("persist.smart.iq_enabled", "false");
        assertEquals(Collections.nCopies(7, "false"), board.column(Board.P, "enabled"));
        assertEquals(Collections.singletonList("1"),
                board.column(Uri.withAppendedPath(Board.P, "settings/section"), "disabled"));
    }

    /** The picker of the default user, user 0: every value it holds is "false". */
    public static class DefaultUserPicker extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets setupContentProvider register the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // For any uri, returns one row whose id is the last path segment and whose value is
            // "false"; projection, selection and arguments are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {"id", "value"});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), "false"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void offTheDefaultUserValuesComeFromTheDefaultUser() {
        // An authority prefixed with "0@" names user 0's provider, so this picker answers reads
        // aimed at the default user.
        Robolectric.setupContentProvider(DefaultUserPicker.class,
                "0@com.android.settings.provider.SMARTPickerProvider");
        // An Android uid is the user id times 100000 plus the app id, so 1010001 puts the process
        // in user 10 with app id 10001.
        ShadowProcess.setUid(10 * 100000 + 10001);
        assertEquals(Collections.singletonList("false"), board.column(Board.P, "value"));
        // After the query, the chromium_channel preference holds the "false" taken from user 0,
        // while the settings field still reads true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(board.app)
                .getBoolean("chromium_channel", true));
        assertEquals("true", board.value(Board.field(Board.P, "settings")));
        PreferenceManager.getDefaultSharedPreferences(board.app).edit()
                .putBoolean("chromium_channel", true).commit();
        // Once the preference is written back to true, a new provider instance leaves it at true.
        Robolectric.setupContentProvider(SMARTPickerProvider.class,
                "com.android.settings.provider.SMARTPickerProvider");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(board.app)
                .getBoolean("chromium_channel", false));
    }
}

/*
 * Sets up the device under Robolectric and gives the tests short helpers over its content
 * resolver. The constructor runs before a test touches any provider: it marks the app as a system
 * app, registers the providers and the command bar service that the code under test calls, and
 * installs the activities that code starts. The helpers build the Settings app's field URIs, read
 * cursor columns as strings, write and validate fields, and advance the main looper clock, which
 * delayed work such as reboots and relaunches needs before it can be checked.
 */
package com.norletor.advancedsettingsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.norletor.commoncommandbar.CommandBarService;
import com.norletor.commoncommandbar.ipc.ClientIPC;
import com.norletor.kappsystemupdater.UpdaterProvider;
import com.norletor.smartregion.data.RegionProvider;
import com.norletor.videoinput.providers.DefaultInputProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's part under Robolectric: the app flagged as a system app, and the board's other
 * apps that the providers call (the stand-ins of stubs/, the screencast app, the system Settings app).
 */
final class Board {
    /**
     * Authority of the advanced settings provider, the base for both key URIs and field URIs in
     * the tests.
     */
    static final Uri A = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");
    static final Uri P = Uri.parse("content://com.android.settings.provider.SMARTPickerProvider");
    static final Uri S = Uri.parse("content://smart.settings.system.SystemSettingsProvider");
    /**
     * Package that the screencast reset force-stops and relaunches.
     */
    static final String SCREENCAST = "com.norletor.smartscreencast";

    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();
    final CommandBarService commandBar;

    Board() {
        // Without FLAG_SYSTEM the region system manager refuses to be built, as the client library
        // test shows.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Each provider is registered under the authority the client code resolves.
        Robolectric.setupContentProvider(RegionProvider.class,
                "com.norletor.smartregion.data.RegionProvider");
        Robolectric.setupContentProvider(UpdaterProvider.class,
                "com.norletor.kappsystemupdater.updater_provider");
        Robolectric.setupContentProvider(DefaultInputProvider.class,
                "com.norletor.videoinput.providers.DefaultInputProvider");
        // The service's binder is returned for any bindService to ClientIPC.SERVICE, so command
        // bar clients reach this instance, which tests then inspect.
        commandBar = Robolectric.setupService(CommandBarService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(ClientIPC.SERVICE,
                commandBar.onBind(null));
        // A launcher activity lets the screencast relaunch resolve; the accessibility settings
        // activity is installed the same way.
        installActivity(new ComponentName(SCREENCAST, SCREENCAST + ".MainActivity"),
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        installActivity(new ComponentName("com.android.settings",
                "com.android.settings.AccessibilitySettings"),
                Settings.ACTION_ACCESSIBILITY_SETTINGS, Intent.CATEGORY_DEFAULT);
    }

    /**
     * Adds the activity to the shadow package manager if it is missing and gives it a filter with
     * one action and one category, so implicit intents resolve to it.
     */
    private void installActivity(ComponentName component, String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The Settings app's URI of a field: base/settings/fields/id[/more]. */
    static Uri field(Uri base, String id, String... more) {
        // A null id gives the field list URI base/settings/fields; extra segments such as Flags
        // follow the id.
        Uri.Builder builder = base.buildUpon().appendPath("settings").appendPath("fields");
        if (id != null) {
            builder.appendPath(id);
        }
        for (String segment : more) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /** The column of every row, as strings. */
    List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // Queries with no projection or selection; getColumnIndexOrThrow fails the test when the
        // column is absent, and null cells become null entries. No rows give an empty list.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndexOrThrow(column);
                values.add(cursor.isNull(index) ? null : cursor.getString(index));
            }
        }
        return values;
    }

    /** The "value" column of the provider's own URI, or of the Settings app's field URI. */
    String value(Uri uri) {
        List<String> values = column(uri, "value");
        // Only the first row counts; an unknown key returns null because its cursor is empty.
        return values.isEmpty() ? null : values.get(0);
    }

    /** The column of the field's row in the Settings app's field list, null when not listed. */
    String fieldColumn(Uri base, String id, String column) {
        // Queries the field list twice, first for ids and then for the wanted column, and relies
        // on both returning rows in the same order: an id found at row 3 reads row 3 of the
        // column.
        List<String> ids = column(field(base, null), "id");
        int row = ids.indexOf(id);
        return row < 0 ? null : column(field(base, null), column).get(row);
    }

    /** The Settings app's write of a field. */
    int setField(Uri base, String id, Object value) {
        ContentValues values = new ContentValues();
        // The field URI carries the id, so only the value is sent; the result is the count of rows
        // changed, 0 when validation rejects the value.
        values.putObject("value", value);
        return resolver.update(field(base, id), values, null, null);
    }

    /** The Settings app's validate call: the response type, title and message. */
    Bundle validate(Uri base, String id, Object value) {
        Bundle extras = new Bundle();
        // The provider method is validate, the id is the call's argument, and the value travels in
        // the extras under the key value.
        extras.putObject("value", value);
        return resolver.call(base, "validate", id, extras);
    }

    /** Whether a change of the URI was notified. */
    boolean notified(Uri uri) {
        // Compares whole URIs, so a Flags URI matches only with every segment equal.
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(resolver).getNotifiedUris()) {
            if (notified.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    /** Reboots so far, after the main looper ran one second. */
    int reboots() {
        // Idles first so that a reboot queued on the main looper has run; the count covers every
        // reboot since the test began.
        idle(Duration.ofSeconds(1));
        return shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted();
    }

    /** Lets the main looper run this much of its clock. */
    static void idle(Duration duration) {
        // Advances the paused main looper's clock by the duration and runs every task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}

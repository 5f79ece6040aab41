/*
 * Runs the commands in the shell system property against one Board, the way adb shell would run
 * them. run splits the property at semicolons and then each command at spaces, and execute
 * dispatches on the first word. content turns its options into one resolver call. After every
 * command, run idles the main looper for ten seconds and printDevice reports what the device
 * recorded. The counters and the stopped set live across all commands, so each report shows only
 * events that were not printed before.
 */
package com.norletor.advancedsettingsprovider;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: runs the commands of -Dshell="cmd; cmd; ..." on the board, as adb shell would.
 * <pre>
 * setprop K V
 * settings put global|secure|system K V
 * content query|update|insert|delete|call --uri URI [--bind name:type:value ...]
 *         [--method M] [--arg A] [--extra name:type:value ...]
 * </pre>
 * Types: b boolean, s string, i integer, l long, f float, d double, n null; "\:" is a colon
 * inside a name or value. After each command the main looper runs 10 s of its clock, then the
 * result and what the device saw are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentShell {
    /**
     * Created once in run; every command goes through the same board and its resolver, so writes
     * from earlier commands are seen by later ones.
     */
    private Board board;
    /**
     * Index of the next reboot reason to print. broadcasts, broadcastsToAll and notified do the
     * same job for their lists, because each of those lists keeps growing for the whole test.
     */
    private int reboots;
    private int broadcasts;
    private int broadcastsToAll;
    private int notified;
    /**
     * Packages already reported as force-stopped; add returns false on a repeat, so each package
     * is printed only once even though every report checks all packages.
     */
    private final Set<String> stopped = new HashSet<>();

    @Test
    public void run() {
        board = new Board();
        // Splitting at ';' keeps the quotes, so a quoted semicolon stays inside its command and
        // the quotes are still there for the split at spaces, which removes them. For example,
        // shell="settings put global a 'x;y'" gives one command with args [settings, put, global,
        // a, x;y]. An empty property gives no commands.
        for (String command : split(System.getProperty("shell", ""), ';')) {
            List<String> args = split(command, ' ');
            // A command made only of quotes, such as '', is not blank, yet its split at spaces
            // leaves nothing, so it is skipped here.
            if (args.isEmpty()) {
                continue;
            }
            System.out.println("$ " + command.trim());
            // Only runtime exceptions are caught, such as a missing argument, a bad number or an
            // unknown command; the error is printed and the looper still idles before the next
            // command runs.
            try {
                System.out.println(execute(args));
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
            // Idling here lets work that the provider posted to the main looper run before
            // printDevice reads the device state.
            Board.idle(Duration.ofSeconds(10));
            printDevice();
        }
    }

    /**
     * Returns the text to print for the command; setprop and settings print an empty line. For
     * settings the second word is not read, the table is the third word, and any table other than
     * global or secure goes to Settings.System.
     */
    private String execute(List<String> args) {
        switch (args.get(0)) {
            case "setprop":
                SystemProperties.set(args.get(1), args.get(2));
                return "";
            case "settings":
                String table = args.get(2);
                if ("global".equals(table)) {
                    Settings.Global.putString(board.resolver, args.get(3), args.get(4));
                } else if ("secure".equals(table)) {
                    Settings.Secure.putString(board.resolver, args.get(3), args.get(4));
                } else {
                    Settings.System.putString(board.resolver, args.get(3), args.get(4));
                }
                return "";
            case "content":
                return content(args);
            default:
                throw new IllegalArgumentException("Unknown command " + args.get(0));
        }
    }

    /**
     * Options are read as name/value pairs from index 2, so an option with no value at the end
     * throws IndexOutOfBoundsException. --bind and --extra are handled alike: every pair goes both
     * into the ContentValues used by insert and update and into the Bundle used by call. uri stays
     * null if --uri is not given.
     */
    private String content(List<String> args) {
        Uri uri = null;
        String method = null;
        String arg = null;
        ContentValues values = new ContentValues();
        Bundle extras = new Bundle();
        for (int i = 2; i < args.size(); i += 2) {
            String value = args.get(i + 1);
            switch (args.get(i)) {
                case "--uri":
                    uri = Uri.parse(value);
                    break;
                case "--method":
                    method = value;
                    break;
                case "--arg":
                    arg = value;
                    break;
                case "--bind":
                case "--extra":
                    // Splits at colons that have no backslash before them, into at most three
                    // parts, so the value may hold plain colons. Example: "n\:x:s:a:b" gives name
                    // "n:x" and the string "a:b". With no value, "flag:b" parses "" and gives
                    // false; with no type at all, binding[1] throws.
                    String[] binding = value.split("(?<!\\\\):", 3);
                    String name = binding[0].replace("\\:", ":");
                    Object object = parse(binding[1], binding.length > 2
                            ? binding[2].replace("\\:", ":") : "");
                    values.putObject(name, object);
                    extras.putObject(name, object);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown option " + args.get(i));
            }
        }
        // The action word is checked only after all options are parsed, so an unknown option is
        // reported before an unknown action.
        switch (args.get(1)) {
            case "query":
                return rows(board.resolver.query(uri, null, null, null, null));
            case "update":
                return "Updated " + board.resolver.update(uri, values, null, null) + " rows";
            case "insert":
                return "Inserted " + board.resolver.insert(uri, values);
            case "delete":
                return "Deleted " + board.resolver.delete(uri, null, null) + " rows";
            case "call":
                Bundle result = board.resolver.call(uri, method, arg, extras);
                return "Result: " + (result != null ? result.toString() : "null");
            default:
                throw new IllegalArgumentException("Unknown content command " + args.get(1));
        }
    }

    /**
     * Maps a one-letter type to a value: "s" and every unknown letter return the text unchanged,
     * and "n" returns null whatever the value is. Number parsing throws NumberFormatException on
     * bad text. Boolean.parseBoolean never throws: anything other than "true", in any letter case,
     * gives false.
     */
    private static Object parse(String type, String value) {
        switch (type) {
            case "b":
                return Boolean.parseBoolean(value);
            case "i":
                return Integer.parseInt(value);
            case "l":
                return Long.parseLong(value);
            case "f":
                return Float.parseFloat(value);
            case "d":
                return Double.parseDouble(value);
            case "n":
                return null;
            default:
                return value;
        }
    }

    /**
     * Prints each row as "Row: <position> col=value, col=value", with NULL for null columns. The
     * try block closes the cursor even if reading fails. The final trim removes the last newline,
     * and a cursor with no rows prints the same text as a null cursor.
     */
    private static String rows(Cursor cursor) {
        if (cursor == null) {
            return "No result found.";
        }
        StringBuilder out = new StringBuilder();
        try (cursor) {
            while (cursor.moveToNext()) {
                out.append("Row: ").append(cursor.getPosition());
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    out.append(i == 0 ? " " : ", ").append(cursor.getColumnName(i)).append('=')
                            .append(cursor.isNull(i) ? "NULL" : cursor.getString(i));
                }
                out.append('\n');
            }
        }
        return out.length() > 0 ? out.toString().trim() : "No result found.";
    }

    private void printDevice() {
        PowerManager pm = board.app.getSystemService(PowerManager.class);
        List<String> reasons = shadowOf(pm).getRebootReasons();
        for (; reboots < reasons.size(); reboots++) {
            System.out.println("  device: reboot (" + reasons.get(reboots) + ")");
        }
        Intent started;
        // getNextStartedActivity removes the activities it returns, so draining this queue needs
        // no counter.
        while ((started = shadowOf(board.app).getNextStartedActivity()) != null) {
            System.out.println("  device: started activity " + started);
        }
        List<Intent> sent = shadowOf(board.app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("  device: broadcast " + sent.get(broadcasts));
        }
        // Broadcasts sent to UserHandle.ALL are read from their own list and printed with their
        // own counter.
        List<Intent> sentToAll = shadowOf(board.app).getBroadcastIntentsForUser(UserHandle.ALL);
        for (; broadcastsToAll < sentToAll.size(); broadcastsToAll++) {
            System.out.println("  device: broadcast to all users " + sentToAll.get(broadcastsToAll));
        }
        ShadowActivityManager am = shadowOf(board.app.getSystemService(ActivityManager.class));
        for (PackageInfo info : board.app.getPackageManager().getInstalledPackages(0)) {
            if (am.isPackageForceStopped(info.packageName) && stopped.add(info.packageName)) {
                System.out.println("  device: force-stopped " + info.packageName);
            }
        }
        List<ShadowContentResolver.NotifiedUri> uris = shadowOf(board.resolver).getNotifiedUris();
        for (; notified < uris.size(); notified++) {
            System.out.println("  device: notified " + uris.get(notified).uri);
        }
    }

    /** Splits at sep outside quotes; the parts split at ' ' lose their quotes. */
    private static List<String> split(String text, char sep) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean keepQuotes = sep != ' ';
        char quote = 0;
        for (char c : text.toCharArray()) {
            if (quote == 0 && c == sep) {
                parts.add(part.toString());
                part.setLength(0);
                continue;
            }
            // Ordinary characters are appended and skip the rest of the loop; only opening and
            // closing quotes reach the keepQuotes step.
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            } else {
                part.append(c);
                continue;
            }
            if (keepQuotes) {
                part.append(c);
            }
        }
        parts.add(part.toString());
        // Removes the empty parts left by repeated separators, for example "a  b", and parts that
        // hold only whitespace.
        parts.removeIf(String::isBlank);
        return parts;
    }
}

/*
 * Stand-in for the system updater app's provider, authority
 * com.norletor.kappsystemupdater.updater_provider. SystemUpdateChannel answers one row whose
 * column 0 is the channel number in persist.smart.update_channel (0 stable, 1 beta, 2 alpha).
 */
package com.norletor.kappsystemupdater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemProperties;

public class UpdaterProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!"SystemUpdateChannel".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"SystemUpdateChannel"});
        cursor.addRow(new Object[] {SystemProperties.getInt("persist.smart.update_channel", -1)});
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

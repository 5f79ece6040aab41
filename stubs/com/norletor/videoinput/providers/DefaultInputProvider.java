/*
 * Stand-in for the video input app's provider, authority
 * com.norletor.videoinput.providers.DefaultInputProvider. inputs_list answers one row an input,
 * column 0 its name, from the comma-separated property ro.smart.video_inputs.
 */
package com.norletor.videoinput.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemProperties;

/**
 * Queries whose URI does not end in inputs_list get null, an unset property gives an empty cursor,
 * and insert, update, delete and getType change nothing.
 */
public class DefaultInputProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!"inputs_list".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"name"});
        String inputs = SystemProperties.get("ro.smart.video_inputs");
        if (!inputs.isEmpty()) {
            for (String input : inputs.split(",")) {
                cursor.addRow(new Object[] {input});
            }
        }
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

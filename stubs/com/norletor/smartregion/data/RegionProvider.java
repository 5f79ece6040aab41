/*
 * Stand-in for the region service app's provider, authority
 * com.norletor.smartregion.data.RegionProvider. Fetching the mapping succeeds when the
 * Settings.Global "Set webservice subdomain" is empty or a valid host label, and fails otherwise.
 * The answer is returned and, when the extras hold RESULT_MESSENGER, also sent to it.
 */
package com.norletor.smartregion.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

public class RegionProvider extends ContentProvider {
    private static final String METHOD_FETCH_MAPPING = "METHOD_FETCH_MAPPING";
    private static final String REQUEST_RESULT = "REQUEST_RESULT";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_FETCH_MAPPING.equals(method)) {
            return null;
        }
        String subdomain = Settings.Global.getString(getContext().getContentResolver(),
                "Set webservice subdomain");
        String result = subdomain == null
                || subdomain.matches("|[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")
                ? "SUCCESS" : "FAILED";
        Bundle answer = new Bundle();
        answer.putString(REQUEST_RESULT, result);
        Messenger messenger = extras != null ? extras.getParcelable("RESULT_MESSENGER") : null;
        if (messenger != null) {
            Message message = Message.obtain();
            Bundle data = new Bundle(answer);
            data.putString("METHOD", method);
            message.setData(data);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                Log.e("RegionProvider", "Cannot send the mapping result", e);
            }
        }
        return answer;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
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

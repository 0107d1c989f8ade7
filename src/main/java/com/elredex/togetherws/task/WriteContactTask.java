package com.elredex.togetherws.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.elredex.togetherws.service.BaseService;
import com.elredex.togetherws.util.LogUtils;

/**
 * Prepares the phone book before an import: makes sure the app's contact group exists (a local
 * group named after the app, marked with the package name), which SaveContactsTask puts the
 * imported contacts in. Nothing is read from or sent out of the phone book.
 */
public class WriteContactTask extends AsyncTask<Void, Void, Long> {

    private final Context context;

    public WriteContactTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            ContentResolver resolver = context.getContentResolver();
            long groupId = findGroup(resolver, context.getPackageName());
            if (groupId < 0) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Groups.TITLE, BaseService.app_name);
                values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
                values.put(ContactsContract.Groups.SYNC1, context.getPackageName());
                Uri uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
                if (uri != null) {
                    groupId = Long.parseLong(uri.getLastPathSegment());
                }
            }
            return groupId;
        } catch (Exception e) {
            // Typically no contacts permission yet: the import itself reports that.
            LogUtils.e("contact group: " + e);
            return -1L;
        }
    }

    /**
     * The id of the app's contact group, or -1 when there is none.
     */
    static long findGroup(ContentResolver resolver, String marker) {
        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID},
                ContactsContract.Groups.SYNC1 + "=? AND " + ContactsContract.Groups.DELETED + "=0",
                new String[]{marker}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}

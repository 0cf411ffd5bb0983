/*
 * Loader callbacks that query contact phone numbers with display names through SafeCursorLoader.
 * handleCursor normalises each number, keeps only those with 11 digits, and hands the list to the
 * registered ContactsCallback. The callback gets null when the loader recorded an error or the
 * cursor is empty. setCallback must be called before loading finishes, or the result is dropped.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.fenmevia.belribex.entity.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoader implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ContactsLoader.class.getSimpleName();

    private ContactsCallback callback;

    private Context appContext;

    public ContactsLoader(Context context) {
        this.appContext = context;
    }

    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, android.os.Bundle args) {
        // The column order matters: handleCursor reads the number at index 0 and the name at index
        // 1.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        return new SafeCursorLoader(appContext, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, "sort_key");
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        handleCursor(loader, data);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
    }

    private void handleCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        List<ContactInfo> contacts = null;
        // The cast holds only for loaders made by onCreateLoader; loadError holds any failure from
        // the query.
        SafeCursorLoader sl = (SafeCursorLoader) loader;
        Throwable err = sl.loadError;
        if (err != null) {
            err.getMessage();
        } else if (cursor != null && cursor.getCount() > 0) {
            contacts = new ArrayList<ContactInfo>();

            while (cursor.moveToNext()) {
                String phoneNum = cursor.getString(0);
                String name = cursor.getString(1);

                // Example: "+86 138-0000-0000" loses "+86", then the dashes and spaces, giving
                // "13800000000", which has 11 characters and is kept. A leading "86" without "+"
                // is stripped too.
                phoneNum = phoneNum.replaceAll("^(\\+86)", "").replaceAll("^(86)", "").
                        replaceAll("-", "").replaceAll(" ", "").trim();

                if (phoneNum.length() == 11) {
                    contacts.add(new ContactInfo(name, phoneNum));
                }
            }
            // Rewinds the cursor to before the first row so it can be read again from the start.
            cursor.moveToPosition(-1);
        }

        if (callback != null)
            callback.onContactsLoaded(contacts);
    }


    public final void setCallback(ContactsCallback c) {
        this.callback = c;
    }

    public interface ContactsCallback {
        void onContactsLoaded(List<ContactInfo> contactsList);
    }
}

/*
 * Runs a content query in the background, and reports a failure through loadError and a null
 * cursor instead of an exception.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import android.support.v4.content.CursorLoader;

public final class SafeCursorLoader extends CursorLoader {
    public Throwable loadError;

    public SafeCursorLoader(Context context, Uri uri, String[] projection, String sortOrder) {
        // Selection and its arguments are null, so the query is not filtered.
        super(context, uri, projection, null, null, sortOrder);
    }

    // Keeps the failure instead of throwing and returns no cursor
    @Override
    public final Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (Throwable th) {
            loadError = th;
            return null;
        }
    }
}

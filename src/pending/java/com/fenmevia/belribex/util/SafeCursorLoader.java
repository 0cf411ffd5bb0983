package com.fenmevia.belribex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import android.support.v4.content.d_2;

public final class SafeCursorLoader extends d_2 {
    public Throwable loadError;

    @Override public final Object ʾ() {
        return ˆ();
    }

    public SafeCursorLoader(Context context, Uri uri, String[] projection, String selection) {
        super(context, uri, projection, selection);
    }

    // Keeps the failure instead of throwing and returns no cursor
    @Override
    public final Cursor ˆ() {
        Cursor cursor = null;
        // Any Throwable, errors included, is kept in loadError and null is returned, so callers
        // must check both.
        try {
            return super.ˆ();
        } catch (Throwable th) {
            loadError = th;
            return cursor;
        }
    }
}

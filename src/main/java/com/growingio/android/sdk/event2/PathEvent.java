/*
 * Holds one recorded element event: time, a path rope, an index, a note, content and a label.
 * hashCode combines path, index, content and label and caches the result on first use.
 */
package com.growingio.android.sdk.event2;

import com.growingio.android.sdk.util.StringRope;

import java.util.Locale;

public final class PathEvent {

    public long time;
    public StringRope path;
    public int index;
    public String note;
    public String content;
    public String label;
    /**
     * Zero means not yet computed, so an event whose real hash is 0 is recomputed on every call.
     */
    private volatile int hashCache;

    public PathEvent() {
        // Starts at -1 until a caller assigns an index.
        index = -1;
    }


    @Override
    public int hashCode() {
        int h = hashCache;
        if (h == 0) {
            h = 17;
            // time and note are left out of the hash.
            h = 31 * h + (path == null ? 0 : path.hashCode());
            h = 31 * h + index;
            h = 31 * h + (content == null ? 0 : content.hashCode());
            h = 31 * h + (label == null ? 0 : label.hashCode());
            // The cache is never reset, so path, index, content and label must not change after
            // the first hashCode call.
            hashCache = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "tm: %d, xpath: %s, idx: %d, content: %s", time, path, index, content);
    }
}

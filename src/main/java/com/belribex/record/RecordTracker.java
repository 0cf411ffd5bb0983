package com.belribex.record;

import java.util.LinkedList;

/** The recorded segments of one clip (newest first) and their total duration in ms. */
public final class RecordTracker {
    public final LinkedList<RecordSegment> segments = new LinkedList<>();
    public long duration;

    /** Brings duration up to date with the segments. */
    public void save() {
        long total = 0;
        for (RecordSegment segment : segments) {
            total += segment.duration;
        }
        duration = total;
    }

    public void reset() {
        segments.clear();
        duration = 0;
    }

    public static final class RecordSegment {
        public String path;
        public long duration;
    }
}

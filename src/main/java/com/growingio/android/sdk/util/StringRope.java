/*
 * Holds text as an optional prefix rope followed by a singly linked run of segments from head to
 * tail, and builds the full string only when flatten or toString is called. The flattened result
 * is kept through a weak reference and rebuilt after collection; append clears it and the hash.
 * equals and hashCode read characters through CharCursor, which walks the prefix rope recursively
 * before the own segments, so neither needs to flatten. copyOf makes a new rope that uses a
 * non-null source as its prefix.
 */
package com.growingio.android.sdk.util;

import java.lang.ref.WeakReference;

// String built lazily from an optional prefix rope and a chain of appended segments.
public final class StringRope {
    StringRope prefix;
    Segment head;
    Segment tail;
    /**
     * Total characters of prefix plus segments; append adds to it and copyOf takes it from the
     * source.
     */
    public int length;
    public WeakReference<String> cachedString;
    /**
     * Zero means not yet computed, so a rope whose hash really is 0 is rehashed on each call.
     */
    private int cachedHash;

    public final StringRope append(String text) {
        // Skipping empty text keeps every segment non-empty, which the cursor relies on because
        // advance moves past at most one finished segment per step.
        if (text.length() == 0) {
            return this;
        }

        Segment segment = new Segment();
        segment.text = text;
        length += text.length();

        if (head == null) {
            tail = segment;
            head = segment;
        } else {
            tail.next = segment;
            tail = segment;
        }
        cachedString = null;
        cachedHash = 0;
        return this;
    }

    public final String flatten() {
        if (cachedString != null && cachedString.get() != null) {
            return cachedString.get();
        }

        // A lone segment with no prefix is returned as its own text without building a copy.
        if (prefix == null && head != null && head == tail) {
            cachedString = new WeakReference<>(head.text);
            return cachedString.get();
        }

        StringBuilder builder = new StringBuilder(length);
        if (prefix != null) {
            builder.append(prefix.flatten());
        }
        if (head != null) {
            Segment segment = head;
            while (segment != null) {
                builder.append(segment.text);
                // Walks stop at tail rather than at a null next link.
                if (segment == tail) break;
                segment = segment.next;
            }
        }

        String result = builder.toString();
        cachedString = new WeakReference<>(result);
        return result;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof StringRope)) return false;
        StringRope other = (StringRope) object;
        if (length != other.length) return false;

        CharCursor cursor = new CharCursor();
        CharCursor otherCursor = other.new CharCursor();
        while (cursor.hasMore) {
            if (!otherCursor.hasMore || cursor.nextChar() != otherCursor.nextChar()) {
                return false;
            }
        }
        return !otherCursor.hasMore;
    }

    @Override
    public final int hashCode() {
        int hash = cachedHash;
        if (hash == 0 && length != 0) {
            CharCursor cursor = new CharCursor();
            while (cursor.hasMore) {
                // Same formula as String.hashCode, so a rope reading "ab" gives 97*31+98 = 3105,
                // equal to "ab".hashCode().
                hash = hash * 31 + cursor.nextChar();
            }
            cachedHash = hash;
        }
        return hash;
    }

    public static StringRope copyOf(StringRope source) {
        StringRope result = new StringRope();
        if (source != null) {
            // The source is shared as prefix, not copied, and its length and cached string carry
            // over.
            result.prefix = source;
            result.length = source.length;
            result.cachedString = source.cachedString;
        }
        return result;
    }

    @Override
    public final String toString() {
        return flatten();
    }

    static final class Segment {
        String text;
        StringRope.Segment next;
    }

    // Walks the characters of the prefix rope first, then those of the own segments.
    public final class CharCursor {
        /**
         * position is the start index within the rope; the constructor splits it between a prefix
         * cursor and the own segments.
         */
        private int position;
        private StringRope.CharCursor prefixCursor;
        private StringRope.Segment segment;
        private int offset;
        boolean hasMore = false;

        CharCursor() {
            this(0);
        }

        private CharCursor(int position) {
            this.position = position;

            if (prefix != null) {
                // Positions past the prefix are rebased onto the own segments, e.g. prefix length
                // 3 and position 5 give index 2 there.
                if (this.position >= prefix.length) {
                    this.position -= prefix.length;
                } else {
                    // Otherwise a nested cursor reads the prefix from the position, and the own
                    // segments are read later from index 0.
                    prefixCursor = prefix.new CharCursor(this.position);
                    this.position = 0;
                }
            }

            if (prefixCursor == null) {
                this.seekStart();
                this.advance();
            } else {
                // A prefix cursor exists only when the position lies inside the prefix, so at
                // least one character is left.
                hasMore = true;
            }
        }

        public final char nextChar() {
            char nextChar;
            if (prefixCursor != null && prefixCursor.hasMore) {
                nextChar = prefixCursor.nextChar();
                if (!prefixCursor.hasMore) {
                    this.seekStart();
                    this.advance();
                    hasMore = segment != null;
                }
            } else {
                nextChar = segment.text.charAt(offset);
                ++offset;
                this.advance();
            }
            return nextChar;
        }

        /**
         * Finds the segment holding position and the offset inside it, or null past the end; e.g.
         * segments "ab","cde" and position 3 give "cde" at offset 1.
         */
        private void seekStart() {
            Segment current = head;
            int startPosition = 0;

            while (current != null) {
                if (current.text.length() + startPosition > this.position) {
                    this.offset = this.position - startPosition;
                    break;
                }
                if (current == tail) {
                    current = null;
                    break;
                }
                startPosition += current.text.length();
                current = current.next;
            }

            segment = current;
        }

        /**
         * hasMore changes only while a segment is set, so an empty rope keeps its initial false
         * and nextChar sets it itself after the prefix ends.
         */
        private void advance() {
            if (segment != null) {
                if (offset == segment.text.length()) {
                    offset = 0;
                    if (segment == tail) {
                        segment = null;
                    } else {
                        segment = segment.next;
                    }
                }
                hasMore = segment != null;
            }
        }
    }
}

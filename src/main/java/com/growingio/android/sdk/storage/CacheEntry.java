/*
 * Package-private record of one cache slot's key, position, size, priority, state, type and
 * payload, with no behavior.
 */
package com.growingio.android.sdk.storage;

public final class CacheEntry {
    String key;
    int index;
    int offset;
    int length;
    int priority;
    boolean state;
    int type;
    Object payload;

}

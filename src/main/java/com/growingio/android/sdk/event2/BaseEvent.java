/*
 * Abstract base for every event here: a public mutable name and a timestamp fixed by the
 * constructor.
 */
package com.growingio.android.sdk.event2;

public abstract class BaseEvent{
    public String name;
    public long timestamp;

    public BaseEvent(long timestamp) {
        this.timestamp = timestamp;
    }
}

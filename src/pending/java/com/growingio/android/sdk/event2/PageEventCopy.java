/*
 * Copies only the page event's name and pairs it with a new timestamp.
 */
package com.growingio.android.sdk.event2;

public final class PageEventCopy extends BaseEvent{

    public PageEventCopy(PageEvent pageEvent, long timestamp) {
        super(timestamp);
        name = pageEvent.name;
    }
}

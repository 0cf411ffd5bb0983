/*
 * Groups event items with two strings, storing appId as name and appSecret as path; the list
 * itself is kept, not copied.
 */
package com.growingio.android.sdk.event;

import com.growingio.android.sdk.event2.EventItem;

import java.util.List;

public final class EventBatch {
  private final List<EventItem> events;
  private final String name;
  private final String path;

  public EventBatch(List<EventItem> items, String appId, String appSecret) {
    this.events = items;
    this.name = appId;
    this.path = appSecret;
  }  
}

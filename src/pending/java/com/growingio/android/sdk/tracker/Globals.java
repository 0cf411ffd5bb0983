/*
 * Static slots shared by TrackEvent and Tracker, which read them without null checks, so they must
 * be set first.
 */
package com.growingio.android.sdk.tracker;

import android.annotation.SuppressLint;

import com.growingio.android.sdk.storage.Storage;

public final class Globals {
  @SuppressLint("StaticFieldLeak")
  public static Session session;
  public static Config config;
  public static DeviceInfo deviceInfo;
  public static EventProcessor eventProcessor;
  public static Storage storage;
}

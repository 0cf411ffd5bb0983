/*
 * Public tracking API whose methods read shared state from Globals and write user data through a
 * storage byte store. Each method returns this, cast to AppInfo, for chaining. track stores
 * sanitized attributes under loginUserKey and may post a TimedEvent to EventCenter. trackEvent
 * validates a name and dispatches a TrackEvent to the event processor.
 */
package com.growingio.android.sdk.tracker;

import com.growingio.android.sdk.event2.TimedEvent;
import com.growingio.android.sdk.storage.Storage;
import com.growingio.android.sdk.util.InputValidator;
import com.growingio.eventcenter.EventCenterBootstrap;
import com.growingio.eventcenter.bus.EventCenter;

import org.json.JSONObject;

public class Tracker<T> {

  public static String sAppId;
  public static String userId;

  private static AppInfo instance = null;

  public static final Object LOCK = new Object();

  Tracker() {}

  /**
   * Under LOCK, returns instance or, while instance is null, a new AppInfo.Impl.
   */
  public static AppInfo getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        return new AppInfo.Impl();
      }
      return instance;
    }
  }

  public String getDeviceId() {
    return Globals.deviceInfo.androidId;
  }

  /**
   * The (AppInfo) cast throws ClassCastException unless this object is an AppInfo; the same holds
   * for every method here.
   */
  public AppInfo setUserId(final String userId) {
    Globals.session.setUserId(userId);
    return (AppInfo) this;
  }

  /** 清除当前用户ID */
  public AppInfo clearUserId() {
    final Storage storage = Globals.storage;
    storage.byteStore.write(storage.userIdKey, null);
    return (AppInfo) this;
  }

  public AppInfo track(final JSONObject message) {

    // For an empty message, null is written under loginUserKey and no event is created.
    if (message.length() == 0) {
      final Storage storage = Globals.session.storage;
      storage.byteStore.write(storage.loginUserKey, null);
    } else {
      final JSONObject sanitizedMessage = InputValidator.sanitizeAttributes(message);
      // If sanitizing returns null, storage and EventCenter are left untouched.
      if (sanitizedMessage != null) {
        final Session dispatcher = Globals.session;
        final Storage storage = dispatcher.storage;
        final String value = sanitizedMessage == null ? null : sanitizedMessage.toString();
        storage.byteStore.write(storage.loginUserKey, value != null ? value.getBytes() : null);
        if (sanitizedMessage != null) {
          final TimedEvent event = new TimedEvent(sanitizedMessage, System.currentTimeMillis());
          final Config config = dispatcher.eventProcessor.config;
          // Posting needs both flags; otherwise the value is still stored but no event reaches
          // EventCenter.
          if (config.eventCenterEnabled && config.eventCenterReady) {
            EventCenterBootstrap.Loader.load();
            EventCenter.getInstance().post(event);
          }
        }
      }
    }

    return (AppInfo) this;
  }

  public AppInfo trackEvent(final String eventName, final JSONObject attributes) {
    // Invalid names and null sanitized attributes both return without dispatching.
    if (InputValidator.isInvalidIdentifier(eventName)) {
      return (AppInfo) this;
    }

    final JSONObject sanitizedAttributes = InputValidator.sanitizeAttributes(attributes);
    if (sanitizedAttributes != null) {
      final TrackEvent event = new TrackEvent(eventName, sanitizedAttributes, (byte) 0);
      Globals.eventProcessor.dispatch(event);
    }

    return (AppInfo) this;
  }
}

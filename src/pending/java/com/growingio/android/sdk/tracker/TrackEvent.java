/*
 * Builds a tracking event in one of two ways: from a JSON extras object, which it rewrites in
 * place with session and page context, or from an event name with properties. Both routes stamp
 * the current time through the BaseEvent constructor.
 */
package com.growingio.android.sdk.tracker;

import android.text.TextUtils;

import com.growingio.android.sdk.event2.BaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackEvent extends BaseEvent {

  long timestamp2;
  String eventName;
  JSONObject properties;
  Number value;

  JSONObject extras;

  public TrackEvent(JSONObject extras) {
    super(System.currentTimeMillis());
    String pageName = null;
    this.extras = extras;
    try {
      byte[] cs = Globals.storage.byteStore.read(Globals.storage.sessionKey);
      String sessionID = cs == null || cs.length == 0 ? null : new String(cs);
      // With no stored session bytes, put with a null value removes any existing "s" key.
      extras.put("s", sessionID);
      // getString throws if "d" is absent; the catch then leaves "s" written but "p" and "cs1"
      // untouched.
      String t = extras.getString("d");
      extras.put("d", AppInfo.sAppId+"::"+t);
      t = extras.optString("p");
      StringBuilder builder = new StringBuilder();
      EventProcessor processor = Globals.eventProcessor;
      if (processor.activePage != null) {
        pageName = processor.activePage.name;
      } else if (processor.fallbackPage != null) {
        pageName = processor.fallbackPage.name;
      }
      // The active page wins over the fallback page. Example: page "Home" with "p" of "btn" gives
      // "Home::btn", and a missing "p" gives "Home::".
      extras.put("p", builder.append(pageName).append("::").append(t).toString());
      String sessionId = Config.getSessionId();
      if (!TextUtils.isEmpty(sessionId)) {
        extras.put("cs1", sessionId);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private TrackEvent(String eventName, JSONObject properties) {
    super(System.currentTimeMillis());

    this.eventName = eventName;
    this.properties = properties;
    this.value = null;
  }

  public TrackEvent(String eventName, JSONObject properties, byte unused) {
    this(eventName, properties);
  }
}

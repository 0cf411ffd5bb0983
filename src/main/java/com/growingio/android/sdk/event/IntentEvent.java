/*
 * Wraps a single Intent, stored unchecked in a final field.
 */
package com.growingio.android.sdk.event;

import android.content.Intent;

public final class IntentEvent {
  public final Intent intent;

  public IntentEvent(Intent intent) {
    this.intent = intent;
  }
}

/*
 * One shared WeakReference built around null, so get() always returns null.
 */
package com.growingio.android.sdk.tracker;

import java.lang.ref.WeakReference;

public final class EmptyRef {
  public static final WeakReference<Object> empty = new WeakReference<Object>(null);
}

/*
 * Immutable pair of flags, always built as active and not dirty.
 */
package com.growingio.android.sdk.event;

public final class VisibilityFlags {
  public final boolean active;
  public final boolean dirty;

  public VisibilityFlags() {
    super();
    active = true;
    dirty = false;
  }
}

/*
 * Stores one boolean, given at construction, in a private field.
 */
package com.growingio.android.sdk.event.flag;

public final class FlagHolder {
  private boolean enabled;
  
  public FlagHolder(boolean flag) {
  this.enabled = flag;
  }

}

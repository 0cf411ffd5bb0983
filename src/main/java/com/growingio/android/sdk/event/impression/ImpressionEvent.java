/*
 * Impression event identified by a mutable public index; ImpressionType defines the single code
 * IMP.
 */
package com.growingio.android.sdk.event.impression;

public final class ImpressionEvent {
  public int index;
  public static final class ImpressionType {
    public static final int IMP = 1;
    
    private static final int[] ALL_VALUES = {IMP};

    /**
     * Returns a copy of the one-element array.
     */
    public static int[] values() {
      return ALL_VALUES.clone();
    }

    protected ImpressionType() {
    }
  }
  
  public ImpressionEvent(int index) {  
  this.index = index;
  }
}

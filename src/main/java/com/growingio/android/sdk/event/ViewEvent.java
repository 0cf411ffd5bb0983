/*
 * Records the kind of a view change as an int from ViewEventType: focus, layout or scroll.
 */
package com.growingio.android.sdk.event;

public final class ViewEvent {
  public static final class ViewEventType {
    public static final int FocusChanged = 1;
    public static final int LayoutChanged = 2;
    public static final int ScrollChanged = 3;

    private static final int[] ALL_VALUES = {FocusChanged, LayoutChanged, ScrollChanged};

    /**
     * Returns a fresh copy of the three codes in declaration order.
     */
    public static int[] values() {
      return ALL_VALUES.clone();
    }

    protected ViewEventType() {
    }
  }
  private int type;
  
  public ViewEvent(int type) {
    this.type = type;
  }
}

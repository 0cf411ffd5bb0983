/*
 * Reports a screen state as an int from ScreenState: on, off or present.
 */
package com.growingio.android.sdk.event;

public final class ScreenEvent {
  public static final class ScreenState {
    public static final int SCREEN_ON = 1;
    public static final int SCREEN_OFF = 2;
    public static final int SCREEN_PRESENT = 3;
    
    private static final int[] ALL_VALUES = {SCREEN_ON, SCREEN_OFF, SCREEN_PRESENT};

    /**
     * Hands out a copy so callers cannot change the shared list.
     */
    public static int[] values() {
      return ALL_VALUES.clone();
    }
    
    protected ScreenState() {
    }
  }
  
  public int state;
  public ScreenEvent(int state) {
    this.state = state;
  }
}

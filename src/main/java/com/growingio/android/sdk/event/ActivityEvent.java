/*
 * Carries one Activity lifecycle notification. It holds an int type from the LifecycleEvent
 * constants and weak references to the Activity and an Intent, so the event does not keep either
 * object alive.
 */
package com.growingio.android.sdk.event;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public final class ActivityEvent {
  public static final class LifecycleEvent {
    public static final int ON_CREATED = 1;
    public static final int ON_STARTED = 2;
    public static final int ON_RESUMED = 3;
    public static final int ON_NEW_INTENT = 4;
    public static final int ON_PAUSED = 5;
    public static final int ON_SAVE_INSTANCE_STATE = 6;
    public static final int ON_STOPPED = 7;
    public static final int ON_DESTROYED = 8;
    
    private static final int[] ALL_VALUES = {ON_CREATED, ON_STARTED, ON_RESUMED, ON_NEW_INTENT, 
        ON_PAUSED, ON_SAVE_INSTANCE_STATE, ON_STOPPED, ON_DESTROYED};

    /**
     * Returns a copy in lifecycle order, so callers cannot change the shared array.
     */
    public static int[] values() {
      return ALL_VALUES.clone();
    }
    
    protected LifecycleEvent() {
    }
  }
  public int type;
  public WeakReference<Activity> activityRef;
  
  private WeakReference<Intent> intentRef;
  
  /**
   * Either reference can yield null once its target is collected, and type is stored without range
   * checks.
   */
  public ActivityEvent(Activity activity, int type, Intent intent) {   
    this.activityRef = new WeakReference<Activity>(activity);
    this.intentRef = new WeakReference<Intent>(intent);
    this.type = type;
  }  
}

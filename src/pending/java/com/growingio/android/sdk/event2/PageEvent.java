/*
 * Records a page event whose name is the given type, along with the page name and start time. When
 * a current activity is held, it also reads the orientation and title from that activity.
 */
package com.growingio.android.sdk.event2;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.growingio.android.sdk.tracker.Globals;

public final class PageEvent extends BaseEvent {

    private long startTime;
    private String pageName;
    /**
     * Stays PORTRAIT when no current activity is available.
     */
    private String orientation = "PORTRAIT";
    private String title;

    public PageEvent(String type, String pageName, long startTime) {
        super(startTime);
        name = type;
        this.startTime = startTime;
        this.pageName = pageName;

        Activity activity = Globals.session.currentActivity.get();
        if (activity != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            // Any value other than portrait, including undefined, is reported as LANDSCAPE.
            this.orientation = (orientation == Configuration.ORIENTATION_PORTRAIT) ? "PORTRAIT" : "LANDSCAPE";
            // title stays null when the activity title is null or empty.
            if (!TextUtils.isEmpty(activity.getTitle())) {
                this.title = activity.getTitle().toString();
            }
        }
    }
}

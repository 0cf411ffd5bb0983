/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper base contexts, returning null
 * when the chain ends elsewhere.
 */
package com.growingio.android.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ActivityResolver {
    public static Activity getActivity(Context context) {
        if (!(context instanceof ContextWrapper)) {
            return null;
        }
        Context baseContext = context;
        // An Activity is itself a ContextWrapper, so one passed in directly skips the loop and is
        // returned as is.
        while (!(baseContext instanceof Activity)) {
            baseContext = ((ContextWrapper) baseContext).getBaseContext();
            if (baseContext instanceof ContextWrapper) {
                continue;
            } else {
                return null;
            }
        }
        return (Activity) baseContext;
    }
}

package com.belribex.commons.util;

import com.squareup.leakcanary.RefWatcher;

/**
 * Holds the LeakCanary watcher. It stays null until the application sets it (for example with
 * LeakCanary.install(app)); BaseFragment watches destroyed fragments only while it is set.
 */
public final class LeakDetector {
    public static RefWatcher refWatcher;

    private LeakDetector() {
    }
}

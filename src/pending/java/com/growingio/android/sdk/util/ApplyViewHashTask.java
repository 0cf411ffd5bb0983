/*
 * Captures a view reference, an event and a batch so that ViewHashLoader.applyViewHash can run
 * later as a Runnable, for example on an executor.
 */
package com.growingio.android.sdk.util;

import com.growingio.android.sdk.event2.EventBatch;
import com.growingio.android.sdk.event2.ViewEvent;

import java.lang.ref.WeakReference;

public final class ApplyViewHashTask implements Runnable {
    final ViewHashLoader owner;
    final WeakReference viewRef;
    final ViewEvent event;
    final EventBatch batch;
    public ApplyViewHashTask(ViewHashLoader owner, WeakReference viewRef, ViewEvent event, EventBatch batch) {
        this.owner = owner;
        this.viewRef = viewRef;
        this.event = event;
        this.batch = batch;
    }

    @Override
    public final void run() {
        // The view is read from the weak reference only here, when the task runs.
        ViewHashLoader.applyViewHash(this.viewRef, this.event, this.batch);
    }
}

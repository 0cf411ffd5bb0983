/*
 * Sets a hash on a view event for the ImageView behind a weak reference, reusing a cached hash
 * keyed by the view's hashCode or computing one, then copies it as the note of every batch event
 * with the same path and label. Errors are printed, and the finally block always recycles the
 * batch and bounds the cache.
 */
package com.growingio.android.sdk.util;

import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.tracker.Logger;
import com.growingio.android.sdk.event2.EventBatch;
import com.growingio.android.sdk.event2.PathEvent;
import com.growingio.android.sdk.event2.ViewEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ViewHashLoader {
    public static ViewHashLoader instance = null;
    public final Executor executor = Executors.newSingleThreadExecutor();

    static void applyViewHash(WeakReference<View> viewRef, ViewEvent event, EventBatch batch) {
        try {
            ImageView imageView = (viewRef.get() instanceof ImageView) ? (ImageView) viewRef.get() : null;
            // A view seen before reuses its stored hash without recomputing it.
            if (ImageHasher.hashCodeMap.containsKey(imageView.hashCode())) {
                event.hash = ImageHasher.hashCodeMap.get(imageView.hashCode());
            } else {
                String hash = ImageHasher.hashOf(imageView);
                event.hash = hash;
                ImageHasher.hashCodeMap.put(imageView.hashCode(), hash);
            }

            String hashInfo = "Dhashcode: " + event.hash;
            if (Logger.debugEnabled) new StringBuilder().append(hashInfo);

            // Without a batch only event.hash is set; the finally block still runs.
            if (batch == null) return;

            for (PathEvent pathEvent : batch.events) {
                if (matchesTarget(pathEvent, event)) {
                    pathEvent.note = event.hash;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            EventRecycler.recycle(batch);
            // Past 100 entries the whole cache is cleared rather than trimmed.
            if (ImageHasher.hashCodeMap.size() > 100) {
                ImageHasher.hashCodeMap.clear();
            }
        }
    }

    private static boolean matchesTarget(PathEvent pathEvent, ViewEvent event) {
        return pathEvent != null
                && pathEvent.path != null
                && pathEvent.path.equals(event.path)
                && pathEvent.label == event.label;
    }
}

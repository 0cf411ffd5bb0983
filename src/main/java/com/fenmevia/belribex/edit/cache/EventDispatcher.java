/*
 * Keeps a process-wide static set of listeners and passes each dispatch() call's message, extra
 * and code to every registered listener. Registering the same listener twice keeps one entry, the
 * call order follows HashSet iteration, and listeners stay referenced until removed.
 */
package com.fenmevia.belribex.edit.cache;

import java.util.HashSet;
import java.util.Set;

public final class EventDispatcher {
    private static Set<EventListener> listeners = new HashSet<>();

    public static void addListener(EventListener eventListener) {
        listeners.add(eventListener);
    }

    public static void removeListener(EventListener eventListener) {
        listeners.remove(eventListener);
    }

    public static void dispatch(String message, String extra, int code) {
        for (EventListener eventListener : listeners) {
            // HashSet accepts a null entry, so null is skipped here instead of being called.
            if (eventListener != null) {
                eventListener.onEvent(message, extra, code);
            }
        }
    }

    public interface EventListener {
        void onEvent(String message, String extra, int code);
    }
}

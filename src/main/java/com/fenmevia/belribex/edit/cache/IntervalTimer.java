package com.fenmevia.belribex.edit.cache;

/**
 * Click throttle. Callers compare now - lastTickTime with interval themselves (and store now);
 * isFastClick does the same in one call. startTime/markStart/hasElapsed time a separate span.
 */
public class IntervalTimer {
    public static final long DEFAULT_INTERVAL = 30000L;

    public long interval;
    public long lastTickTime;
    public long startTime;

    public IntervalTimer() {
        this(1000L);
    }

    public IntervalTimer(long interval) {
        this.interval = interval;
    }

    /** True when called again within interval of the previous call; every call restarts the window. */
    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastTickTime < interval;
        lastTickTime = now;
        return fast;
    }

    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    public boolean hasElapsed(long millis) {
        return System.currentTimeMillis() - startTime >= millis;
    }
}

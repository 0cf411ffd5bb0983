/*
 * Counts down from totalSeconds once per second: start reports the full count at once and posts
 * tickRunnable, which reports each lower count and re-posts itself until the count hits zero, then
 * calls onFinish. stop drops the pending post, and start resets tickCount and startTime.
 */
package com.fenmevia.belribex.util;

import android.os.Handler;

public final class CountdownTimer {
    // countdown length in seconds
    int totalSeconds = 60;
    long startTime;
    Runnable tickRunnable = new Runnable() {

        @Override
        public final void run() {
            int currentSeconds = totalSeconds - tickCount;

            if (listener != null) {
                if (currentSeconds > 0) {
                    listener.onTick(currentSeconds);
                    tickCount++;
                    // we modify the next call to keep ticks close to the seconds
                    long nextTickTime = (tickCount * 1000) - (System.currentTimeMillis() - startTime);
                    handler.postDelayed(tickRunnable, nextTickTime);
                } else {
                    listener.onFinish();
                }
            }
        }

    };

    Handler handler;
    int tickCount;
    TickListener listener;

    public CountdownTimer(TickListener listener) {
        // The no-argument Handler binds to the calling thread's Looper, so construct on a thread
        // that has one; ticks then run there.
        handler = new Handler();
        this.listener = listener;
    }

    public final void start() {
        tickCount = 0;
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onTick(totalSeconds);
            tickCount++;
        }
        handler.postDelayed(tickRunnable, 1000);
    }

    public final void stop() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    public interface TickListener {
        void onTick(int currentSeconds);
        void onFinish();
    }
}

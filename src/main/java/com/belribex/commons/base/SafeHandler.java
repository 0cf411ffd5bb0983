package com.belribex.commons.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A main-thread Handler that holds its target weakly and drops messages once the target is gone. */
public abstract class SafeHandler<T> extends Handler {
    private final WeakReference<T> target;

    public SafeHandler(T target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = target.get();
        if (t != null) {
            handleTargetMessage(t, msg);
        }
    }

    public abstract void handleTargetMessage(T target, Message msg);
}

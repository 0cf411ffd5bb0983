/*
 * Builds SurfaceTexture objects on one shared background looper thread that is started on first
 * use, and blocks the caller until that thread has built the texture, then returns it or throws if
 * it does not appear in time.
 */
package com.belribex.frame;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureFactory {
    private static Handler handler;

    @SuppressLint("Recycle")
    public static SurfaceTexture createSurfaceTexture(final int textureId) {
        if (handler == null) {
            ensureHandler();
        }
        // Captured locals must be effectively final, so one-element arrays carry the results back
        // out of the Runnable; ready is only read or written while holding lock.
        final SurfaceTexture[] result = {null};
        final byte lock[] = {};
        final int ready[] = {0};
        // The texture is created on the handler thread so its callbacks arrive on that looper.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                result[0] = new SurfaceTexture(textureId);
                synchronized (lock) {
                    ready[0] = 1;
                    lock.notify();
                }
            }
        });
        // The flag is checked before any wait, so a notify that fired before this block was
        // entered is not lost. Otherwise one wait of up to 1000 ms is allowed, and a flag still
        // unset after it throws.
        synchronized (lock) {
            try {
                while (ready[0] != 1) {
                    lock.wait(1000);
                    if (ready[0] != 1) {
                        throw new RuntimeException("创建 SurfaceTexture 失败");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status that wait cleared before turning the interrupt
                // into an unchecked failure.
                Thread.currentThread().interrupt();
                throw new RuntimeException("创建 SurfaceTexture 失败", e);
            }
        }
        return result[0];
    }

    private static void ensureHandler() {
        if (handler == null)
            synchronized (SurfaceTextureFactory.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("SurfaceTextureFactory");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
    }
}

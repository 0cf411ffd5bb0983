package com.belribex.gl;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Offscreen GL render loop: a render thread that runs the callback (surface created, changed,
 * one frame per request) and the queued events in order.
 */
public class GlRenderEngine {
    public interface RenderCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onDispose();
    }

    /** The on-screen view when one backs the engine; none here (offscreen). */
    public Object view;
    public RenderThread renderer;
    private RenderCallback callback;
    private int width;
    private int height;
    private boolean paused;
    private boolean surfaceCreated;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void initialize() {
    }

    public void prepare() {
    }

    public void setRenderCallback(RenderCallback callback) {
        this.callback = callback;
    }

    /** Starts the render thread; the surface callbacks run on it when the engine is first used. */
    public void attach() {
        renderer = new RenderThread();
    }

    /**
     * Posts the surface callbacks once, ahead of the first event, frame or resume, so a ready
     * listener set after construction hears them.
     */
    private synchronized void createSurface() {
        if (surfaceCreated) {
            return;
        }
        surfaceCreated = true;
        renderer.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSurfaceCreated();
                callback.onSurfaceChanged(width, height);
            }
        });
    }

    public void start() {
        requestRender();
    }

    public void queueEvent(Runnable runnable) {
        createSurface();
        renderer.handler.post(runnable);
    }

    public void requestRender() {
        if (renderer != null && !paused) {
            createSurface();
            renderer.requestRender();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        if (renderer != null) {
            createSurface();
        }
    }

    public final class RenderThread {
        final HandlerThread thread = new HandlerThread("GlRenderEngine");
        final Handler handler;

        RenderThread() {
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public void requestRender() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDrawFrame();
                }
            });
        }

        public void release() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDispose();
                    thread.quit();
                }
            });
        }
    }
}

/*
 * Runs a GLSurfaceView.Renderer without a view: a dedicated HandlerThread owns an EGL context and
 * a pbuffer surface of fixed size. Every renderer callback and queued event is posted to that
 * thread's Handler. setRenderer must be called first; it creates the RenderThread and posts EGL
 * setup, then onSurfaceCreated and onSurfaceChanged. queueEvent and requestRender only post
 * further tasks, so work runs in posting order. destroy marks the object destroyed and posts EGL
 * teardown and thread shutdown, after which the public methods throw.
 */
package com.belribex.filter;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * 屏幕外渲染器
 */
public final class PbufferRenderer {
    /**
     * Set only by destroy. Every public method checks it before touching the render thread.
     */
    public boolean destroyed;
    public RenderThread renderThread;
    int width;
    int height;

    public PbufferRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 设置渲染器
     *
     * @param renderer 渲染器
     */
    public final void setRenderer(GLSurfaceView.Renderer renderer) {
        if (this.destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        }
        if (this.renderThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        // The third argument is not read by the RenderThread constructor.
        this.renderThread = new RenderThread(this.width, this.height, (byte)0);
        this.renderThread.setRenderer(renderer);
    }

    /**
     * 添加线程事件
     *
     * @param runnable 事件线程
     */
    public final void queueEvent(Runnable runnable) {
        if (this.destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        }
        if (this.renderThread == null) {
            throw new IllegalStateException("queueEvent can only be called after setRenderer(Renderer r).");
        }
        // Returns at once; the runnable runs later on the render thread, after every task posted
        // before it.
        this.renderThread.queueEvent(runnable);
    }

    /**
     * 请求渲染
     */
    public final void requestRender() {
        if (this.destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        }
        if (this.renderThread == null) {
            throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
        }
        // Returns before drawing. To wait for the frame, a caller can queue a marker event
        // afterwards, as GlImageProcessor.process does.
        this.renderThread.requestRender();
    }

    /**
     * 销毁
     *
     * @throws Throwable
     */
    public final void destroy() {
        // Repeat calls do nothing. Calling before setRenderer also does nothing and leaves
        // destroyed false.
        if (!this.destroyed && this.renderThread != null) {
            this.destroyed = true;
            final RenderThread thread = this.renderThread;
            if (thread.renderer != null) {
                // Teardown is posted, so it runs after the tasks already queued and on the thread
                // that owns the context.
                thread.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        thread.destroyEgl();
                        if (thread.handler != null) {
                            // Drops any tasks posted after this one, before the looper quits.
                            thread.handler.removeCallbacksAndMessages(null);
                        }
                        if (thread.handlerThread != null) {
                            thread.handlerThread.quit();
                            thread.handlerThread.interrupt();
                        }
                    }
                });
            }
        }
    }

    /**
     * Calls destroy when the object is collected without an explicit destroy; destroy ignores the
     * call if it already ran.
     */
    @Override
    protected final void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

    /**
     * 渲染线程
     */
    public static final class RenderThread {
        /**
         * Started in the constructor, because the Handler needs this thread's Looper.
         */
        HandlerThread handlerThread = new HandlerThread("GLHandlerThread");
        public Handler handler;
        public GLSurfaceView.Renderer renderer;
        int width;
        int height;
        EGL10 egl;
        EGLDisplay eglDisplay;
        EGLConfig eglConfig;
        EGLContext eglContext;
        EGLSurface eglSurface;
        GL10 gl;
        private EGLConfig[] eglConfigs;

        RenderThread(int width, int height, byte anonEgl) {
            this.handlerThread.start();
            // getLooper blocks until the started thread has prepared its Looper.
            this.handler = new Handler(this.handlerThread.getLooper());
            this.width = width;
            this.height = height;
        }

        public final void setRenderer(final GLSurfaceView.Renderer renderer) {
            if (renderer == null) {
                throw new IllegalStateException("setRenderer renderer can not be null.");
            }
            if (this.renderer != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
            this.renderer = renderer;
            // The order matters: the context must exist and be current on this thread before the
            // renderer callbacks make GL calls.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    initEgl();
                    createPbufferSurface(width, height);
                    egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
                    renderer.onSurfaceCreated(gl, eglConfig);
                    renderer.onSurfaceChanged(gl, width, height);
                }
            });
        }

        public final void queueEvent(final Runnable runnable) {
            if (runnable == null) {
                throw new IllegalArgumentException("r must not be null");
            }
            if (this.renderer == null) {
                throw new IllegalStateException("queueEvent can only be called after setRenderer(Renderer r).");
            }
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    runnable.run();
                }
            });
        }

        public final void requestRender() {
            if (this.renderer == null) {
                throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
            }
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // gl was set by initEgl in the setup task, which was posted earlier and
                    // therefore has already run.
                    renderer.onDrawFrame(gl);
                }
            });
        }

        final void initEgl() {
            this.egl = (EGL10) EGLContext.getEGL();
            this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // eglInitialize writes the major and minor version into this array.
            int[] version = new int[2];
            this.egl.eglInitialize(this.eglDisplay, version);
            this.eglConfig = chooseEglConfig();
            // The context shares with no other context, because EGL_NO_CONTEXT is passed.
            this.eglContext = this.egl.eglCreateContext(this.eglDisplay, this.eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{12440, 2, 12344});
            this.gl = (GL10) this.eglContext.getGL();
        }

        final void createPbufferSurface(int targetWidth, int targetHeight) {
            // The attribute list carries targetWidth and targetHeight, so the pbuffer has exactly
            // the renderer's size.
            this.eglSurface = this.egl.eglCreatePbufferSurface(this.eglDisplay, this.eglConfig, new int[]{12375, targetWidth, 12374, targetHeight, 12344});
        }

        public final void destroyEgl() {
            // The context is released from the thread before the surface and context are
            // destroyed, and the display is terminated last.
            this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
            this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
            this.egl.eglTerminate(this.eglDisplay);
        }

        private EGLConfig chooseEglConfig() {
            int[] configAttributes = {12325, 0, 12326, 0, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12344};
            int[] numConfig = new int[1];
            // The first call passes a null array only to learn how many configs match. The second
            // call fills an array of that size, and the first match is used. With no match the
            // array is empty and indexing 0 throws.
            this.egl.eglChooseConfig(this.eglDisplay, configAttributes, null, 0, numConfig);
            int configSize = numConfig[0];
            this.eglConfigs = new EGLConfig[configSize];
            this.egl.eglChooseConfig(this.eglDisplay, configAttributes, this.eglConfigs, configSize, numConfig);
            return this.eglConfigs[0];
        }
    }
}

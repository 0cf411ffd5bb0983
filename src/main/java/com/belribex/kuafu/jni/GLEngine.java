/*
 * Wraps a native rendering engine and hosts it on a GLSurfaceView's own GL thread, on a native
 * render thread fed from a TextureView, or on a native render thread drawing into a SurfaceTexture
 * window surface or an offscreen pbuffer. The constructors pick a mode in mType. In the
 * native-thread modes, EglManager builds the context and surface inside a task queued on that
 * thread, then triggers the native create and size calls, the user callbacks and a first render.
 * Work reaches the thread through queueEvent, which records removable tasks in mPendingRunnables
 * under mReadWriteLock. render reads the count of those tasks to drop stale frames, and
 * Choreographer drives continuous mode through doFrame.
 */
package com.belribex.kuafu.jni;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.Choreographer;
import android.view.SurfaceView;
import android.view.TextureView;

import com.belribex.kuafu.jni.egl.EglManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements FrameCallback so that, in continuous mode without a GLSurfaceView, doFrame can queue
 * one render per vsync and re-post itself.
 */
@Keep
public class GLEngine implements Choreographer.FrameCallback {

    static {
        // Runs once, when the class initializes, so the native methods below are bound before any
        // constructor calls nativeInitEngine.
        System.loadLibrary("WG");
        System.loadLibrary("wg-lib");
    }

    /**
     * queueEvent branches on this value, and 4 covers every constructor without a view. Both view
     * constructors return early on a null view, leaving 0, so queueEvent then drops every task.
     */
    private int mType = 0; //0:none 1:GLSurfaceView 2:TextureView 4:own render thread
    /**
     * Holds the GLSurfaceView or TextureView. onResume, onPause, requestRender and setRenderMode
     * use instanceof on it to choose the GLSurfaceView path.
     */
    private Object mDealView;

    /**
     * Stays null in GLSurfaceView mode. The TextureView teardown and globalExit set it back to
     * null, and render then skips the buffer swap.
     */
    private EglManager mEGLWrapper;
    private RenderCallback mCallback;

    /**
     * Kept so the teardown can reattach the same listener and replay availability once the old
     * thread is stopped.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;
    /**
     * Typed Object because it holds an EGL14 or an EGL10 surface, whichever API EglManager
     * exposes.
     */
    private Object mGlSurface;
    private Object mGlContext;
    /**
     * Written by setRenderMode and read by doFrame, which ends the Choreographer loop once it is
     * back to RENDERMODE_WHEN_DIRTY.
     */
    private int mRenderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;

    /**
     * Native render thread handle; 0 means no thread. stopThread resets it to 0 after exiting the
     * thread.
     */
    private long mThreadHandle;
    @Keep
    private long mEngineHandle;
    /**
     * Wrappers of removable tasks that have been queued and not yet finished. render treats a size
     * above 1 as a backlog.
     */
    private List<Runnable> mPendingRunnables = new ArrayList<>();
    private ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    /**
     * Millisecond time of the last non-forced draw, with 0 meaning reset. It is cleared when the
     * TextureView teardown re-arms the engine.
     */
    private long mLastRenderTime = 0;

    //renders into the given SurfaceTexture on an own render thread
    public GLEngine(SurfaceTexture currentContext, int width, int height) {
        init();
        // mType and the thread handle must be set before queueEvent, or the task is dropped (mType
        // 0) or sent without a thread.
        mType = 4;
        mThreadHandle = initThread();
        // All EGL setup runs inside this task, so the context becomes current on the render thread
        // where later renders run.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // EglManager offers either egl14 or egl10. Each step tries egl14 first and falls
                // back to egl10.
                mEGLWrapper = new EglManager();
                if (mEGLWrapper.egl14 != null) {
                    mEGLWrapper.egl14.chooseConfig();
                } else {
                    mEGLWrapper.egl10.chooseConfig();
                }
                // A null share context makes a standalone context that shares no objects with
                // another one.
                mGlContext = mEGLWrapper.egl14 != null ? mEGLWrapper.egl14.createContext((EGLContext) null)
                        : mEGLWrapper.egl10.createContext((javax.microedition.khronos.egl.EGLContext) null);
                mGlSurface = mEGLWrapper.egl14 != null ? mEGLWrapper.egl14.createWindowSurface(currentContext)
                        : mEGLWrapper.egl10.createWindowSurface(currentContext);
                mEGLWrapper.makeCurrent(mGlSurface, mGlSurface);
                // Native creation comes first, then the user callback; the size follows in the
                // same order.
                nativeOnCreated();
                if (mCallback != null) {
                    mCallback.onCreated();
                }
                nativeSizeChanged(width, height);
                if (mCallback != null) {
                    mCallback.onSizeChanged(width, height);
                }
                // Draws directly because this already runs on the render thread. This task's own
                // wrapper is the only pending entry, so the count is 1 and render skips its
                // backlog check.
                requestRenderOnCurrentThread();
            }
        }, true);
    }

    //creates a context shared with currentContext and a window surface on the calling thread
    public GLEngine(SurfaceView surfaceView, Object currentContext) {
        // Unlike the other thread constructors, the EGL objects here are built on the calling
        // thread and not made current. No created or size notification is sent.
        init();
        mType = 4;
        mThreadHandle = initThread();
        mEGLWrapper = new EglManager();
        if (mEGLWrapper.egl14 != null) {
            mEGLWrapper.egl14.chooseConfig();
        } else {
            mEGLWrapper.egl10.chooseConfig();
        }
        // currentContext is cast to the context type of the available API, so an object of the
        // other API's type throws ClassCastException.
        mGlContext = mEGLWrapper.egl14 != null ? mEGLWrapper.egl14.createContext((EGLContext) currentContext)
                : mEGLWrapper.egl10.createContext((javax.microedition.khronos.egl.EGLContext) currentContext);
        mGlSurface = mEGLWrapper.egl14 != null ? mEGLWrapper.egl14.createWindowSurface(surfaceView)
                : mEGLWrapper.egl10.createWindowSurface(surfaceView);
    }

    //offscreen rendering into a pbuffer surface
    public GLEngine(int width, int height) {
        init();
        mType = 4;
        mThreadHandle = initThread();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mEGLWrapper = new EglManager();
                if (mEGLWrapper.egl14 != null) {
                    mEGLWrapper.egl14.chooseConfig();
                } else {
                    mEGLWrapper.egl10.chooseConfig();
                }
                mGlContext = mEGLWrapper.egl14 != null ? mEGLWrapper.egl14.createContext((EGLContext) null)
                        : mEGLWrapper.egl10.createContext((javax.microedition.khronos.egl.EGLContext) null);
                // Uses an offscreen pbuffer of the given size in place of a window, so nothing
                // reaches the screen.
                mGlSurface = mEGLWrapper.egl14 != null ? mEGLWrapper.egl14.createPbufferSurface(width, height)
                        : mEGLWrapper.egl10.createPbufferSurface(width, height);
                mEGLWrapper.makeCurrent(mGlSurface, mGlSurface);
                nativeOnCreated();
                if (mCallback != null) {
                    mCallback.onCreated();
                }
                nativeSizeChanged(width, height);
                if (mCallback != null) {
                    mCallback.onSizeChanged(width, height);
                }
                requestRenderOnCurrentThread();
            }
        }, true);
    }

    //renders through the GLSurfaceView's own render thread
    public GLEngine(GLSurfaceView glSurfaceView) {
        // Returns before init, so no native engine exists and mType stays 0.
        if (glSurfaceView == null)
            return;
        init();
        mDealView = glSurfaceView;
        mType = 1;
        // GLSurfaceView calls these methods on its own GL thread and swaps buffers itself after
        // onDrawFrame. That is why onDrawFrame only calls nativeDraw.
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                nativeOnCreated();
                if (mCallback != null) {
                    mCallback.onCreated();
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                nativeSizeChanged(width, height);
                if (mCallback != null) {
                    mCallback.onSizeChanged(width, height);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                nativeDraw();
            }
        });
    }

    //TextureView.
    public GLEngine(TextureView textureView, final Object currentContext) {
        // Returns before init, so no native engine exists and mType stays 0.
        if (textureView == null)
            return;
        init();
        mType = 2;
        mDealView = textureView;
        mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
                // A new native thread is made each time the surface becomes available. The
                // teardown below stops the previous one first.
                mThreadHandle = initThread();
                textureView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The removable flag is textureView.isAvailable() as read at post time.
                        // queueEvent forwards in mode 2 only while the listener is attached.
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // Setup failures are printed and swallowed, so the thread keeps
                                // running but has no surface to swap.
                                try {
                                    mEGLWrapper = new EglManager();
                                    if (mEGLWrapper.egl14 != null) {
                                        mEGLWrapper.egl14.chooseConfig();
                                    } else {
                                        mEGLWrapper.egl10.chooseConfig();
                                    }
                                    mGlContext = mEGLWrapper.egl14 != null
                                            ? mEGLWrapper.egl14.createContext((EGLContext) currentContext)
                                            : mEGLWrapper.egl10.createContext(
                                                    (javax.microedition.khronos.egl.EGLContext) currentContext);
                                    mGlSurface = mEGLWrapper.egl14 != null
                                            ? mEGLWrapper.egl14.createWindowSurface(surface)
                                            : mEGLWrapper.egl10.createWindowSurface(surface);
                                    mEGLWrapper.makeCurrent(mGlSurface, mGlSurface);
                                    nativeOnCreated();
                                    if (mCallback != null) {
                                        mCallback.onCreated();
                                    }
                                    // The size change is invoked directly from the render thread.
                                    // sameThread is then false and the runnable runs inline rather
                                    // than being queued again.
                                    if (textureView.isAvailable()) {
                                        onSurfaceTextureSizeChanged(textureView.getSurfaceTexture(),
                                                textureView.getWidth(),
                                                textureView.getHeight());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, textureView.isAvailable());
                    }
                });
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surface,
                                                    final int width,
                                                    final int height) {
                // True only on the main thread. Calls from TextureView are queued to the render
                // thread, while the call at setup runs at once.
                boolean sameThread = Thread.currentThread() == Looper.getMainLooper().getThread();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        nativeSizeChanged(width, height);
                        if (mCallback != null) {
                            mCallback.onSizeChanged(width, height);
                        }
                        requestRenderOnCurrentThread();
                    }
                };
                if (sameThread) {
                    queueEvent(runnable, true);
                } else {
                    runnable.run();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
                boolean sameThread = Thread.currentThread() == Looper.getMainLooper().getThread();
                // Detaching first makes queueEvent drop new tasks in mode 2 while teardown is
                // under way.
                textureView.setSurfaceTextureListener(null);
                // Snapshots the manager and clears the field, so a render still pending on the
                // thread skips its swap while teardown uses the snapshot.
                final EglManager eglWrapper = mEGLWrapper;
                mEGLWrapper = null;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        nativeOnDestroy();
                        if (mCallback != null) {
                            mCallback.onDestroyed();
                        }
                        if (eglWrapper.egl14 != null) {
                            eglWrapper.egl14.destroySurface((EGLSurface) mGlSurface);
                        } else {
                            eglWrapper.egl10.destroySurface((javax.microedition.khronos.egl.EGLSurface) mGlSurface);
                        }
                        if (eglWrapper.egl14 != null) {
                            eglWrapper.egl14.destroyContext();
                        } else {
                            eglWrapper.egl10.destroyContext();
                        }
                        surface.release();
                        // stopThread runs on a separate plain thread, because this task itself
                        // runs on the native thread being exited.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stopThread();
                                Activity activity = (Activity) textureView.getContext();
                                // Re-arming happens only while the hosting Activity is alive.
                                // Otherwise the engine stays detached with no thread.
                                if (!activity.isFinishing() && !activity.isDestroyed()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clears the old thread's throttle time and pending
                                            // wrappers, so they are not counted as backlog on the
                                            // new thread.
                                            mLastRenderTime = 0;
                                            mReadWriteLock.writeLock().lock();
                                            try {
                                                mPendingRunnables.clear();
                                            } finally {
                                                mReadWriteLock.writeLock().unlock();
                                            }
                                            textureView.setSurfaceTextureListener(mSurfaceTextureListener);
                                            // If the view already has a surface texture,
                                            // availability is replayed by hand so a new thread,
                                            // context and surface are built.
                                            if (textureView.isAvailable()) {
                                                mSurfaceTextureListener.onSurfaceTextureAvailable(
                                                        textureView.getSurfaceTexture(),
                                                        textureView.getWidth(),
                                                        textureView.getHeight());
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                };
                // From the main thread the teardown is handed to the render thread with
                // queueEventAtLast. From any other thread it runs inline.
                if (sameThread) {
                    queueEventAtLast(runnable, mThreadHandle);
                } else {
                    runnable.run();
                }
                // Returning false means TextureView does not release the SurfaceTexture itself;
                // the teardown task releases it after the EGL surface is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };
        // No render thread exists until TextureView reports an available surface to this listener.
        textureView.setSurfaceTextureListener(mSurfaceTextureListener);
    }

    /**
     * The callback is read by the tasks on the render thread or the GLSurfaceView GL thread, and
     * its methods are invoked there.
     */
    public void setCallback(RenderCallback callback) {
        this.mCallback = callback;
    }

    private void init() {
        mEngineHandle = nativeInitEngine();
    }

    /**
     * The zero check makes repeat calls do nothing after the first.
     */
    private void stopThread() {
        if (mThreadHandle != 0) {
            exitThread(mThreadHandle);
            mThreadHandle = 0;
        }
    }

    public void queueEvent(final Runnable runnable, boolean removeable) {
        // Mode 0 silently drops the task.
        if (mType == 0) {
        } else if (mType == 1) {
            // The removable flag is ignored here, so GLSurfaceView tasks never enter
            // mPendingRunnables.
            if (mDealView instanceof GLSurfaceView)
                ((GLSurfaceView) mDealView).queueEvent(runnable);
        } else if (mType == 2) {
            if (((TextureView) mDealView).getSurfaceTextureListener() != null) {
                // The wrapper removes itself from the pending list after running. remove(this)
                // matches the same object that was added.
                Runnable runableLast = new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        if (removeable) {
                            mReadWriteLock.writeLock().lock();
                            try {
                                mPendingRunnables.remove(this);
                            } finally {
                                mReadWriteLock.writeLock().unlock();
                            }
                        }
                    }
                };
                // Only removable tasks with a live thread are counted. Pause tasks pass false, so
                // they never count as backlog.
                if (mThreadHandle != 0 && removeable) {
                    mReadWriteLock.writeLock().lock();
                    try {
                        mPendingRunnables.add(runableLast);
                    } finally {
                        mReadWriteLock.writeLock().unlock();
                    }
                }
                queueEvent(runableLast, mThreadHandle);
            }
        } else {
            // Mode 4 wraps the task like mode 2 but has no listener to check.
            Runnable runableLast = new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    if (removeable) {
                        mReadWriteLock.writeLock().lock();
                        try {
                            mPendingRunnables.remove(this);
                        } finally {
                            mReadWriteLock.writeLock().unlock();
                        }
                    }
                }
            };
            if (mThreadHandle != 0 && removeable) {
                mReadWriteLock.writeLock().lock();
                try {
                    mPendingRunnables.add(runableLast);
                } finally {
                    mReadWriteLock.writeLock().unlock();
                }
            }
            queueEvent(runableLast, mThreadHandle);
        }
    }

    public void addModel(Model model) {
        // A null model or a handle of -1 is ignored.
        if (model == null || model.mModelHandle == -1) {
            return;
        }
        nativeAddModel(model.mModelHandle);
    }

    public void addModel(Model model, int layer) {
        if (model == null || model.mModelHandle == -1) {
            return;
        }
        nativeInsertModel(model.mModelHandle, layer);
    }

    public void setModels(List<Model> modelList) {
        // Every handle is passed in list order with the list size as the count, with no check for
        // -1 or null entries.
        long[] modelHandles = new long[modelList.size()];
        for (int i = 0; i < modelHandles.length; ++i) {
            modelHandles[i] = modelList.get(i).mModelHandle;
        }
        nativeSetModels(modelHandles, modelHandles.length);
    }

    /**
     * A null model or a handle of -1 is ignored.
     */
    public void deleteModelAndChain(Model model) {
        if (model == null || model.mModelHandle == -1) {
            return;
        }
        nativeDeleteModelAndChain(model.mModelHandle);
    }

    /**
     * Frees native resources only when the object is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeFinalize();
        super.finalize();
    }

    public void onResume() {
        // Native resume runs before the GLSurfaceView restarts its GL thread.
        nativeOnResume();
        if (mDealView instanceof GLSurfaceView) {
            ((GLSurfaceView) mDealView).onResume();
        }
    }

    public void onPause() {
        // nativeDestroyRenderer is queued to the GL thread first, and only then is the view
        // paused.
        if (mDealView instanceof GLSurfaceView) {
            ((GLSurfaceView) mDealView).queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDestroyRenderer();
                }
            });
            ((GLSurfaceView) mDealView).onPause();
        } else {
            // Passed as non-removable, so the pause task never counts toward render's backlog.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnPause();
                }
            }, false);
        }
    }

    public void requestRender() {
        requestRender(false);
    }

    //without a GLSurfaceView the frame is queued on the engine's render thread
    public void requestRender(boolean force) {
        if (mDealView instanceof GLSurfaceView) {
            ((GLSurfaceView) mDealView).requestRender();
        } else {
            final boolean forceRender = force;
            // The request time is taken now, so render can judge how old the frame is when the
            // thread reaches it.
            final long time = System.currentTimeMillis();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    render(time, forceRender);
                }
            }, true);
        }
    }

    public void requestRenderOnCurrentThread() {
        requestRenderOnCurrentThread(false);
    }

    public void requestRenderOnCurrentThread(boolean force) {
        long time = System.currentTimeMillis();
        render(time, force);
    }

    //draws and swaps; unless forced, stale requests are skipped while other tasks are pending
    private void render(long time, boolean force) {
        long now = System.currentTimeMillis();
        int task;
        // The count includes the wrapper of the render task now running, so task > 1 means at
        // least one other removable task is waiting.
        mReadWriteLock.readLock().lock();
        try {
            task = mPendingRunnables.size();
        } finally {
            mReadWriteLock.readLock().unlock();
        }
        if (!force && task > 1) {
            // Example: a request at 1000 ms reached at 1040 ms is 40 ms old, over 33.33, and is
            // dropped.
            if (now - time > 33.33f) {
                return;
            }
            // Example: request at 1000, last draw at 990, now 1020. The last draw is reset to 0,
            // and 1020 - 1000 = 20 < 33.33, so the frame returns without drawing.
            if (mLastRenderTime < time) {
                mLastRenderTime = 0;
            }
            if ((mLastRenderTime == 0 ? now : mLastRenderTime) - time < 33.33f) {
                return;
            }
        }
        if (!force) {
            // Forced renders leave the throttle time untouched.
            mLastRenderTime = System.currentTimeMillis();
        }
        nativeDraw();
        // Local copy, because onSurfaceTextureDestroyed can null the field from the main thread
        // during this render.
        EglManager eglWrapper = mEGLWrapper;
        if (eglWrapper != null && mGlSurface != null && mGlSurface != EGL14.EGL_NO_SURFACE) {
            // The EGL14 path swaps with the manager's display directly, while EGL10 goes through
            // the wrapper's swapBuffers.
            if (eglWrapper.egl14 != null) {
                EglManager.Egl14Core egl14 = eglWrapper.egl14;
                if (!EGL14.eglSwapBuffers(egl14.eglDisplay, (EGLSurface) mGlSurface)) {
                    new StringBuilder().append("eglSwapBuffers").append(": ")
                            .append(GLUtils.getEGLErrorString(EGL14.eglGetError()));
                    EGL14.eglGetError();
                }
            } else {
                eglWrapper.egl10.swapBuffers((javax.microedition.khronos.egl.EGLSurface) mGlSurface);
            }
        }
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        // Any value other than continuous maps to RENDERMODE_WHEN_DIRTY on the view.
        if (mDealView instanceof GLSurfaceView) {
            ((GLSurfaceView) mDealView).setRenderMode(renderMode ==
                    GLSurfaceView.RENDERMODE_CONTINUOUSLY ?
                    GLSurfaceView.RENDERMODE_CONTINUOUSLY :
                    GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else {
            // Choreographer.getInstance is per thread and needs a Looper. The remove call only
            // cancels a callback posted from the same thread.
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                Choreographer.getInstance().postFrameCallback(this);
            } else {
                Choreographer.getInstance().removeFrameCallback(this);
            }
        }
    }

    @Override
    public void doFrame(long lFrameTimeNanos) {
        // Stops the loop by not re-posting once the mode is back to RENDERMODE_WHEN_DIRTY.
        if (mRenderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            return;
        }
        // Each vsync queues one non-forced, removable render, then re-arms for the next frame.
        requestRender();
        Choreographer.getInstance().postFrameCallback(GLEngine.this);
    }

    /**
     * Null until the asynchronous constructors' setup task has created the context on the render
     * thread.
     */
    public Object getGlContext() {
        return mGlContext;
    }

    public void globalExit() {
        // Destroys the surface and context on the calling thread. mEGLWrapper must be non-null
        // here, or a NullPointerException is thrown.
        nativeGlobalExit();
        if (mEGLWrapper.egl14 != null) {
            mEGLWrapper.egl14.destroySurface((EGLSurface) mGlSurface);
        } else {
            mEGLWrapper.egl10.destroySurface((javax.microedition.khronos.egl.EGLSurface) mGlSurface);
        }
        if (mEGLWrapper.egl14 != null) {
            mEGLWrapper.egl14.destroyContext();
        } else {
            mEGLWrapper.egl10.destroyContext();
        }
        mEGLWrapper = null;
    }

    native void nativeAddModel(long modelHandle);

    native void nativeInsertModel(long modelHandle, int layer);

    native void nativeSetModels(long[] modelHandles, int modelCount);

    native void nativeDeleteModelAndChain(long modelHandle);

    native void nativeSizeChanged(int w, int h);

    native void nativeDraw();

    native void nativeFinalize();

    native void nativeGlobalExit();

    public native long nativeInitEngine();

    public native void nativeOnCreated();

    public native void nativeOnDestroy();

    public native void nativeResetRenderer();

    public native void nativeDestroyRenderer();

    public native void nativeOnPause();

    public native void nativeOnResume();

    /**
     * Its handle is stored in mThreadHandle, and 0 stands for no thread.
     */
    private native long initThread();

    /**
     * The public two-argument queueEvent above decides which tasks reach this overload, and with
     * which handle.
     */
    private native void queueEvent(Runnable runnable, long threadHandle);

    private native void queueEventAtLast(Runnable runnable, long threadHandle);

    public native void exitThread(long threadHandle);


    /**
     * onCreated and onSizeChanged follow their native counterparts. onDestroyed is called only
     * from the TextureView teardown, after nativeOnDestroy.
     */
    public interface RenderCallback {
        void onCreated();

        void onSizeChanged(int width, int height);

        void onDestroyed();
    }
}

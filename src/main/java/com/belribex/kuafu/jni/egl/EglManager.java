package com.belribex.kuafu.jni.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;

/**
 * EGL set-up for GLEngine: one display, config and GLES 2 context, through EGL14 where the
 * platform has it (API 17+), else through EGL10. Exactly one of egl14 and egl10 is set.
 */
public final class EglManager {
    public Egl14Core egl14;
    public Egl10Core egl10;

    public EglManager() {
        if (Build.VERSION.SDK_INT >= 17) {
            egl14 = new Egl14Core();
        } else {
            egl10 = new Egl10Core();
        }
    }

    /** Makes the context current with the given draw and read surfaces. */
    public void makeCurrent(Object draw, Object read) {
        if (egl14 != null) {
            EGL14.eglMakeCurrent(egl14.eglDisplay, (EGLSurface) draw, (EGLSurface) read, egl14.eglContext);
        } else {
            egl10.egl.eglMakeCurrent(egl10.eglDisplay, (javax.microedition.khronos.egl.EGLSurface) draw,
                    (javax.microedition.khronos.egl.EGLSurface) read, egl10.eglContext);
        }
    }

    public static final class Egl14Core {
        public EGLDisplay eglDisplay;
        EGLConfig eglConfig;
        EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

        Egl14Core() {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        }

        public void chooseConfig() {
            int[] attrs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(eglDisplay, attrs, 0, configs, 0, 1, count, 0);
            eglConfig = configs[0];
        }

        public EGLContext createContext(EGLContext shared) {
            int[] attrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, shared != null ? shared : EGL14.EGL_NO_CONTEXT, attrs, 0);
            return eglContext;
        }

        /** surface is a Surface, SurfaceTexture, SurfaceView or SurfaceHolder. */
        public EGLSurface createWindowSurface(Object surface) {
            return EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        }

        public EGLSurface createPbufferSurface(int width, int height) {
            int[] attrs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
            return EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attrs, 0);
        }

        public void destroySurface(EGLSurface surface) {
            EGL14.eglDestroySurface(eglDisplay, surface);
        }

        public void destroyContext() {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglContext = EGL14.EGL_NO_CONTEXT;
        }
    }

    public static final class Egl10Core {
        final EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        public javax.microedition.khronos.egl.EGLDisplay eglDisplay;
        javax.microedition.khronos.egl.EGLConfig eglConfig;
        javax.microedition.khronos.egl.EGLContext eglContext = EGL10.EGL_NO_CONTEXT;

        Egl10Core() {
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(eglDisplay, new int[2]);
        }

        public void chooseConfig() {
            int[] attrs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */, EGL10.EGL_NONE};
            javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
            egl.eglChooseConfig(eglDisplay, attrs, configs, 1, new int[1]);
            eglConfig = configs[0];
        }

        public javax.microedition.khronos.egl.EGLContext createContext(javax.microedition.khronos.egl.EGLContext shared) {
            int[] attrs = {0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2, EGL10.EGL_NONE};
            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, shared != null ? shared : EGL10.EGL_NO_CONTEXT, attrs);
            return eglContext;
        }

        public javax.microedition.khronos.egl.EGLSurface createWindowSurface(Object surface) {
            return egl.eglCreateWindowSurface(eglDisplay, eglConfig, surface, null);
        }

        public javax.microedition.khronos.egl.EGLSurface createPbufferSurface(int width, int height) {
            return egl.eglCreatePbufferSurface(eglDisplay, eglConfig, new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        }

        public void swapBuffers(javax.microedition.khronos.egl.EGLSurface surface) {
            egl.eglSwapBuffers(eglDisplay, surface);
        }

        public void destroySurface(javax.microedition.khronos.egl.EGLSurface surface) {
            egl.eglDestroySurface(eglDisplay, surface);
        }

        public void destroyContext() {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = EGL10.EGL_NO_CONTEXT;
        }
    }
}

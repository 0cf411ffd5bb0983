package com.belribex.gl;

/** The GL render loop's callback, as the camera filter chain implements it. */
public class GlRenderEngine {
    public interface RenderCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onDispose();
    }
}

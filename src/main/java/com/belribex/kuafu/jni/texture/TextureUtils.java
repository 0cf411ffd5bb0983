package com.belribex.kuafu.jni.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.belribex.kuafu.jni.TextureConfig;

/**
 * GL texture helpers for the editor and the kuafu Model; call them on the GL thread.
 */
public final class TextureUtils {
    private TextureUtils() {
    }

    /** Generates a texture, binds it and applies the sampling settings; returns its id. */
    public static int createTexture(TextureConfig config) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(config.getTexture_type(), ids[0]);
        config.commit();
        return ids[0];
    }

    /** Uploads the bitmap's pixels into the 2D texture. */
    public static void uploadBitmap(int textureId, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}

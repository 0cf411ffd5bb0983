/*
 * Holds the sampling settings for one GL texture, with chainable setters that return this. Setters
 * only change fields. commit applies the filters and wrap modes to whatever texture is currently
 * bound to texture_type in the current GL context, so the texture must be bound first. Defaults
 * are clamp-to-edge wrapping on GL_TEXTURE_2D.
 */
package com.belribex.kuafu.jni;

import android.opengl.GLES20;
import android.support.annotation.Keep;

@Keep
public class TextureConfig {

    /**
     * Given as a raw int constant, not as a GLES20 field.
     */
    @Keep
    private int min_filter = 9729;// 缩小滤波，线性取样法

    @Keep
    private int mag_filter = 9729;//最大放大滤波，线性取样法

    @Keep
    private int wrap_s = GLES20.GL_CLAMP_TO_EDGE;//宽平铺模式

    @Keep
    private int wrap_t = GLES20.GL_CLAMP_TO_EDGE;//高平铺模式

    @Keep
    private int texture_type = GLES20.GL_TEXTURE_2D;

    public TextureConfig() {
    }

    /**
     * All five values are stored without checks. An invalid value only surfaces as a GL error
     * during commit.
     */
    public TextureConfig(int min_filter, int mag_filter, int wrap_s, int wrap_t, int texture_type) {
        this.min_filter = min_filter;
        this.mag_filter = mag_filter;
        this.wrap_s = wrap_s;
        this.wrap_t = wrap_t;
        this.texture_type = texture_type;
    }

    public TextureConfig setMin_filter(int min_filter) {
        this.min_filter = min_filter;
        return this;
    }

    public TextureConfig setMag_filter(int mag_filter) {
        this.mag_filter = mag_filter;
        return this;
    }

    public TextureConfig setWrap_s(int wrap_s) {
        this.wrap_s = wrap_s;
        return this;
    }

    public TextureConfig setWrap_t(int wrap_t) {
        this.wrap_t = wrap_t;
        return this;
    }

    public TextureConfig setTexture_type(int texture_type) {
        this.texture_type = texture_type;
        return this;
    }

    /**
     * The int fields are widened to float for glTexParameterf. Whole numbers below 2^24 convert
     * exactly.
     */
    public void commit() {
        GLES20.glTexParameterf(texture_type, GLES20.GL_TEXTURE_MIN_FILTER, min_filter);
        GLES20.glTexParameterf(texture_type, GLES20.GL_TEXTURE_MAG_FILTER, mag_filter);
        GLES20.glTexParameterf(texture_type, GLES20.GL_TEXTURE_WRAP_S, wrap_s);
        GLES20.glTexParameterf(texture_type, GLES20.GL_TEXTURE_WRAP_T, wrap_t);
    }

    /**
     * The only field readable from outside.
     */
    public int getTexture_type(){
        return texture_type;
    }

}

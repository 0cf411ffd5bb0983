/*
 * Wraps one native render-graph source node, whose handle lives in mModelHandle, and keeps Java
 * copies of its texture id, size, config, matrix and blend settings for the getters. Each
 * constructor fills the texture fields and then creates the native node. It adopts a caller's
 * texture, builds and fills one from a bitmap, or clones another model's node and reads back its
 * framebuffer texture. Setters store the value and forward it to native code. Targets are attached
 * and detached by passing their handles, and finalize releases the native node.
 */
package com.belribex.kuafu.jni;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.belribex.kuafu.jni.texture.TextureUtils;

@Keep
public class Model {



    static {
        // Both libraries load during class initialization, before any native method can run. If
        // either fails to load, class initialization throws and no Model can be built.
        System.loadLibrary("WG");
        System.loadLibrary("wg-lib");
    }

    /**
     * Stays -1 until a constructor stores the result of nativeInit or nativeInitFromOtherModel.
     * Package-private so Target.setDrivingModel can hand it to native code.
     */
    @Keep
    long mModelHandle = -1;

    native long nativeInit();

    native long nativeInitFromOtherModel(long modelHandle);


    native void nativeMatrix(float[] mMatrix);

    public native int nativeIsDisable();

    native void nativeSetDisable(int bool);

    native void addTarget(long modelHandle);

    /**
     * After setMatrix or setMVPMatrix this holds the caller's own array, not a copy. Later edits
     * by the caller therefore show up through getMatrix.
     */
    private float[] matrix = new float[16];

    /**
     * Starts true and is set to true again by both matrix setters.
     */
    boolean mMatrixChanged = true;

    /**
     * The constructors and setTexture only upload bitmap pixels when this is greater than 0, so -1
     * or 0 means "no uploadable texture".
     */
    @Keep
    private int mTextureId = -1;

    @Keep
    private int mTextureWidth;
    @Keep
    private int mTextureHeight;

    @Keep
    private TextureConfig mTextureConfig;

    /**
     * These three defaults exist only on the Java side. The native node receives a value only when
     * the matching setter is called.
     */
    private int mShaderBlendMode = 1;
    private float mTransparentValue = 1f;
    private float mBlendValue = 1f;

    native void draw();

    native void nativeModelDisconnect();

    native void nativeFinalize();

    native void nativeModelDisconnectWrapTargetFor(long target);


    native void nativeSetShaderBlend(int value);

    native void nativeSetTransparentValue(float value);

    native void nativeSetMatrixForBlend(float[] values);

    native void nativeSetBlendValue(float value);

    public native void nativeSetPrevMultiply(boolean val);

    native void nativeDeleteTarget(long target);

    native void nativeDeleteChain();


    native int nativeGetFramebufferTextureId();

    native void nativeReplaceFramebufferTexture(long target);

    native void nativeSetMVPMatrix(float[] mat);

    public native void nativeEnableGLBlend(boolean enable);

    public native void nativeSetBlend(int srcFactor, int dstFactor);

    public native void nativeSetBlendWithAlpha(int srcFactorRgb, int dstFactorRgb, int srcFactorA, int dstFactorA);


    /**
     * Adopts an existing texture without creating or uploading anything. The fields are set before
     * nativeInit.
     */
    public Model(int textureId, int textureWidth, int textureHeight, TextureConfig config) {
        this.mTextureId = textureId;
        this.mTextureWidth = textureWidth;
        this.mTextureHeight = textureHeight;
        this.mTextureConfig = config;
        mModelHandle = nativeInit();
    }
    /**
     * With a null bitmap the texture is still created but left empty, and width and height stay 0.
     * With a bitmap but an id of 0 or less, the size is still recorded but nothing is uploaded.
     */
    public Model(Bitmap textureBitmap, TextureConfig layer) {

        this.mTextureConfig = layer;
        mTextureId = TextureUtils.createTexture(layer);
        if (textureBitmap != null && mTextureId > 0) {
            TextureUtils.uploadBitmap(mTextureId, textureBitmap);
        }
        if (textureBitmap != null) {
            this.mTextureWidth = textureBitmap.getWidth();
            this.mTextureHeight = textureBitmap.getHeight();
        }
        mModelHandle = nativeInit();
    }

    /**
     * The texture id comes from nativeGetFramebufferTextureId rather than other.getTextureId(). It
     * is queried only after the new handle has been stored.
     */
    public Model(Model other) {

        this.mTextureConfig = other.getTextureConfig();
        mTextureWidth = other.getTextureWidth();
        mTextureHeight = other.getTextureHeight();

        mModelHandle = nativeInitFromOtherModel(other.mModelHandle);

        mTextureId = nativeGetFramebufferTextureId();

    }


    @Override
    protected void finalize() throws Throwable {
        // The native node is released first, then the superclass finalizer runs.
        this.nativeFinalize();
        super.finalize();

    }


    /**
     * 添加渲染节点
     */
    public Target addTarget(Target target) {
        // A null target is skipped but still returned, so a chained call gets null back.
        if (target != null) {
            addTarget(target.getTargetHandle());
        }
        return target;
    }


    /**
     * A null bitmap leaves everything unchanged. With a non-null bitmap, width and height are
     * updated even when there is no texture to upload into.
     */
    public void setTexture(Bitmap textureBitmap) {
        if (textureBitmap != null) {
            this.mTextureWidth = textureBitmap.getWidth();
            this.mTextureHeight = textureBitmap.getHeight();
            if (this.mTextureId > 0) {
                TextureUtils.uploadBitmap(mTextureId, textureBitmap);
            }
        }

    }

    /**
     * setMatrix and setMVPMatrix both replace the same field, so getMatrix returns whichever was
     * called last. They differ only in the native method they call.
     */
    public Model setMatrix(float[] matrix) {
        this.matrix = matrix;
        mMatrixChanged = true;
        nativeMatrix(matrix);
        return this;
    }

    public Model setMVPMatrix(float[] matrix) {
        this.matrix = matrix;
        mMatrixChanged = true;
        nativeSetMVPMatrix(matrix);
        return this;
    }

    /**
     * Leaves the matrix field and mMatrixChanged untouched.
     */
    public Model setMatrixForBlend(float[] matrix) {
        nativeSetMatrixForBlend(matrix);
        return this;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public int getTextureId() {
        return this.mTextureId;
    }

    public TextureConfig getTextureConfig() {
        return this.mTextureConfig;
    }

    /**
     * 获取贴纸素材的宽欢高
     */
    public int getTextureWidth() {
        return this.mTextureWidth;
    }

    public int getTextureHeight() {
        return this.mTextureHeight;
    }


    /**
     * 从树形结构中删除这个节点，并删除所有的子节点
     */
    public void disconnect() {
        nativeModelDisconnect();
    }

    /**
     * 从目标节点的子树中删除当前节点，
     *
     * @param target 从哪个目标节点删除当前节点
     */
    public void disconnectWrapTargetFor(Target target) {
        if (target != null) {
            nativeModelDisconnectWrapTargetFor(target.getTargetHandle());
        }
    }

    /**
     * The texture id is re-read after the native swap so that getTextureId follows the new
     * framebuffer texture. A null target throws NullPointerException.
     */
    public void replaceFramebufferTexture(Target target) {
        nativeReplaceFramebufferTexture(target.getTargetHandle());
        mTextureId = nativeGetFramebufferTextureId();
    }


    /**
     * 从整个渲染树链中删除，此节点及其所有父节点和后续节点
     */
    public void deleteChain() {
        nativeDeleteChain();
    }

    /**
     * Unlike disconnectWrapTargetFor, this does no null check, so a null target throws
     * NullPointerException.
     */
    public void deleteTarget(Target target) {
        nativeDeleteTarget(target.getTargetHandle());
    }

    /**
     * The int is forwarded as is and no Java copy is kept. nativeIsDisable reads the state back
     * from native code.
     */
    public void disable(int bool) {
        nativeSetDisable(bool);
    }



    public int getShaderBlendMode() {
        return mShaderBlendMode;
    }

    /**
     * This and the other blend setters store the value first, so the getter reflects it even
     * before the native side uses it.
     */
    public void setShaderBlendMode(int blendMode) {
        mShaderBlendMode = blendMode;
        nativeSetShaderBlend(mShaderBlendMode);
    }

    public void setTransparentValue(float value) {
        mTransparentValue = value;
        nativeSetTransparentValue(value);
    }

    public float getTransparentValue() {
        return mTransparentValue;
    }

    public void setBlendValue(float value) {
        mBlendValue = value;
        nativeSetBlendValue(value);
    }

    public float getBlendValue() {
        return mBlendValue;
    }
}

/*
 * Wraps one native filter node identified by a handle that is fixed at construction. Each
 * constructor picks a native init: plain named node, custom shaders, soft focus or Gaussian blur.
 * It then sends width and height as int shader parameters. The setParam overloads drop empty names
 * and null or empty values before forwarding to native updateParam. Nodes are linked by passing
 * handles to addTarget, both here and from Model.addTarget, and finalize releases the native node.
 */
package com.belribex.kuafu.jni;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class Target {



    static {
        System.loadLibrary("WG");
        System.loadLibrary("wg-lib");
    }
    /**
     * mWidth and mHeight are a Java cache. They change only in the constructors and in the int
     * setParam overload for "width" or "height".
     */
    private final String mTargetName;
    private int mWidth;
    private int mHeight;
    public int getWidth() {
        return mWidth;
    }
    public int getHeight() {
        return mHeight;
    }

    native long init(String targetName);

    native long initWithShader(String targetName, String vertexShader, String fragShader);

    native long initGaussianBlur(float outputWidth,float outputHeight, boolean destFbo, boolean useAlpha);

    native long initSoftFocusTarget(float outputWidth, float outputHeight, boolean destFbo, boolean useAlpha);

    native long initGaussianBlur(float outputWidth,float outputHeight, boolean destFbo);

    native void addTarget(long targetHandle);


    native void updateParam(String paramName, int paramValue);

    native void updateParam(String paramName, float paramValue);

    native void updateParam(String paramName, float[] paramValue);

    /**
     * Assigned exactly once in every constructor. It is exposed package-privately through
     * getTargetHandle for Model.
     */
    @Keep
    private final long mTargetHandle;

    public Target(String targetName, int width, int height) {
        mTargetName = targetName;
        mTargetHandle = init(targetName);
        this.mWidth = width;
        this.mHeight = height;
        // Sent right after the native init, so the shader has a size before any setParam call.
        updateParam("width", width);
        updateParam("height",height);
    }

    public Target(String targetName,String vertexShader,String fragmentShader,int width, int height) {
        mTargetName = targetName;
        mTargetHandle = initWithShader(targetName,vertexShader,fragmentShader);
        this.mWidth = width;
        this.mHeight = height;
        updateParam("width", width);
        updateParam("height",height);
    }
    /**
     * A name equal to "soft_focus_target" selects the soft-focus init. Any other name, including
     * null, selects the Gaussian blur init with the alpha flag. width and height feed the shader
     * parameters, while outputWidth and outputHeight go only to the native init.
     */
    public Target(String targetName,int width, int height,float outputWidth,float outputHeight, boolean destFbo, boolean useAlpha) {
        mTargetName = targetName;
        if("soft_focus_target".equals(targetName)){
            mTargetHandle = initSoftFocusTarget(outputWidth,outputHeight,destFbo,useAlpha);
        }else {
            mTargetHandle = initGaussianBlur(outputWidth,outputHeight,destFbo,useAlpha);
        }
        this.mWidth = width;
        this.mHeight = height;
        updateParam("width", width);
        updateParam("height",height);
    }

    /**
     * Always creates a Gaussian blur node and takes no alpha flag.
     */
    public Target(String targetName,int width, int height,float outputWidth,float outputHeight, boolean destFbo) {
        mTargetName = targetName;
        mTargetHandle = initGaussianBlur(outputWidth,outputHeight,destFbo);
        this.mWidth = width;
        this.mHeight = height;
        updateParam("width", width);
        updateParam("height",height);
    }

    public String getTargetName() {
        return mTargetName;
    }

    /**
     * 将对应的数值更新给该节点的shader
     */
    public Target setParam(String paramName, int paramValue) {
        // A null or empty name makes this a no-op. For example, setParam("width", 720) sets
        // getWidth() to 720 and also sends 720 to the shader.
        if (!TextUtils.isEmpty(paramName)) {
            if ("width".equals(paramName)) {
                this.mWidth = paramValue;
            }
            if ("height".equals(paramName)) {
                this.mHeight = paramValue;
            }
            updateParam(paramName, paramValue);
        }
        return this;
    }

    /**
     * 将对应的数值更新给该节点的shader
     */
    public Target setParam(String paramName, float paramValue) {
        // Unlike the int overload, this never touches the cache, so setParam("width", 720f) leaves
        // getWidth() unchanged.
        if (!TextUtils.isEmpty(paramName)) {
            updateParam(paramName, paramValue);
        }
        return this;
    }

    /**
     * 将对应的数值更新给该节点的shader
     */
    public Target setParam(String paramName, ParamValue paramValue) {
        // The wrapped int is sent through the int updateParam without updating the width or height
        // cache.
        if (!TextUtils.isEmpty(paramName) && paramValue != null) {
            updateParam(paramName, paramValue.value);
        }
        return this;
    }

    /**
     * 将对应的数值更新给该节点的shader
     */
    public Target setParam(String paramName, float[] paramValue) {
        // A null or zero-length array is ignored.
        if (!TextUtils.isEmpty(paramName) && paramValue != null && paramValue.length != 0) {
            updateParam(paramName, paramValue);
        }
        return this;
    }

    long getTargetHandle() {
        return mTargetHandle;
    }


    /**
     * 添加渲染效果
     */
    public void addTarget(Target next) {
        if (next != null) {
            addTarget(next.mTargetHandle);
        }
    }

    /**
     * 从树形结构中删除这个节点，并删除所有的子节点
     */
    public void disconnect() {
        nativeDisconnect();
    }

    /**
     * 从目标节点的子树中删除当前节点，
     *
     * @param next 从哪个目标节点删除当前节点
     */
    public void disconnectTarget(Target next) {
        if (next != null) {
            nativeDisconnectTarget(next.mTargetHandle);
        }
    }
    public native void nativeSetClearColor(float red,float green,float blue,float alpha);
    public native int nativeGetPreviousTargetCount();
    public native int nativeGetNextTargetCount();

    public native void nativeReadPixels(byte[] data);

    public native void nativeReadPixels(byte[] data, int offset, int length);

    public void enableScissor(int x, int y, int width, int height){
        nativeEnableScissor(x,y,width,height);
    }

    public void disableScissor(){
        nativeDisableScissor();
    }
    /**
     * A null model is passed to native code as 0 instead of a handle.
     */
    public void setDrivingModel(Model model){
        if(model == null){
            nativeSetDrivingModel(0);
        }else {
            nativeSetDrivingModel(model.mModelHandle);
        }
    }


    private native void nativeSetDrivingModel(long value);

    native void nativeFinalize();
    @Override
    protected void finalize() throws Throwable {
        // The native node is released before the superclass finalizer runs.
        this.nativeFinalize();
        super.finalize();
    }

    native void nativeDisconnect();

    native void nativeDisconnectTarget(long next);

    native void nativeEnableScissor(int x,int y,int width, int height);
    native void nativeDisableScissor();

    /**
     * Only the native framebuffer is resized. getWidth and getHeight keep their previous values.
     */
    public void changedFramebufferSize(int width, int height) {

        nativeChangedFramebufferSize(width,height);

    }

    native void nativeChangedFramebufferSize(int width, int height);
}

/*
 * One shader pass that samples a single input texture and passes an intensity value to the
 * program. The constructor compiles the program and caches attribute and uniform locations, so it
 * must run on a thread with a current GL context. draw binds the quad and the texture and renders
 * into the given framebuffer if there is one. It then unbinds what it bound and returns the id of
 * the texture that holds the result, so passes can be chained.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

/**
 * 加强过滤器
 */
public final class IntensityFilter {
    private boolean released;

    private final int textureTarget = 3553;
    private final int programId;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputTextureUniform;
    private final int intensityUniform;
    /**
     * Starts at 0 and is package-private. Callers in this package set it before draw.
     */
    float intensity = 0.0f;

    public IntensityFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.programId = GlHelper.createProgram(vertexShaderSource, fragmentShaderSource);
        this.positionAttrib = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        this.intensityUniform = GLES20.glGetUniformLocation(this.programId, "intensity");
    }

    /**
     * 画
     *
     * @param inputTextureId 输入纹理id
     * @param vertexPosition 顶点位置
     * @param texCoordinate  纹理坐标
     * @param width          宽度
     * @param height         高度
     * @param frameTextureId 帧纹理id
     * @param frameBufferId  帧缓存id
     * @return 返回图像id
     */
    public final int draw(int inputTextureId, FloatBuffer vertexPosition, FloatBuffer texCoordinate, int width, int height, int frameTextureId, int frameBufferId) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexPosition == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordinate == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Offscreen rendering happens only when both ids are other than -1. Otherwise the quad
        // goes to whatever framebuffer is bound, and the input id is returned.
        boolean useFrameBuffer = frameTextureId != -1 && frameBufferId != -1;

        GLES20.glUseProgram(this.programId);
        // Rewinding makes each attribute start at the first vertex; each vertex has two
        // GL_FLOAT components.
        vertexPosition.position(0);
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexPosition);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        texCoordinate.position(0);
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordinate);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, inputTextureId);
        // The sampler uniform takes the unit number 0, not the texture id.
        GLES20.glUniform1i(this.inputTextureUniform, 0);
        GLES20.glUniform1f(this.intensityUniform, this.intensity);
        if (useFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        }
        // A zero or negative size leaves the current viewport in place.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clears color and depth, then draws the quad as a triangle strip.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlHelper.readPixels(width, height, null);
        // Attribute arrays, the texture and the framebuffer are reset, so the next pass starts
        // from default bindings.
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, 0);
        if (useFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        // Callers chain this value: the frame texture after an offscreen draw, otherwise the
        // unchanged input.
        return !useFrameBuffer ? inputTextureId : frameTextureId;
    }
}

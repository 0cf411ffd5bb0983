/*
 * One shader pass over a single input texture that sets threshold, texelWidth and texelHeight
 * uniforms before drawing. Like the other filters, it renders the quad into the given framebuffer
 * when both ids are given and returns the texture holding the result. Unlike them, it takes no
 * size: the viewport and the readPixels call are fixed at 512x512, and it does not clear before
 * drawing. The constructor compiles the program, so it needs a current GL context.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

/**
 * 阀值边缘过滤器
 */
public final class ThresholdEdgeFilter {
    private final int textureTarget = 3553;
    private final int programId;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputImageTextureUniform;
    private final int thresholdUniform;
    private final int texelWidthUniform;
    private final int texelHeightUniform;

    private boolean released;
    /**
     * Public and mutable, and read at every draw; the default is 0.06.
     */
    public float threshold = 0.06f;
    /**
     * texelWidth and texelHeight stay 0 until a caller sets them.
     */
    public float texelWidth;
    public float texelHeight;

    public ThresholdEdgeFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.programId = GlHelper.createProgram(vertexShaderSource, fragmentShaderSource);
        // The attribute names differ from the other filters ("position" and
        // "inputTextureCoordinate"), so the vertex shader must declare these names.
        this.positionAttrib = GLES20.glGetAttribLocation(this.programId, "position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.programId, "inputTextureCoordinate");
        this.inputImageTextureUniform = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        this.thresholdUniform = GLES20.glGetUniformLocation(this.programId, "threshold");
        this.texelWidthUniform = GLES20.glGetUniformLocation(this.programId, "texelWidth");
        this.texelHeightUniform = GLES20.glGetUniformLocation(this.programId, "texelHeight");
    }

    public final int draw(int inputTextureId, FloatBuffer vertexPosition, FloatBuffer texCoordinate, int frameTextureId, int frameBufferId) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexPosition == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordinate == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Both ids must be other than -1 to render offscreen; otherwise the input id comes back
        // unchanged.
        boolean useFrameBuffer = frameTextureId != -1 && frameBufferId != -1;
        new StringBuilder("draw(").append(inputTextureId).append(")");

        GLES20.glUseProgram(this.programId);
        new StringBuilder("glUseProgram(").append(this.programId).append(")");
        vertexPosition.position(0);
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexPosition);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        texCoordinate.position(0);
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordinate);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        // A single input texture on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, inputTextureId);
        GLES20.glUniform1i(this.inputImageTextureUniform, 0);
        GLES20.glUniform1f(this.thresholdUniform, this.threshold);
        GLES20.glUniform1f(this.texelWidthUniform, this.texelWidth);
        GLES20.glUniform1f(this.texelHeightUniform, this.texelHeight);
        if (useFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        }
        // The viewport is 512x512 whatever size the input texture has, and the readPixels below
        // uses the same size.
        GLES20.glViewport(0, 0, 512, 512);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlHelper.readPixels(512, 512, null);
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, 0);
        if (useFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        // The frame texture is returned after an offscreen draw; otherwise the input id is
        // returned.
        return !useFrameBuffer ? inputTextureId : frameTextureId;
    }
}

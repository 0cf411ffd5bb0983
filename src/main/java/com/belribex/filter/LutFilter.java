/*
 * One shader pass that combines an input texture with a lookup texture (lutTextureId), with the
 * program's lutIntensity uniform set from intensity. LutRenderer creates it in onSurfaceCreated,
 * assigns lutTextureId, and sets enabled and intensity from process on the render thread.
 * onDrawFrame calls draw with one of its ping-pong framebuffers. draw returns the texture holding
 * the result, which becomes the input of the next pass.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

/**
 * Lut滤镜
 */
public final class LutFilter {
    private boolean released;
    private final int textureTarget = 3553;
    private final int programId;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int baseTextureUniform;
    private final int lutTextureUniform;
    private final int intensityUniform;
    /**
     * LutRenderer.onDrawFrame skips this pass unless enabled is true and intensity is not exactly
     * 0.
     */
    public boolean enabled;
    public float intensity = 0.0f;
    /**
     * Set once in onSurfaceCreated. LUT images are uploaded into this texture by id, so the field
     * does not change per image.
     */
    public int lutTextureId;

    public LutFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.programId = GlHelper.createProgram(vertexShaderSource, fragmentShaderSource);
        this.positionAttrib = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        this.baseTextureUniform = GLES20.glGetUniformLocation(this.programId, "baseTexture");
        this.lutTextureUniform = GLES20.glGetUniformLocation(this.programId, "lutTexture");
        this.intensityUniform = GLES20.glGetUniformLocation(this.programId, "lutIntensity");
    }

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
        // Both ids must be other than -1 for the pass to render into its own framebuffer.
        boolean useFrameBuffer = frameTextureId != -1 && frameBufferId != -1;

        GLES20.glUseProgram(this.programId);
        // Rewinding makes the attribute start at the first vertex even if the buffer was read
        // before. Each vertex is two floats.
        vertexPosition.position(0);
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexPosition);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        texCoordinate.position(0);
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordinate);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        // The base image goes on texture unit 0 and the LUT on unit 1. The sampler
        // uniforms take the unit numbers 0 and 1, not texture ids.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.textureTarget, inputTextureId);
        GLES20.glUniform1i(this.baseTextureUniform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(this.textureTarget, this.lutTextureId);
        GLES20.glUniform1i(this.lutTextureUniform, 1);
        GLES20.glUniform1f(this.intensityUniform, this.intensity);
        if (useFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        }
        // A zero or negative size keeps the viewport already set, which is the surface size from
        // onSurfaceChanged.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clears color and depth, then draws the four vertices as a triangle strip.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlHelper.readPixels(width, height, null);
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
        // Only unit 0 is unbound, and it is left as the active unit for the next pass; the LUT
        // stays bound on unit 1.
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

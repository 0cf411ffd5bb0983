/*
 * Draws a four-vertex triangle strip that samples two 2D textures: the per-call input on unit 0
 * and the stored blendTexture on unit 1, with the stored intensity passed as a float uniform. The
 * constructor links the caller's shader pair once and caches the locations of a_Position,
 * a_TextureCoordinates, inputTexture, blendTexture and intensity, so both shaders must declare
 * exactly those names. Package code sets blendTexture and intensity before calling draw, and each
 * pass feeds the next through draw's return value.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class BlendFilter {

    private final int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputTextureUniform;
    private final int blendTextureUniform;
    private final int intensityUniform;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private boolean released;
    /**
     * Uploaded on every draw, so a value assigned between calls takes effect on the next one;
     * starts at 0.
     */
    float intensity = 0f;
    /**
     * Texture name bound to unit 1 on each draw; while it is still 0, GL's default texture object
     * is bound there.
     */
    int blendTexture;

    public BlendFilter(String vertexShader, String fragmentShader) {
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputTexture");
        blendTextureUniform = GLES20.glGetUniformLocation(program, "blendTexture");
        intensityUniform = GLES20.glGetUniformLocation(program, "intensity");
    }

    public final int draw(int inputTexture,
                          FloatBuffer positionVertexBuffer,
                          FloatBuffer textureVertexBuffer,
                          int width,
                          int height,
                          int targetTexture,
                          int targetFrameBuffer) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionVertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureVertexBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // The quad goes to targetFrameBuffer only when neither id is -1; otherwise it lands in
        // whatever framebuffer is already bound.
        boolean isRenderToTexture = targetTexture != -1 && targetFrameBuffer != -1;
        GLES20.glUseProgram(program);
        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // first; each buffer needs at least eight floats (four vertices of two tightly packed
        // components).
        positionVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, inputTexture);
        GLES20.glUniform1i(inputTextureUniform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, blendTexture);
        GLES20.glUniform1i(blendTextureUniform, 1);
        GLES20.glUniform1f(intensityUniform, intensity);
        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
        }
        // A zero or negative size leaves the previous viewport in place.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlHelper.readPixels(width, height, null);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Only unit 0 is unbound, and it is left active; unit 1 keeps blendTexture bound.
        GLES20.glBindTexture(textureTarget, 0);
        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        // The returned id is what the next pass should read: the target texture when one was drawn
        // into, otherwise the unchanged input.
        return isRenderToTexture ? targetTexture : inputTexture;
    }
}

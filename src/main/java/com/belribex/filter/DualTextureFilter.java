/*
 * Renders a quad that samples two 2D textures: the per-call texture on unit 0 and the stored
 * secondTexture on unit 1, with the stored intensity passed as a float uniform. The constructor
 * links the given shader pair and caches the locations of a_Position, a_TextureCoordinates,
 * inputImageTexture, inputTexture1 and intensity; draw reuses them on every call. Package code
 * assigns secondTexture and intensity before drawing, and the returned texture id lets passes be
 * chained.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class DualTextureFilter {

    private final int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputTextureUniform;
    private final int inputTexture1Uniform;
    private final int intensityUniform;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private boolean released;
    /**
     * Sent as a uniform on each draw; a change applies to the next call only.
     */
    float intensity = 0f;
    /**
     * Bound to unit 1 on each draw; 0 until package code assigns a texture name.
     */
    int secondTexture;

    public DualTextureFilter(String vertexSource, String fragmentSource) {
        program = GlHelper.createProgram(vertexSource, fragmentSource);
        positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture1Uniform = GLES20.glGetUniformLocation(program, "inputTexture1");
        intensityUniform = GLES20.glGetUniformLocation(program, "intensity");
    }

    public final int draw(int texture,
                          FloatBuffer positionVertexBuffer,
                          FloatBuffer textureVertexBuffer,
                          int outputWidth,
                          int outputHeight,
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
        // Both target ids must differ from -1 for the supplied framebuffer to be bound and
        // targetTexture to be returned.
        boolean isRenderToTexture = targetTexture != -1 && targetFrameBuffer != -1;

        GLES20.glUseProgram(program);

        // Rewound because the pointer call reads from the buffer's current position; four vertices
        // of two floats each are consumed.
        positionVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);

        textureVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(inputTextureUniform, 0);

        // The second sampler is tied to unit 1 so the two textures do not overwrite each other's
        // binding on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, secondTexture);
        GLES20.glUniform1i(inputTexture1Uniform, 1);

        GLES20.glUniform1f(intensityUniform, intensity);

        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
        }
        // A non-positive width or height keeps whatever viewport was set earlier.
        if (outputWidth > 0 && outputHeight > 0) {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }

        // Cleared to transparent black so anything the quad leaves uncovered is empty rather than
        // stale.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlHelper.readPixels(outputWidth, outputHeight, null);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);

        // Only unit 0 is reset; secondTexture stays bound on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // Returns the texture holding the result: targetTexture when rendering went to it,
        // otherwise the input texture unchanged.
        return isRenderToTexture ? targetTexture : texture;
    }
}

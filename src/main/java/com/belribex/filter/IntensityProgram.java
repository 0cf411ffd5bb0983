/*
 * Draws an input texture onto a quad through a shader fed with intensity and resolution uniforms.
 * The constructor links the shaders and caches one attribute or uniform location per name. draw
 * binds the caller's vertex data and the current field values, renders, and unbinds. Set intensity
 * and resolution before calling draw; a current GL context is required.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class IntensityProgram {

    private final int program;

    private final int positionLocation;
    private final int textureCoordinateLocation;
    private final int inputTextureLocation;
    private final int textureTarget;
    private final int intensityLocation;
    private final int resolutionLocation;

    private boolean released;

    /**
     * intensity takes this value once, at construction, so later changes to defaultIntensity have
     * no effect on it.
     */
    public float defaultIntensity = 0.0f;
    public float intensity = defaultIntensity;
    /**
     * Two floats sent as a vec2, left as 0,0 unless the caller fills them.
     */
    public float[] resolution = new float[2];

    public IntensityProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
    }

    public int draw(
            final int textureId,
            final FloatBuffer positionVertexBuffer, final FloatBuffer textureVertexBuffer,
            final int targetFramebufferWidth, final int targetFramebufferHeight,
            final int processTextureId, final int framebufferId) {


        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionVertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureVertexBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        // Needs both ids to be other than -1. A -1 in either one draws into the bound framebuffer
        // and returns textureId.
        final boolean needRenderToTexture = processTextureId != -1 && framebufferId != -1;

        new StringBuilder("draw(").append(textureId).append(")");
        GLES20.glUseProgram(program);
        new StringBuilder("glUseProgram(").append(program).append(")");

        // glVertexAttribPointer reads from the current buffer position, so each buffer is rewound
        // first.
        positionVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(
                positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(
                textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureVertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);

        GLES20.glUniform1i(inputTextureLocation, 0);

        // Uniforms are sent after glUseProgram because glUniform calls target the program
        // currently in use.
        GLES20.glUniform1f(intensityLocation, intensity);

        GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }

        // The viewport changes only when both sizes are positive; for a size of 0 by 600, the
        // previous viewport is kept.
        if (targetFramebufferWidth > 0 && targetFramebufferHeight > 0) {
            GLES20.glViewport(0, 0, targetFramebufferWidth, targetFramebufferHeight);
        }

        // A four-vertex triangle strip, so each buffer needs eight floats. No clear is issued
        // first.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlHelper.readPixels(targetFramebufferWidth, targetFramebufferHeight, null);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        // Binds the default framebuffer again only if an FBO was bound above.
        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glUseProgram(0);

        return needRenderToTexture ? processTextureId : textureId;
    }


}

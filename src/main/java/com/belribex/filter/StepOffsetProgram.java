/*
 * Renders an input texture through a shader that receives a per-pixel step offset, which
 * setTexelSize computes from a width and height. Call setTexelSize before draw; until then both
 * steps are 0. The constructor links the shaders and caches the locations. draw clears and renders
 * into a fixed 512 by 512 viewport, optionally inside an FBO, then unbinds. A current GL context
 * is required.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class StepOffsetProgram {

    private final int program;

    private final int positionLocation;
    private final int textureCoordinateLocation;
    private final int inputTextureLocation;
    private final int textureTarget;
    private final int stepOffsetLocation;

    /**
     * Step size in texture coordinates along x and y, the reciprocal of the size passed to
     * setTexelSize.
     */
    private float stepX;
    private float stepY;

    private boolean released;

    public StepOffsetProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        // The sampler here is named inputTexture, not inputImageTexture. The shader must declare
        // that name, or the location is -1 and the upload is ignored.
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputTexture");
        stepOffsetLocation = GLES20.glGetUniformLocation(program, "stepOffset");
    }

    /**
     * A zero size gives a step of 0 instead of infinity; for example, 512 by 0 sets stepX to
     * 0.001953125 and stepY to 0. Negative sizes give negative steps.
     */
    public final void setTexelSize(final int width, final int height) {
        if (width == 0)
            stepX = 0;
        else
            stepX = 1 / (float) width;
        if (height == 0)
            stepY = 0;
        else
            stepY = 1 / (float) height;
    }

    public int draw(
            final int textureId,
            final FloatBuffer positionVertexBuffer, final FloatBuffer textureVertexBuffer,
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

        // FBO output needs both ids to be other than -1. Otherwise it draws into the bound
        // framebuffer and returns textureId.
        final boolean needRenderToTexture = processTextureId != -1 && framebufferId != -1;

        new StringBuilder("draw(").append(textureId).append(")");
        GLES20.glUseProgram(program);
        new StringBuilder("glUseProgram(").append(program).append(")");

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
        GLES20.glUniform2f(stepOffsetLocation, stepX, stepY);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }

        // The viewport and the readPixels size are fixed at 512 by 512, whatever the input texture
        // or the setTexelSize values.
        GLES20.glViewport(0, 0, 512, 512);
        // glClear ignores the viewport, so the entire bound framebuffer is cleared to transparent
        // black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlHelper.readPixels(512, 512, null);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glUseProgram(0);

        return needRenderToTexture ? processTextureId : textureId;
    }

}

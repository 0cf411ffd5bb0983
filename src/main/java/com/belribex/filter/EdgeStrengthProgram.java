/*
 * Draws one full-screen quad from a single input texture through a shader that receives a fixed
 * edge strength and texel sizes set by the caller. The constructor links the shaders and looks up
 * locations once. draw binds them, renders into a 512 by 512 viewport whatever the texture size,
 * then restores the attribute, texture and framebuffer bindings. A GL context must be current on
 * the calling thread.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class EdgeStrengthProgram {

    private final int program;

    private final int positionLocation;
    private final int textureCoordinateLocation;
    private final int inputTextureLocation;
    private final int textureTarget;
    private final int edgeStrengthLocation;
    private final int texelWidthLocation;
    private final int texelHeightLocation;

    /**
     * Nothing in this class writes it, so draw sends 1.
     */
    private float edgeStrength = 1f;
    /**
     * Not cached: draw uploads whatever texelWidth and texelHeight hold at call time, which is 0
     * until the caller sets them.
     */
    public float texelWidth;
    public float texelHeight;

    private boolean released;

    public EdgeStrengthProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        edgeStrengthLocation = GLES20.glGetUniformLocation(program, "edgeStrength");
        texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeight");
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

        // Rendering to a texture needs both ids to be other than -1. With processTextureId -1, the
        // quad goes to the currently bound framebuffer and textureId comes back unchanged.
        final boolean needRenderToTexture = processTextureId != -1 && framebufferId != -1;

        new StringBuilder("draw(").append(textureId).append(")");
        GLES20.glUseProgram(program);
        new StringBuilder("glUseProgram(").append(program).append(")");

        // The buffer is rewound because glVertexAttribPointer starts reading at the buffer's
        // current position.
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

        GLES20.glUniform1f(edgeStrengthLocation, edgeStrength);

        GLES20.glUniform1f(texelWidthLocation, texelWidth);
        GLES20.glUniform1f(texelHeightLocation, texelHeight);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }
        // Unlike the passes that take a target size, the viewport and the readPixels call use a
        // fixed 512 by 512 area.
        GLES20.glViewport(0, 0, 512, 512);

        // Four vertices drawn as a triangle strip form the quad, so each vertex buffer must hold
        // at least four x,y pairs, which is eight floats.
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

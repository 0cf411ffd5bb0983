/*
 * Draws an input texture through a shader whose only extra uniform is a resolution vec2. The
 * constructor builds the program and caches the locations. draw binds the caller's vertex buffers,
 * texture unit 0 and the resolution, optionally targets an FBO, draws a quad and restores the
 * bindings. A GL context must be current for both.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class ResolutionProgram {

    private final int program;

    private final int positionLocation;
    private final int textureCoordinateLocation;
    private final int inputTextureLocation;
    private final int textureTarget;
    private final int resolutionLocation;

    private boolean released;

    /**
     * Read at every draw. The caller writes both entries, or the shader gets 0,0.
     */
    public float[] resolution = new float[2];

    public ResolutionProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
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

        // For example, processTextureId 4 with framebufferId 2 renders into FBO 2 and returns 4.
        // If either id is -1, the output goes to the bound framebuffer and textureId is returned.
        final boolean needRenderToTexture = processTextureId != -1 && framebufferId != -1;

        new StringBuilder("draw(").append(textureId).append(")");
        GLES20.glUseProgram(program);
        new StringBuilder("glUseProgram(").append(program).append(")");

        // Rewound because glVertexAttribPointer reads from the current position. Both buffers hold
        // x,y pairs, two floats per vertex.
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

        // The sampler value 0 names texture unit 0, which matches the glActiveTexture call above.
        GLES20.glUniform1i(inputTextureLocation, 0);

        GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }

        // Sizes that are not positive keep the viewport left by earlier calls.
        if (targetFramebufferWidth > 0 && targetFramebufferHeight > 0) {
            GLES20.glViewport(0, 0, targetFramebufferWidth, targetFramebufferHeight);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlHelper.readPixels(targetFramebufferWidth, targetFramebufferHeight, null);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        // Unit 0 is selected again before unbinding, so the input texture is the one released
        // rather than another unit's texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Leaves no program in use, so the next pass must call glUseProgram itself.
        GLES20.glUseProgram(0);

        return needRenderToTexture ? processTextureId : textureId;
    }
}

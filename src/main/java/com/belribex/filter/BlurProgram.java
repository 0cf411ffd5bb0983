/*
 * Draws a full quad from an input texture and a second texture held in originTexture, passing blur
 * and resolution as uniforms. The constructor links the shaders and caches attribute and uniform
 * locations once. draw then feeds those locations with the caller's vertex buffers and with the
 * public fields as they stand at call time, so set blur, resolution and originTexture before each
 * draw. A GL context must be current on the calling thread for both the constructor and draw.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class BlurProgram {

    private final int program;

    private final int positionLocation;
    private final int textureCoordinateLocation;
    private final int inputTextureLocation;
    private final int originTextureLocation;
    private final int textureTarget;
    private final int blurLocation;
    private final int resolutionLocation;

    private boolean released;

    /**
     * blur copies this value only at construction, so changing defaultBlur later leaves blur
     * untouched.
     */
    public float defaultBlur = 0.0f;
    public float blur = defaultBlur;
    /**
     * Sent as one vec2. The caller fills both entries; otherwise the shader sees 0,0.
     */
    public float[] resolution = new float[2];

    /**
     * Texture name bound to unit 1 for the origin sampler on each draw. It stays bound to unit 1
     * after draw returns, because cleanup only unbinds unit 0.
     */
    public int originTexture;

    public BlurProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        originTextureLocation = GLES20.glGetUniformLocation(program, "originInputImageTexture");
        blurLocation = GLES20.glGetUniformLocation(program, "blur");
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

        // Both ids must differ from -1 to draw into the FBO. For example, processTextureId 7 with
        // framebufferId -1 draws into whatever framebuffer is bound, and draw returns textureId.
        final boolean needRenderToTexture = processTextureId != -1 && framebufferId != -1;

        new StringBuilder("draw(").append(textureId).append(")");
        GLES20.glUseProgram(program);
        new StringBuilder("glUseProgram(").append(program).append(")");

        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // first. Two floats per vertex with stride 0 means tightly packed x,y pairs.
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

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, originTexture);
        GLES20.glUniform1i(originTextureLocation, 1);

        GLES20.glUniform1f(blurLocation, blur);
        GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }

        // A zero or negative size keeps the previous viewport instead of resetting it.
        if (targetFramebufferWidth > 0 && targetFramebufferHeight > 0) {
            GLES20.glViewport(0, 0, targetFramebufferWidth, targetFramebufferHeight);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlHelper.readPixels(targetFramebufferWidth, targetFramebufferHeight, null);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        // Unit 1 is still active here, so unit 0 is selected again before the input texture is
        // unbound, and it stays active for the next pass.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glUseProgram(0);

        return needRenderToTexture ? processTextureId : textureId;
    }

}

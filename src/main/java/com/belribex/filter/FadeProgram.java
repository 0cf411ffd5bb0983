/*
 * Renders an input texture through a shader controlled by one intensity uniform, clearing the
 * target to transparent black first. The constructor compiles and links the shaders and caches the
 * locations. draw uses them with the caller's buffers, optionally sends the output into an FBO,
 * draws a quad and restores the bindings. intensity is read at each draw, so set it beforehand; a
 * current GL context is required.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class FadeProgram {

    private final int program;

    private final int positionLocation;
    private final int textureCoordinateLocation;
    private final int inputTextureLocation;
    private final int textureTarget;
    private final int intensityLocation;

    /**
     * Package-private, so only classes in this package can change it. The shader gets the default
     * of 0 until one does.
     */
    float intensity = 0.f;

    private boolean released;

    public FadeProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    /**
     * @param textureId               渲染的输入纹理ID
     * @param positionVertexBuffer    位置顶点缓冲
     * @param textureVertexBuffer     纹理顶点缓冲
     * @param targetFramebufferWidth  目标缓冲区宽度
     * @param targetFramebufferHeight 目标缓冲区高度
     * @param processTextureId        结果纹理ID, <b>如果值为-1,
     *                                表示不需要用FBO渲染结果</b>
     * @param framebufferId           FBO ID, 如果processTextureId需要渲染, FBO不能为空，否则结果将显示在屏幕上
     * @return 返回渲染完的结果纹理
     */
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

        // True only when both ids are set. For example, processTextureId 3 with framebufferId -1
        // still draws to the bound framebuffer and returns textureId.
        final boolean needRenderToTexture = processTextureId != -1 && framebufferId != -1;

        GLES20.glUseProgram(program);

        // Position 0 is required because glVertexAttribPointer takes its data from the buffer's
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
        GLES20.glUniform1f(intensityLocation, intensity);

        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }

        // Skipped for sizes that are not positive, which leaves the viewport from earlier GL calls
        // in place.
        if (targetFramebufferWidth > 0 && targetFramebufferHeight > 0) {
            GLES20.glViewport(0, 0, targetFramebufferWidth, targetFramebufferHeight);
        }

        // glClear ignores the viewport, so the whole bound framebuffer is cleared to transparent
        // black, not just the drawn area.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The quad is a four-vertex triangle strip, so each buffer needs eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlHelper.readPixels(targetFramebufferWidth, targetFramebufferHeight, null);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        // Framebuffer 0 is bound again after an FBO draw, so later passes target the default
        // framebuffer unless they bind their own.
        if (needRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        GLES20.glUseProgram(0);

        return needRenderToTexture ? processTextureId : textureId;
    }

}

/*
 * Compiles a pass-through shader pair and draws one textured quad with it. The vertex shader
 * copies positions and texture coordinates unchanged; the fragment shader samples either a 2D
 * texture or an external-OES camera texture, chosen at construction. draw binds the program,
 * vertex data and texture unit 0, optionally redirects output into a framebuffer, draws, reads
 * pixels, and restores the default bindings. FrameDrawer owns the instances and flags them when it
 * deletes their programs.
 */
package com.belribex.camera;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class ShaderProgram {
    private final int textureLocation;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int mvpLocation = -1;
    private final int textureMatrixLocation = -1;
    final int programId;
    /**
     * Only FrameDrawer sets it, and nothing clears it.
     */
    boolean released;
    private final int textureTarget;

    /**
     * isTransform true yields sampler2D on GL_TEXTURE_2D; false enables GL_OES_EGL_image_external
     * and binds GL_TEXTURE_EXTERNAL_OES, which camera frames from a SurfaceTexture require.
     */
    public ShaderProgram(boolean isTransform) {
        String vertexShader = "attribute vec4 a_Position;\nattribute vec4 a_TextureCoordinates;\nvarying vec2 v_TextureCoordinates;\nvoid main() {\n    v_TextureCoordinates = a_TextureCoordinates.xy;\n    gl_Position = a_Position;\n}";
        String fragmentShader;
        if (isTransform) {
            fragmentShader = "precision mediump float;\nvarying vec2 v_TextureCoordinates;\nuniform sampler2D uTexture;\nvoid main() {\n    gl_FragColor = texture2D(uTexture, v_TextureCoordinates);\n}";
            textureTarget = GLES20.GL_TEXTURE_2D;
        } else {
            fragmentShader = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 v_TextureCoordinates;\nuniform samplerExternalOES uTexture;\nvoid main() {\n    gl_FragColor = texture2D(uTexture, v_TextureCoordinates);\n}";
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }

        // Attribute and uniform locations are looked up once here and reused by every draw.
        programId = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
    }

    /**
     * Expects a 4-vertex triangle strip with 2 floats per vertex in both buffers. Output goes to
     * targetFramebuffer only when both target ids differ from -1, and then targetTexture is
     * returned; otherwise sourceTexture, so draw(t, ..., -1, -1, ...) returns t.
     */
    public final int draw(int sourceTexture, FloatBuffer positionVertices, FloatBuffer textureVertices, int width, int height,
            int targetTexture, int targetFramebuffer, ByteBuffer byteBuffer,
            float[] modelViewMatrix, float[] textureMatrix) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (positionVertices == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureVertices == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean isHasFrameBufferID = targetTexture != -1 && targetFramebuffer != -1; // 是否有目标FrameBuffer
            StringBuilder message = (new StringBuilder("draw(")).append(sourceTexture).append(")");
            GLES20.glUseProgram(programId);
            message = (new StringBuilder("glUseProgram(")).append(programId).append(")");
            if (mvpLocation != -1 && modelViewMatrix != null) {// 自由变换
                GLES20.glUniformMatrix4fv(mvpLocation, 1, false, modelViewMatrix, 0);
            }

            if (textureMatrixLocation != -1 && textureMatrix != null) { // 外部Oes相机预览采样
                GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
            }

            // Rewinding matters because glVertexAttribPointer reads from the buffer's current
            // position.
            positionVertices.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionVertices);
            GLES20.glEnableVertexAttribArray(positionLocation);// 给渲染管线中 vertex shader 使用
            textureVertices.position(0);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureVertices);
            GLES20.glEnableVertexAttribArray(texCoordLocation);// 给渲染管线中 vertex shader 使用
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, sourceTexture);
            // Points the sampler at unit 0, matching the glActiveTexture call above.
            GLES20.glUniform1i(textureLocation, 0);
            if (isHasFrameBufferID) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
            }

            // A zero or negative size keeps the current viewport.
            if (width > 0 && height > 0) {
                GLES20.glViewport(0, 0, width, height);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlHelper.readPixels(width, height, byteBuffer);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, 0);
            // Restoring the default framebuffer here is what lets FrameDrawer.draw, which passes
            // no target, reach the screen after drawOes.
            if (isHasFrameBufferID) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }

            GLES20.glUseProgram(0);
            return !isHasFrameBufferID ? sourceTexture : targetTexture;
        }
    }
}

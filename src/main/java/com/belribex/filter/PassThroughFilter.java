/*
 * Copies one 2D texture through a caller-supplied shader pair by drawing a four-vertex triangle
 * strip with that texture on unit 0. The constructor links the program and caches the locations of
 * a_Position, a_TextureCoordinates and inputImageTexture, which draw reuses on every call. Output
 * goes either to a supplied framebuffer or to whatever framebuffer is bound, and the returned id
 * tells the caller which texture now holds the result.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

public final class PassThroughFilter {
    private final int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputTextureUniform;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private boolean released;

    public PassThroughFilter(String vertexShader, String fragmentShader) {
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public final int draw(int texture,
                          FloatBuffer positionVertexBuffer,
                          FloatBuffer textureVertexBuffer,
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
        // Both ids must differ from -1 for the supplied framebuffer to be bound and targetTexture
        // to be returned.
        boolean isRenderToTexture = targetTexture != -1 && targetFrameBuffer != -1;
        StringBuilder sb = new StringBuilder();
        sb.append("draw(");
        sb.append(texture);
        sb.append(")");
        GLES20.glUseProgram(program);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("glUseProgram(");
        sb2.append(program);
        sb2.append(")");
        // Rewound because the pointer call reads from the buffer's current position; four vertices
        // of two tightly packed floats are read from each buffer.
        positionVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(inputTextureUniform, 0);
        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
        }
        // The viewport is fixed at 512 by 512 whatever the target size, and readPixels is given
        // the same size. No glClear runs, so any pixel the quad does not cover keeps its previous
        // contents.
        GLES20.glViewport(0, 0, 512, 512);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlHelper.readPixels(512, 512, null);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        // Texture, framebuffer and program bindings are reset to 0, so the next filter in a chain
        // starts without this pass's state.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        // Hands back targetTexture when rendering went into it, otherwise the unchanged input.
        return isRenderToTexture ? targetTexture : texture;
    }
}

package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

/** One adjustment pass (beauty, vignette, ...) with an "intensity" uniform. */
public final class AdjustmentProgram {
    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int intensityLocation;
    public float defaultIntensity = 0.0f;
    public float intensity = defaultIntensity;

    public AdjustmentProgram(String vertexShader, String fragmentShader) {
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    /** Draws into framebufferId (returning targetTextureId) unless either is -1; then into the bound target, returning textureId. */
    public int draw(int textureId, FloatBuffer position, FloatBuffer texCoords, int width, int height, int targetTextureId, int framebufferId) {
        GLES20.glUseProgram(program);
        position.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glUniform1f(intensityLocation, intensity);
        boolean offscreen = targetTextureId != -1 && framebufferId != -1;
        if (offscreen) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        }
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (offscreen) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        return offscreen ? targetTextureId : textureId;
    }
}

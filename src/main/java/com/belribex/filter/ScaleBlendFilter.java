package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.nio.FloatBuffer;

/**
 * Blends the texture textureId (imageWidth x imageHeight) over the input at the rectangle
 * blendParams (x, y, w, h) of a scaleX x scaleY view, with strength intensity, while enabled.
 */
public final class ScaleBlendFilter {
    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int blendTextureLocation;
    private final int intensityLocation;
    private final int blendParamsLocation;
    private final int sizeLocation;
    public boolean enabled;
    public float intensity = 1.0f;
    public int textureId;
    public float scaleX;
    public float scaleY;
    public float imageWidth;
    public float imageHeight;
    public float[] blendParams = new float[4];
    private String sourceName;
    private String targetName;

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public ScaleBlendFilter(String vertexShader, String fragmentShader) {
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        blendTextureLocation = GLES20.glGetUniformLocation(program, "blendTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        blendParamsLocation = GLES20.glGetUniformLocation(program, "blendRect");
        sizeLocation = GLES20.glGetUniformLocation(program, "size");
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
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glUniform1i(blendTextureLocation, 1);
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform4fv(blendParamsLocation, 1, blendParams, 0);
        GLES20.glUniform4f(sizeLocation, scaleX, scaleY, imageWidth, imageHeight);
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

package com.belribex.filter;


import java.nio.FloatBuffer;

/** The sharpen pass of PhotoFilter: an intensity pass; the caller also hands it the view size. */
public final class SharpenProgram {
    private final AdjustmentProgram program;
    public float defaultIntensity = 0.0f;
    public float intensity = defaultIntensity;
    public int viewWidth;
    public int viewHeight;

    public SharpenProgram(String vertexShader, String fragmentShader) {
        program = new AdjustmentProgram(vertexShader, fragmentShader);
    }

    public int draw(int textureId, FloatBuffer position, FloatBuffer texCoords, int width, int height, int targetTextureId, int framebufferId) {
        program.intensity = intensity;
        return program.draw(textureId, position, texCoords, width, height, targetTextureId, framebufferId);
    }
}

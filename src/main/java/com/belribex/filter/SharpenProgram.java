package com.belribex.filter;


import java.nio.FloatBuffer;

/** The sharpen pass of PhotoFilter: an intensity pass that also sends the view size as its "resolution". */
public final class SharpenProgram {
    private final IntensityProgram program;
    public float defaultIntensity = 0.0f;
    public float intensity = defaultIntensity;
    public int viewWidth;
    public int viewHeight;

    public SharpenProgram(String vertexShader, String fragmentShader) {
        program = new IntensityProgram(vertexShader, fragmentShader);
    }

    public int draw(int textureId, FloatBuffer position, FloatBuffer texCoords, int width, int height, int targetTextureId, int framebufferId) {
        program.intensity = intensity;
        program.resolution[0] = viewWidth;
        program.resolution[1] = viewHeight;
        return program.draw(textureId, position, texCoords, width, height, targetTextureId, framebufferId);
    }
}

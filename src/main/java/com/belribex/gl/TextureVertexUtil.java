/*
 * Builds the eight-float vertex data for drawing a video frame as a textured quad. It uses fixed
 * tables for the quad's corners and for texture coordinates at 0, 90, 180 and 270 degrees.
 * adjustRotatedTextureVertex picks and mirrors a texture table, and adjustPositionVertex scales
 * the corners from the video and surface sizes. Both write into a buffer the caller owns and leave
 * it at position 0, ready to be read from the start.
 */
package com.belribex.gl;

import java.nio.FloatBuffer;
import java.util.Arrays;

public final class TextureVertexUtil {

    public static final float POSITION_VERTICES[] = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};

    public static final float TEXTURE_NORMAL[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};

    /**
     * Each rotation table holds one (u, v) pair per corner, in the same corner order as
     * POSITION_VERTICES. getRotatedTextureCoords builds a new array from these tables rather than
     * writing into them.
     */
    public static final float TEXTURE_ROTATE_0[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f};

    public static final float TEXTURE_ROTATE_90[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f};

    public static final float TEXTURE_ROTATE_180[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f};

    public static final float TEXTURE_ROTATE_270[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f};

    private static float[] getRotatedTextureCoords(int rotation, boolean flipHorizontal) {
        // Brings any angle into 0 to 359. For example, -90 gives (-90 + 360) % 360 = 270, and 450
        // gives 90. Any other result, such as 45, falls to the 0-degree table.
        rotation = rotation < 0 ? (rotation % 360 + 360) % 360 : rotation % 360;
        float[] textureCoords;
        switch (rotation) {
            case 90:
                textureCoords = TEXTURE_ROTATE_90;
                break;
            case 180:
                textureCoords = TEXTURE_ROTATE_180;
                break;
            case 270:
                textureCoords = TEXTURE_ROTATE_270;
                break;
            default:
                textureCoords = TEXTURE_ROTATE_0;
                break;
        }

        // Every u is inverted whatever flipHorizontal is: 0 becomes 1 and any other value becomes
        // 0. For example, the 0-degree table 0,1, 1,1, 0,0, 1,0 becomes 1,1, 0,1, 1,0, 0,0.
        float[] rotatedTex = new float[]{
                textureCoords[0] == 0.0f ? 1.0f : 0.0f, textureCoords[1],
                textureCoords[2] == 0.0f ? 1.0f : 0.0f, textureCoords[3],
                textureCoords[4] == 0.0f ? 1.0f : 0.0f, textureCoords[5],
                textureCoords[6] == 0.0f ? 1.0f : 0.0f, textureCoords[7]
        };
        // When set, each v is inverted the same way, so that example becomes 1,0, 0,0, 1,1, 0,1.
        if (flipHorizontal) {
            rotatedTex = new float[]{
                    rotatedTex[0], rotatedTex[1] == 0.0f ? 1.0f : 0.0f,
                    rotatedTex[2], rotatedTex[3] == 0.0f ? 1.0f : 0.0f,
                    rotatedTex[4], rotatedTex[5] == 0.0f ? 1.0f : 0.0f,
                    rotatedTex[6], rotatedTex[7] == 0.0f ? 1.0f : 0.0f
            };
        }

        return rotatedTex;
    }

    /**
     * 设定纹理旋转角度
     */
    public static void adjustRotatedTextureVertex(FloatBuffer textureBuffer, int rotation, boolean flipHorizontal) {
        float[] texture = getRotatedTextureCoords(rotation, flipHorizontal);
        // The buffer needs room for eight floats, or put throws BufferOverflowException. The limit
        // stays at capacity rather than at eight.
        textureBuffer.clear();
        // 清除缓冲区，重置缓冲区指针为初始值
        textureBuffer.put(texture).position(0);
        new StringBuilder("adjustRotatedTextureVertex: ").append(rotation).append(", true, ").append(flipHorizontal);
        new StringBuilder("adjustRotatedTextureVertex: ").append(Arrays.toString(texture));
    }

    /**
     * 设置将视频填充或完全显示在surface中, 但需要设置纹理旋转角度
     */
    public static void adjustPositionVertex(FloatBuffer positionBuffer,
                                            int videoWidth, int videoHeight,
                                            int surfaceWidth, int surfaceHeight,
                                            boolean fitSurface) {
        // 视频宽和高分别对GLSurfaceView对应的比例
        float widthScale = surfaceWidth / (float) videoWidth;
        float heightScale = surfaceHeight / (float) videoHeight;

        // The smaller scale keeps the whole video inside the surface, and the larger one makes the
        // video cover it. For a 1920x1080 video on a 1080x1920 surface the scales are 0.5625 and
        // about 1.778, so fitting picks 0.5625 and gives a 1080x608 target.
        float scaleRate = fitSurface ?
                // 短边对齐
                Math.min(widthScale, heightScale) :
                // 长边对齐
                Math.max(widthScale, heightScale);

        int targetWidth = Math.round(videoWidth * scaleRate);
        int targetHeight = Math.round(videoHeight * scaleRate);

        float widthRatio = targetWidth / (float) surfaceWidth;
        // 目标宽和View宽的比例

        float heightRatio = targetHeight / (float) surfaceHeight;
        // 目标高和View高的比例

        float[] vertexs = new float[POSITION_VERTICES.length];

        for (int i = 0; i < vertexs.length; i += 2) {
            // x is divided by the height ratio and y by the width ratio. In the example the ratios
            // are 1 and 608/1920 ≈ 0.317, so x becomes about ±3.16 and y stays ±1. Zero sizes
            // throw nothing, because float division yields infinite or NaN values instead.
            vertexs[i] = POSITION_VERTICES[i] / heightRatio;
            vertexs[i + 1] = POSITION_VERTICES[i + 1] / widthRatio;
        }

        // 清除缓冲区，重置缓冲区指针为初始值
        positionBuffer.clear();
        positionBuffer.put(vertexs).position(0);
        new StringBuilder("adjustPositionVertex: ").append(videoWidth).append(", ").append(videoHeight)
                .append(", ").append(surfaceWidth).append(", ").append(surfaceHeight).append(", ").append(fitSurface);
        new StringBuilder("adjustPositionVertex: ").append(Arrays.toString(vertexs));
    }

}

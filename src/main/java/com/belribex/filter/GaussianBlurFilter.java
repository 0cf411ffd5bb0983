/*
 * Generates GLSL blur source at construction, with tap offsets and weights computed in Java, then
 * draws one pass of it over a textured quad. The constructor fixes sigma 6 and threshold 1/256,
 * derives a kernel radius from them and emits the paired-tap variant, so the weights are fixed
 * literals and only the step vector changes per draw. setTexelSize supplies that step and must be
 * called before draw. draw binds the source texture on unit 0, renders into a fixed 1024 by 1024
 * viewport and returns the texture the next pass should read.
 */
package com.belribex.filter;

import android.opengl.GLES20;

import com.belribex.gl.GlHelper;

import java.math.BigDecimal;
import java.nio.FloatBuffer;
import java.util.Locale;

public final class GaussianBlurFilter {

    private final int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputTextureUniform;
    private final int stepOffsetUniform;

    public GaussianBlurFilter() {
        // Field initializers run before this body, so these assignments replace sigma 1, step
        // 1/128 and useOptimized false; with 1/256 the clamp below does not trigger, because only
        // steps larger than 1/128 are reduced.
        sigma = 6.0f;
        sampleStep = 1.0f / 256.0f;
        if (sampleStep > 1.0f / 128.0f) {
            sampleStep = 1.0f / 128.0f;
        }
        useOptimized = true;
        String vertexShader = "attribute vec4 position;\nattribute vec2 coord;\n\nvarying vec2 textureCoordinate;\n\nvoid main(){\n    gl_Position = position;\n    textureCoordinate = coord;\n}";
        // For sigma 6 and threshold 1/256 the kernel radius is 14, giving 15 texture samples in
        // the paired shader against 29 in the standard one.
        String fragmentShader = useOptimized ? buildOptimizedShader(sigma, sampleStep) : buildStandardShader(sigma, sampleStep);
        program = GlHelper.createProgram(vertexShader, fragmentShader);
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "coord");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        stepOffsetUniform = GLES20.glGetUniformLocation(program, "stepOffset");
    }

    private float texelWidth;
    private float texelHeight;
    private float colorR = 1f;
    private float colorG = 1f;
    private float colorB = 1f;
    private float colorA = 1f;
    private float sigma = 1f;
    private float sampleStep = 1f / 128f;
    private boolean useOptimized = false;

    /**
     * Stores the per-tap step in texture coordinates as 1/size per axis, e.g. 1024 gives
     * 0.0009765625. A zero size yields step 0 instead of float infinity, so passing 0 for one axis
     * confines every tap to the other axis; with both sizes nonzero the taps run along the
     * diagonal.
     */
    public final void setTexelSize(int width, int height) {
        if (width == 0) {
            texelWidth = 0f;
        } else {
            texelWidth = 1f / width;
        }
        if (height == 0) {
            texelHeight = 0f;
        } else {
            texelHeight = 1f / height;
        }
    }

    public final int draw(int sourceTexture,
                          FloatBuffer positionVertexBuffer,
                          FloatBuffer textureVertexBuffer,
                          int targetTexture,
                          int targetFrameBuffer) {
        if (positionVertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureVertexBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // The render target is chosen as in the other filters: targetFrameBuffer only when neither
        // id is -1.
        boolean isRenderToTexture = targetTexture != -1 && targetFrameBuffer != -1;

        GLES20.glUseProgram(program);

        positionVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionVertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);

        textureVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture);
        GLES20.glUniform1i(inputTextureUniform, 0);

        // Until setTexelSize is called, both components are 0 and every tap reads the centre
        // texel.
        GLES20.glUniform2f(stepOffsetUniform, texelWidth, texelHeight);

        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
        }
        // The viewport is fixed at 1024 by 1024 regardless of the target's real size, and
        // readPixels receives the same size.
        GLES20.glViewport(0, 0, 1024, 1024);

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlHelper.readPixels(1024, 1024, null);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        if (isRenderToTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        return isRenderToTexture ? targetTexture : sourceTexture;
    }

    // One texture sample per kernel tap.
    private static String buildStandardShader(float radius, float intensity) {
        int blurRadius = computeKernelRadius(radius, intensity);
        // The kernel runs from -blurRadius to +blurRadius, so its size is odd; radius 14 gives 29
        // entries.
        int blurSize = (blurRadius << 1) + 1;
        float[] blurMatrix = new float[blurSize];
        double[] gaussianMatrix = new double[blurSize];
        double gaussianSum = 0.0d;
        // This factor multiplies every entry and cancels in the normalisation below, so only the
        // shape of the exponential matters.
        double sqrt2PISigma = 2.0d * Math.PI * radius * radius;
        // Left half plus centre: entry i sits at distance i - blurRadius, so index blurRadius
        // holds the peak exp(0).
        for (int i = 0; i < blurRadius + 1; i++) {
            gaussianMatrix[i] = Math.exp((((double) (-((i - (blurSize / 2)) * (i - (blurSize / 2))))) / (2.0d * radius * radius))) * sqrt2PISigma;
            gaussianSum += gaussianMatrix[i];
        }
        // Mirrors the left half: with radius 14, index 15 copies index 13 and index 28 copies
        // index 0.
        for (int i = blurRadius + 1; i < blurSize; i++) {
            gaussianMatrix[i] = gaussianMatrix[(blurRadius << 1) - i];
            gaussianSum += gaussianMatrix[i];
        }
        int index = 0;
        // Normalises so the weights sum to 1, then rounds each to six decimals through a Locale.US
        // format, so the decimal separator is always a dot.
        for (double d : gaussianMatrix) {
            gaussianMatrix[index] = d / gaussianSum;
            blurMatrix[index] = Float.parseFloat(String.valueOf(gaussianMatrix[index]));
            index = index + 1;
            blurMatrix[index - 1] = Float.parseFloat(String.format(Locale.US, "%.6f", blurMatrix[index - 1]));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("precision lowp float;\n\n").append("varying vec2 textureCoordinate;\n\n").append("uniform sampler2D inputImageTexture;\n").append("uniform vec2 stepOffset;\n\n").append("void main()\n{\n").append("\tvec4 sum = vec4(0.0);\n").append("\tvec4 fragColor = texture2D(inputImageTexture, textureCoordinate);\n").append("\t\n");
        // One sample per tap, with offset i - blurRadius written as a float literal such as -14.0,
        // so blurSize texels are read along stepOffset.
        for (int i = 0; i < blurSize; i++) {
            sb.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * ").append(String.valueOf((float) (i - blurRadius))).append(") * ").append(formatCoefficient(blurMatrix[i])).append(";\n");
        }
        sb.append("\n\tgl_FragColor = sum;\n}");
        return sb.toString();
    }

    // Pairs of neighbouring taps share one linearly interpolated sample.
    private static String buildOptimizedShader(float radius, float intensity) {
        int radius2 = computeKernelRadius(radius, intensity);
        float[] weights = new float[(radius2 + 1)];
        float sumWeight = 0.0f;
        // Unnormalised 1D Gaussian weights for distances 0..radius2; the sum counts the centre
        // once and every other weight twice, because the kernel is symmetric.
        for (int i = 0; i < radius2 + 1; i++) {
            weights[i] = (float) ((1.0d / Math.sqrt(2.0d * Math.PI * Math.pow(radius, 2.0d))) * Math.exp((-Math.pow((double) i, 2.0d)) / (2.0d * Math.pow(radius, 2.0d))));
            if (i == 0) {
                sumWeight += weights[i];
            } else {
                sumWeight = (float) (sumWeight + ((double) weights[i]) * 2.0d);
            }
        }
        for (int i = 0; i < radius2 + 1; i++) {
            weights[i] = weights[i] / sumWeight;
        }
        // Number of tap pairs (1,2), (3,4) and so on, capped at 7 for the main loop;
        // computeKernelRadius returns even values, so radius 14 gives 7 pairs ending at index 14.
        int offsetLimit = Math.min((radius2 / 2) + (radius2 % 2), 7);
        float[] offsets = new float[offsetLimit];
        for (int i = 0; i < offsetLimit; i++) {
            // Weighted mean position of the pair: weights w1 and w2 at distances 1 and 2 give (w1
            // + 2·w2)/(w1 + w2), a point between the two texels where linear filtering mixes them
            // in that same ratio.
            offsets[i] = (((weights[(i << 1) + 1] * ((float) ((i << 1) + 1))) + (weights[(i << 1) + 2] * ((float) ((i << 1) + 2)))) / (weights[(i << 1) + 1] + weights[(i << 1) + 2]));
        }
        // Slot 0 stays 0; odd slots hold +offset and even slots hold -offset for the mirrored
        // sample.
        float[] totalOffsets = new float[((offsetLimit << 1) + 1)];
        for (int i = 0; i < offsetLimit; i++) {
            totalOffsets[(i << 1) + 1] = offsets[i];
            totalOffsets[(i << 1) + 2] = -offsets[i];
        }
        int standardLoopNum = (radius2 / 2) + (radius2 % 2);
        StringBuilder fragmentShader = new StringBuilder();
        // The centre sample is emitted once with weight 0; each pair then adds two samples, one on
        // each side, both weighted by the pair's combined weight.
        fragmentShader.append("precision lowp float;\n\n" + "uniform sampler2D inputImageTexture;\n" + "uniform highp vec2 stepOffset;\n\n" + "varying vec2 textureCoordinate;\n\n" + "void main()\n" + "{\n" + "\tlowp vec4 sum = vec4(0.0);\n" + "\t\n" + "\tsum += texture2D(inputImageTexture, textureCoordinate) * " + formatCoefficient(weights[0]) + ";\n");
        for (int i = 0; i < offsetLimit; i++) {
            float weightSum = weights[(i << 1) + 1] + weights[(i << 1) + 2];
            fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + totalOffsets[(i << 1) + 1] + ") * " + formatCoefficient(weightSum) + ";\n");
            fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + totalOffsets[(i << 1) + 2] + ") * " + formatCoefficient(weightSum) + ";\n");
        }
        // Pairs beyond the cap of 7 exist only when radius2 exceeds 14; they are emitted here with
        // the same offset formula, and the sign goes into the GLSL expression instead of the
        // offset.
        if (standardLoopNum > offsetLimit) {
            fragmentShader.append("\n");
            for (int i = offsetLimit; i < standardLoopNum; i++) {
                float weightSum = weights[(i << 1) + 1] + weights[(i << 1) + 2];
                float offset = ((weights[(i << 1) + 1] * ((float) ((i << 1) + 1))) + (weights[(i << 1) + 2] * ((float) ((i << 1) + 2)))) / weightSum;
                fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate + stepOffset * " + offset + ") * " + weightSum + ";\n");
                fragmentShader.append("    sum += texture2D(inputImageTexture, textureCoordinate - stepOffset * " + offset + ") * " + weightSum + ";\n");
            }
        }
        fragmentShader.append("\n\tgl_FragColor = sum;\n}");
        return fragmentShader.toString();
    }

    // Kernel radius (rounded up to even) at which the Gaussian weight drops below the given threshold.
    private static int computeKernelRadius(float intensity, float colorFactor) {
        // A first argument below 1 gives radius 0, which leaves only the centre sample.
        if (intensity >= 1) {
            // Solves exp(-r²/2σ²)/sqrt(2πσ²) = threshold for r. For σ 6 and 1/256: sqrt(2π·36) ≈
            // 15.04, times 1/256 ≈ 0.0588, ln ≈ -2.834, times -72 ≈ 204.1, root ≈ 14.29, floor 14.
            // If the log's argument is 1 or more the root is NaN, and the int cast yields 0.
            int offsetR = (int) Math.floor(Math.sqrt((-2.0 * Math.pow(intensity, 2.0)) * Math.log(colorFactor * Math.sqrt(2.0d * Math.PI * Math.pow(intensity, 2.0)))));
            int standardRadius = offsetR + (offsetR % 2);
            return standardRadius;
        }
        return 0;
    }

    private static String formatCoefficient(double value) {
        // Divides by 1 at scale 6 with rounding mode 4 (half up) to get fixed six-decimal text,
        // e.g. 0.0664128 becomes 0.066413, so each weight is written as a plain decimal literal.
        return new BigDecimal(Double.toString(value)).divide(new BigDecimal(Integer.toString(1)), 6, 4).toString();
    }
}

/*
 * Holds image limits: a maximum size, whether that limit applies to the shorter side, and whether
 * lossy compression is allowed.
 */
package com.belribex.belribex.entity;

public class ImageQualityConfig {
    private boolean allowLossCompression;
    private int maxSize;
    private boolean limitMinSide;

    public int getMaxSize() {
        return this.maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isLimitMinSide() {
        return this.limitMinSide;
    }

    public void setLimitMinSide(boolean limitMinSide) {
        this.limitMinSide = limitMinSide;
    }

    public boolean isAllowLossCompression() {
        return this.allowLossCompression;
    }

    public void setAllowLossCompression(boolean allowLossCompression) {
        this.allowLossCompression = allowLossCompression;
    }

    public ImageQualityConfig() {
    }

    /**
     * The byte argument is never read. This constructor fills preset values, while the no-argument
     * constructor leaves 0 and false.
     */
    public ImageQualityConfig(byte b) {
        this.maxSize = 2160;
        this.limitMinSide = false;
        this.allowLossCompression = true;
    }
}

/*
 * Holds export settings, an int maxSize and two flags, which callers read and change through plain
 * accessors; the no-arg constructor leaves them at 0 and false, while the byte constructor fills
 * in defaults.
 */
package com.belribex.belribex.data;

public final class ExportConfig {
    private int maxSize;
    private boolean limitMinSide;
    private boolean allowLossCompression;

    public ExportConfig() {
    }

    // Creates a config with the default export limits.
    public ExportConfig(byte ignored) {
        // The byte argument only selects this overload and its value is never read, so any byte
        // gives maxSize 2160, limitMinSide false and allowLossCompression true.
        this.maxSize = 2160;
        this.limitMinSide = false;
        this.allowLossCompression = true;
    }

    public final int getMaxSize() {
        return this.maxSize;
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public final boolean isLimitMinSide() {
        return this.limitMinSide;
    }

    public final void setLimitMinSide(boolean limitMinSide) {
        this.limitMinSide = limitMinSide;
    }

    public final boolean isAllowLossCompression() {
        return this.allowLossCompression;
    }

    public final void setAllowLossCompression(boolean allowLossCompression) {
        this.allowLossCompression = allowLossCompression;
    }
}

/*
 * Mutable holder pairing an adjustment id with a float intensity, which stays 0 until it is set.
 */
package com.belribex.belribex.data;

public final class AdjustParams {
    private String id;
    private float intensity;

    public AdjustParams() {
    }

    public AdjustParams(String id) {
        this.id = id;
    }

    /**
     * Copies both fields; a String id and a primitive intensity leave the copy sharing no mutable
     * state with the source.
     */
    public AdjustParams(AdjustParams adjustParams) {
        this.id = adjustParams.id;
        this.intensity = adjustParams.intensity;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final float getIntensity() {
        return intensity;
    }

    public final void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}

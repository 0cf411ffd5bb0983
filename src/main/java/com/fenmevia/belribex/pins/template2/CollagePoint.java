package com.fenmevia.belribex.pins.template2;

/** One corner of a collage cell, in template units (read from the layout JSON by Gson). */
public final class CollagePoint {
    private float x;
    private float y;

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }
}

/*
 * Holds one backdrop setting: an image string, a color string and an int lock value, each with a
 * plain getter and setter. Gson's @SerializedName maps the two strings to the backdrop_image and
 * backdrop_color keys, while lock keeps its field name as its key.
 */
package com.fenmevia.belribex.pins.poster;

import com.google.gson.annotations.SerializedName;

public class Backdrop {

    @SerializedName("backdrop_image")
    private String  backdropImage;

    @SerializedName("backdrop_color")
    private String  backdropColor;

    private int     lock;

    public String getBackdropImage() {
        return backdropImage;
    }

    public void setBackdropImage(final String backdropImage) {
        this.backdropImage = backdropImage;
    }

    public String getBackdropColor() {
        return backdropColor;
    }

    public void setBackdropColor(final String backdropColor) {
        this.backdropColor = backdropColor;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(final int lock) {
        this.lock = lock;
    }

}

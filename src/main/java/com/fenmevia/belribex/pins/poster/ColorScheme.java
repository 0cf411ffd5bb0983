/*
 * Holds two color collections read through Gson: pure_color as a flat list of strings and
 * gradual_color as a list of string lists.
 */
package com.fenmevia.belribex.pins.poster;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ColorScheme {

    @SerializedName("pure_color")
    private List<String> pureColor;

    /**
     * Each inner list is one group of color strings; no group size is checked, and the getter
     * hands back the stored outer list itself.
     */
    @SerializedName("gradual_color")
    private List<List<String>> gradualColor;

    public List<String> getPureColor() {
        return pureColor;
    }

    public void setPureColor(final List<String> pureColor) {
        this.pureColor = pureColor;
    }

    public List<List<String>> getGradualColor() {
        return gradualColor;
    }

    public void setGradualColor(final List<List<String>> gradualColor) {
        this.gradualColor = gradualColor;
    }

}

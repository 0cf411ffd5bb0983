/*
 * Helpers for colour strings and the colour picker list: parseColor turns a hex string into a
 * colour int, formatColor turns an int back into an 8-digit "#aarrggbb" string, and buildColorList
 * swaps palette swatches into the preset list.
 */
package com.fenmevia.belribex.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.fenmevia.belribex.entity.ColorItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ColorUtils {

    public static int parseColor(String detail, int defaultColor) {
        int parseColor = defaultColor;
        if (!TextUtils.isEmpty(detail)) {
            // A missing "#" is added, so "ff0000" parses as red. A name such as "red" becomes
            // "#red", fails to parse, and falls back to defaultColor.
            if (!detail.startsWith("#")) {
                detail = "#" + detail;
            }
            try {
                parseColor = Color.parseColor(detail);
            } catch (Exception e) {
                //Unrecognized color format, just return the default color.
            }
        }
        return parseColor;
    }

    /**
     * Removes the previous dynamic items from mPresetColors, clears the caller's mDynamicColors,
     * and inserts the new swatch items from index 1 so the item at index 0 stays first. A divider
     * item with colour 0 goes after them. The caller must keep the returned list as mDynamicColors
     * for the next call. Example: 6 swatches without VIP fill positions 1..6, with the 5th and 6th
     * locked, and the divider at 7.
     */
    public static List<ColorItem> buildColorList(List<android.support.v7.graphics.Palette.Swatch> swatches, List<ColorItem> mPresetColors,
                                                 List<ColorItem> mDynamicColors, boolean hasVIP) {
        List<ColorItem> dynamicColors = new ArrayList<ColorItem>();
        if (mDynamicColors.size() > 0) {
            Iterator<ColorItem> iter = mDynamicColors.iterator();
            while (iter.hasNext()) {
                ColorItem item = iter.next();
                mPresetColors.remove(item);
            }
            mDynamicColors.clear();
        }
        int num = 0;
        int i = 1;
        for (android.support.v7.graphics.Palette.Swatch swatch : swatches) {
            ColorItem aColorItem = new ColorItem(swatch.getRgb());
            aColorItem.setSmartColor(true);
            if (num >= 4 && !hasVIP) {
                aColorItem.setLock(true);
            }
            mPresetColors.add(i, aColorItem);
            dynamicColors.add(aColorItem);
            i++;
            num++;
        }
        ColorItem aColorItem = new ColorItem(0);
        aColorItem.setShowDivider(true);
        mPresetColors.add(i, aColorItem);
        dynamicColors.add(aColorItem);
        return dynamicColors;
    }

    /**
     * toHexString drops leading zeros, so the digits are padded to 6 with "0" and then to 8 with
     * "f". For example, 0xFF00FF00 gives "#ff00ff00", but 0x0000FF00 also becomes "#ff00ff00", so
     * a zero alpha comes out opaque.
     */
    public static String formatColor(int color) {
        String colorStr = null;
        try {
            StringBuilder builder = new StringBuilder(Integer.toHexString(color));
            while (builder.length() < 6) {
                builder.insert(0, "0");
            }
            while (builder.length() < 8) {
                //No alpha set, set it up.
                builder.insert(0, "f");
            }
            colorStr = "#" + builder;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return colorStr;
    }
}

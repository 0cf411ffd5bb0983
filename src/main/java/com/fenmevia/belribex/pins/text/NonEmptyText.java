/*
 * Keeps the string only if non-empty; null or empty input leaves text null.
 */
package com.fenmevia.belribex.pins.text;

import android.text.TextUtils;

public final class NonEmptyText {
    public String text;

    public NonEmptyText(String s) {
        if (!TextUtils.isEmpty(s)) {
            this.text = s;
        }
    }
}

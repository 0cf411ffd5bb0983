/*
 * Key-value pair that keeps both strings only when each is non-empty; otherwise both fields become
 * empty strings.
 */
package com.fenmevia.belribex.pins.text;

import android.text.TextUtils;

public final class NonEmptyPair {
    public String key;
    public String value;

    public NonEmptyPair(String k, String v) {
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
            this.key = "";
            this.value = "";
        } else {
            this.key = k;
            this.value = v;
        }
    }
}

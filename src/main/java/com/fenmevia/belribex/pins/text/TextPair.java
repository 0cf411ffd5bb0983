/*
 * Plain key-value string pair with no checks; nulls are kept.
 */
package com.fenmevia.belribex.pins.text;

public final class TextPair {
    public String key;
    public String value;

    public TextPair(String k, String v) {
        this.key = k;
        this.value = v;
    }
}

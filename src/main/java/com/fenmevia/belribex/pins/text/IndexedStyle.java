/*
 * Pairs a TextSpanStyle with an integer index in public, mutable fields.
 */
package com.fenmevia.belribex.pins.text;

import com.belribex.adjust.TextSpanStyle;

public final class IndexedStyle {
    public TextSpanStyle style;
    public int index;

    public IndexedStyle(TextSpanStyle s, int i) {
        this.style = s;
        this.index = i;
    }
}

/*
 * Pairs a TextSpanStyle with an enabled flag in public, mutable fields.
 */
package com.fenmevia.belribex.pins.text;

import com.belribex.adjust.TextSpanStyle;

public final class FlaggedStyle {
    public boolean enabled;
    public TextSpanStyle style;

    public FlaggedStyle(TextSpanStyle s, boolean e) {
        this.enabled = e;
        this.style = s;
    }
}

/*
 * Wraps one Challenge in a public, mutable field.
 */
package com.fenmevia.belribex.pins.text;

import com.fenmevia.belribex.pins.template.Challenge;

public final class StyleHolder {
    public Challenge style;

    public StyleHolder(Challenge s) {
        this.style = s;
    }
}

/*
 * Plain holder for the styling of one text span: range indexes, spacing, colour, font, text and
 * bold flag. It is not parcelable.
 */
package com.belribex.adjust;

public final class TextSpanStyle {
    public String alignment;
    public int startIndex;
    public int endIndex;
    public float letterSpacing;
    public String colorHex;
    public String fontFamily;
    public String text;
    public boolean bold;

    public TextSpanStyle() {

    }
}

/*
 * Extends a sticker layer with text content, font references and styling: sizes, line and letter
 * spacing, fill and stroke colors, alpha, alignment and shadow settings. The copy constructor
 * duplicates every field after the base copy. compareTo builds on the base comparison, so two text
 * layers match only when their text and every style value agree.
 */
package com.belribex.belribex.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

public final class TextResource extends StickerLayer implements Serializable {
    private static final long serialVersionUID = 464457009934939995L;
    /**
     * text, fontUrl, fontMd5 and fontPath start null; compareTo treats null or empty text as a
     * mismatch.
     */
    private String text;
    private String fontUrl;
    private String fontMd5;
    private String fontPath;
    /**
     * The three text sizes are stored independently; nothing here keeps min below normal or normal
     * below max.
     */
    private float maxTextSize;
    private float minTextSize;
    private float normalTextSize;
    /**
     * Line spacing starts at a multiplier of 1 with no extra, the text and stroke colors at
     * Color.BLACK, the text alpha at 255 and the stroke width at 0.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private float letterSpace;
    private int textColor = Color.BLACK;
    private int textAlpha = 255;
    private int stokeColor = Color.BLACK;
    private float textStokeWidth = 0.0f;
    /**
     * alignment is an int starting at 0; which layout each value selects is decided by the code
     * reading it.
     */
    private int alignment = 0;
    private float shadowX;
    private float shadowY;
    private float shadowRadius;
    /**
     * Shadow color, alpha, offsets and radius all start at 0.
     */
    private int shadowColor = 0;
    private int shadowAlpha;
    /**
     * hasChangedText is copied and compared like the style fields, so two otherwise equal layers
     * differ if only one has it set.
     */
    private boolean hasChangedText;

    public TextResource(String id) {
        // Only the id reaches the StickerLayer constructor; the other two arguments are null.
        super(id, null, null);
    }

    public TextResource(TextResource textResource) {
        // StickerLayer copies the base part first; then each field of this class is copied, all of
        // them Strings or primitives, so these fields share no mutable state with the source.
        super(textResource);
        this.text = textResource.text;
        this.fontUrl = textResource.fontUrl;
        this.fontMd5 = textResource.fontMd5;
        this.fontPath = textResource.fontPath;
        this.maxTextSize = textResource.maxTextSize;
        this.minTextSize = textResource.minTextSize;
        this.normalTextSize = textResource.normalTextSize;
        this.lineSpacingMultiplier = textResource.lineSpacingMultiplier;
        this.lineSpacingExtra = textResource.lineSpacingExtra;
        this.letterSpace = textResource.letterSpace;
        this.textColor = textResource.textColor;
        this.textAlpha = textResource.textAlpha;
        this.stokeColor = textResource.stokeColor;
        this.textStokeWidth = textResource.textStokeWidth;
        this.alignment = textResource.alignment;
        this.shadowX = textResource.shadowX;
        this.shadowY = textResource.shadowY;
        this.shadowRadius = textResource.shadowRadius;
        this.shadowColor = textResource.shadowColor;
        this.shadowAlpha = textResource.shadowAlpha;
        this.hasChangedText = textResource.hasChangedText;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getFontUrl() {
        return this.fontUrl;
    }

    public final void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public final float getMaxTextSize() {
        return this.maxTextSize;
    }

    public final void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public final float getMinTextSize() {
        return this.minTextSize;
    }

    public final void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public final float getNormalTextSize() {
        return this.normalTextSize;
    }

    public final void setNormalTextSize(float normalTextSize) {
        this.normalTextSize = normalTextSize;
    }

    public final float getLineSpacingMultiplier() {
        return this.lineSpacingMultiplier;
    }

    public final void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public final float getLineSpacingExtra() {
        return this.lineSpacingExtra;
    }

    public final void setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public final float getLetterSpace() {
        return this.letterSpace;
    }

    public final void setLetterSpace(float letterSpace) {
        this.letterSpace = letterSpace;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final int getTextAlpha() {
        return this.textAlpha;
    }

    public final void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public final int getStokeColor() {
        return this.stokeColor;
    }

    public final void setStokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
    }

    public final float getTextStokeWidth() {
        return this.textStokeWidth;
    }

    public final void setTextStokeWidth(float textStokeWidth) {
        this.textStokeWidth = textStokeWidth;
    }

    public final int getAlignment() {
        return this.alignment;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final float getShadowX() {
        return this.shadowX;
    }

    public final void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }

    public final float getShadowY() {
        return this.shadowY;
    }

    public final void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    public final float getShadowRadius() {
        return this.shadowRadius;
    }

    public final void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public final int getShadowColor() {
        return this.shadowColor;
    }

    public final void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public final int getShadowAlpha() {
        return this.shadowAlpha;
    }

    public final void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public final boolean isHasChangedText() {
        return this.hasChangedText;
    }

    public final void setHasChangedText(boolean hasChangedText) {
        this.hasChangedText = hasChangedText;
    }

    public final String getFontMd5() {
        return this.fontMd5;
    }

    public final void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public final String getFontPath() {
        return this.fontPath;
    }

    public final void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * A layer that is not a TextResource is compared by the base rule alone, so the result is
     * whatever StickerLayer.compareTo returns.
     */
    @Override
    public final int compareTo(StickerLayer stickerLayer) {
        if (!(stickerLayer instanceof TextResource)) {
            return super.compareTo(stickerLayer);
        }
        // The instanceof test above guarantees that this cast succeeds.
        TextResource textResource = (TextResource) stickerLayer;
        // Returns 1 unless the base comparison gives 0, both texts are non-empty and equal, and
        // every size, spacing, color, alpha, stroke, alignment, shadow and hasChangedText value is
        // identical. Font url, md5 and path are not compared. Two layers with empty text give 1
        // even if everything else matches, and the floats are compared with !=, so 12.0 and
        // 12.0001 differ.
        return (super.compareTo(stickerLayer) != 0 || TextUtils.isEmpty(this.text) || TextUtils.isEmpty(textResource.text) || !this.text.equals(textResource.text) || !this.text.equals(textResource.text) || this.maxTextSize != textResource.maxTextSize || this.minTextSize != textResource.minTextSize || this.normalTextSize != textResource.normalTextSize || this.lineSpacingMultiplier != textResource.lineSpacingMultiplier || this.lineSpacingExtra != textResource.lineSpacingExtra || this.letterSpace != textResource.letterSpace || this.textColor != textResource.textColor || this.textAlpha != textResource.textAlpha || this.stokeColor != textResource.stokeColor || this.textStokeWidth != textResource.textStokeWidth || this.alignment != textResource.alignment || this.shadowX != textResource.shadowX || this.shadowY != textResource.shadowY || this.shadowRadius != textResource.shadowRadius || this.shadowColor != textResource.shadowColor || this.shadowAlpha != textResource.shadowAlpha || this.hasChangedText != textResource.hasChangedText) ? 1 : 0;
    }
}

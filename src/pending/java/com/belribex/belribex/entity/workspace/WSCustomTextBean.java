/*
 * Extends a sticker bean with editable text: the string, a font given as URL, MD5 and local path,
 * size bounds, line and letter spacing, fill and stroke colours, alignment, and a drop shadow. The
 * first constructor passes the resource type to WSStickerBean with null for its other two
 * arguments. The second lets WSStickerBean copy its own part, then copies this class's fields one
 * by one. compareTo extends the parent's test, so two text stickers match only when the parent
 * part and every style value agree.
 */
package com.belribex.belribex.entity.workspace;

import android.text.TextUtils;

import java.io.Serializable;

public class WSCustomTextBean extends WSStickerBean implements Serializable {
    private static final long serialVersionUID = 464457009934939995L;
    private String text;
    private String fontUrl;
    private String fontMd5;
    private String fontPath;
    /**
     * The three sizes are stored as given. Nothing here checks that min is at most normal, or that
     * normal is at most max.
     */
    private float maxTextSize;
    private float minTextSize;
    private float normalTextSize;
    /**
     * Spacing defaults are 1.0 for the multiplier and 0.0 for the extra amount, while letterSpace
     * starts at 0.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private float letterSpace;
    /**
     * Colours and their alphas are kept in separate ints. textAlpha starts at 255, while
     * shadowAlpha and shadowColor start at 0.
     */
    private int textColor = -16777216;
    private int textAlpha = 255;
    private int stokeColor = -16777216;
    private float textStokeWidth = 0.0f;
    /**
     * alignment is a plain int with default 0, and no named values are defined for it here.
     */
    private int alignment = 0;
    private float shadowX;
    private float shadowY;
    private float shadowRadius;
    private int shadowColor = 0;
    private int shadowAlpha;
    /**
     * This flag takes part in compareTo, so two beans that differ only here do not match.
     */
    private boolean hasChangedText;


    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontUrl() {
        return this.fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public float getMaxTextSize() {
        return this.maxTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getMinTextSize() {
        return this.minTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public float getNormalTextSize() {
        return this.normalTextSize;
    }

    public void setNormalTextSize(float normalTextSize) {
        this.normalTextSize = normalTextSize;
    }

    public float getLineSpacingMultiplier() {
        return this.lineSpacingMultiplier;
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public float getLineSpacingExtra() {
        return this.lineSpacingExtra;
    }

    public void setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public float getLetterSpace() {
        return this.letterSpace;
    }

    public void setLetterSpace(float letterSpace) {
        this.letterSpace = letterSpace;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return this.textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getStokeColor() {
        return this.stokeColor;
    }

    public void setStokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
    }

    public float getTextStokeWidth() {
        return this.textStokeWidth;
    }

    public void setTextStokeWidth(float textStokeWidth) {
        this.textStokeWidth = textStokeWidth;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public float getShadowX() {
        return this.shadowX;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }

    public float getShadowY() {
        return this.shadowY;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowAlpha() {
        return this.shadowAlpha;
    }

    public void setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public boolean isHasChangedText() {
        return this.hasChangedText;
    }

    public void setHasChangedText(boolean hasChangedText) {
        this.hasChangedText = hasChangedText;
    }

    public String getFontMd5() {
        return this.fontMd5;
    }

    public void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public String getFontPath() {
        return this.fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * Only the resource type is supplied; every text field keeps the default declared above until
     * it is set.
     */
    public WSCustomTextBean(String resourceType) {
        super(resourceType, null, null);
    }

    /**
     * super(bean) copies the sticker part first, then every field of this class is copied.
     */
    public WSCustomTextBean(WSCustomTextBean bean) {
        super(bean);
        this.text = bean.text;
        this.fontUrl = bean.fontUrl;
        this.fontMd5 = bean.fontMd5;
        this.fontPath = bean.fontPath;
        this.maxTextSize = bean.maxTextSize;
        this.minTextSize = bean.minTextSize;
        this.normalTextSize = bean.normalTextSize;
        this.lineSpacingMultiplier = bean.lineSpacingMultiplier;
        this.lineSpacingExtra = bean.lineSpacingExtra;
        this.letterSpace = bean.letterSpace;
        this.textColor = bean.textColor;
        this.textAlpha = bean.textAlpha;
        this.stokeColor = bean.stokeColor;
        this.textStokeWidth = bean.textStokeWidth;
        this.alignment = bean.alignment;
        this.shadowX = bean.shadowX;
        this.shadowY = bean.shadowY;
        this.shadowRadius = bean.shadowRadius;
        this.shadowColor = bean.shadowColor;
        this.shadowAlpha = bean.shadowAlpha;
        this.hasChangedText = bean.hasChangedText;
    }

    /**
     * For another WSCustomTextBean, it returns 0 only if super.compareTo gives 0, both texts are
     * non-empty and equal, and all size, spacing, colour, alpha, stroke, alignment, shadow and
     * hasChangedText values are equal; otherwise it returns 1. The font URL, MD5 and path are not
     * compared. Floats are compared with ==, so 12.0 against 12.000001 gives 1. Two beans with
     * empty text give 1 even if everything else matches. Any other sticker type falls through to
     * WSStickerBean's comparison.
     */
    public int compareTo(WSStickerBean stickerBean) {
        if (stickerBean instanceof WSCustomTextBean) {
            WSCustomTextBean bean = (WSCustomTextBean) stickerBean;
            if (super.compareTo(stickerBean) == 0 && !TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(bean.text) && this.text.equals(bean.text) && this.text.equals(bean.text) && this.maxTextSize == bean.maxTextSize && this.minTextSize == bean.minTextSize && this.normalTextSize == bean.normalTextSize && this.lineSpacingMultiplier == bean.lineSpacingMultiplier && this.lineSpacingExtra == bean.lineSpacingExtra && this.letterSpace == bean.letterSpace && this.textColor == bean.textColor && this.textAlpha == bean.textAlpha && this.stokeColor == bean.stokeColor && this.textStokeWidth == bean.textStokeWidth && this.alignment == bean.alignment && this.shadowX == bean.shadowX && this.shadowY == bean.shadowY && this.shadowRadius == bean.shadowRadius && this.shadowColor == bean.shadowColor && this.shadowAlpha == bean.shadowAlpha && this.hasChangedText == bean.hasChangedText) {
                return 0;
            }
            return 1;
        }
        return super.compareTo(stickerBean);
    }
}

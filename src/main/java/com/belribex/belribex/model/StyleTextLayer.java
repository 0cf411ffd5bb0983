/*
 * Styled text sticker: a StickerLayer whose resource type both constructors set to "4". It adds
 * the text, the paths of its style config file, font and background image, their URLs and md5
 * values, and a flag recording whether the text was changed. Its compareTo narrows the
 * StickerLayer match test with text and config checks.
 */
package com.belribex.belribex.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 样式文字(包含图层)
 */
public final class StyleTextLayer extends StickerLayer implements Serializable {

    private static final long serialVersionUID = -1017222100708726225L;
    private String text; //  文字
    private String configJsonPath; // 配置文件路径
    private String fontUrl; // 字体下载url
    private String bgPath; // 背景图路径
    private boolean hasChangedText; // 是否经过修改文字
    private String jsonMd5; // json文件的md5
    private String fontPath;//字体下载路径
    private String fontMd5;//字体文件的md5
    private String bgMd5;//背景图的md5
    private String bgUrl;//背景图URL

    public StyleTextLayer(String key, List<String> categoryId) {
        super(key, "4", categoryId);
    }

    public StyleTextLayer(StyleTextLayer styleText) {
        super(styleText);
        // The resource type is forced to "4" again whatever the source carried, and the category
        // ids are set a second time after the parent copy.
        setResourceType("4");
        setCategoryIdList(styleText.getCategoryIdList());
        text = styleText.text;
        configJsonPath = styleText.configJsonPath;
        fontUrl = styleText.fontUrl;
        bgPath = styleText.bgPath;
        fontPath = styleText.fontPath;
        fontMd5 = styleText.fontMd5;
        jsonMd5 = styleText.jsonMd5;
        bgMd5 = styleText.bgMd5;
        bgUrl = styleText.bgUrl;
        hasChangedText = styleText.hasChangedText;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Updates the text together with the change flag; the one-argument setText leaves the flag as
     * it was.
     */
    public final void setText(String text, boolean hasChangedText) {
        this.text = text;
        this.hasChangedText = hasChangedText;
    }

    public final String getConfigJsonPath() {
        return configJsonPath;
    }

    public final void setConfigJsonPath(String configJsonPath) {
        this.configJsonPath = configJsonPath;
    }

    public final String getFontUrl() {
        return fontUrl;
    }

    public final void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public final String getBgPath() {
        return bgPath;
    }

    public final void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public final boolean isHasChangedText() {
        return hasChangedText;
    }

    public final void setHasChangedText(boolean hasChangedText) {
        this.hasChangedText = hasChangedText;
    }

    public final String getJsonMd5() {
        return jsonMd5;
    }

    public final void setJsonMd5(String jsonMd5) {
        this.jsonMd5 = jsonMd5;
    }

    public final String getFontMd5() {
        return fontMd5;
    }

    public final void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public final String getFontPath() {
        return fontPath;
    }

    public final void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public final String getBgMd5() {
        return bgMd5;
    }

    public final void setBgMd5(String bgMd5) {
        this.bgMd5 = bgMd5;
    }

    public final String getBgUrl() {
        return bgUrl;
    }

    public final void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    /**
     * A StyleTextLayer matches only when the StickerLayer checks pass, both texts and both config
     * paths are non-empty and equal, and hasChangedText agrees; the font, background and md5
     * fields are ignored. For example, two layers with text "Hi" and the same config path, where
     * only one is marked changed, give 1. Any other StickerLayer, including a plain one, falls
     * back to the parent check.
     */
    @Override
    public int compareTo(StickerLayer stickerLayer) {
        if (stickerLayer instanceof StyleTextLayer) {
            StyleTextLayer styleTextLayer = (StyleTextLayer) stickerLayer;
            if (super.compareTo(stickerLayer) != 0
                    || TextUtils.isEmpty(text) || TextUtils.isEmpty(styleTextLayer.text)
                    || !text.equals(styleTextLayer.text)
                    || TextUtils.isEmpty(configJsonPath) || TextUtils.isEmpty(styleTextLayer.configJsonPath)
                    || !configJsonPath.equals(styleTextLayer.configJsonPath)
                    || hasChangedText != styleTextLayer.hasChangedText) {
                return 1;
            }
            return 0;
        } else {
            return super.compareTo(stickerLayer);
        }
    }
}

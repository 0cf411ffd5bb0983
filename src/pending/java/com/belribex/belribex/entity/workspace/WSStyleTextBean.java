/*
 * Extends the sticker layer into a styled text layer with the fixed resource type "4". It adds the
 * text, a config JSON path, font and background files with their URLs and MD5 values, and a
 * hasChangedText flag. Both constructors pin the resource type, and compareTo adds text checks on
 * top of the sticker match.
 */
package com.belribex.belribex.entity.workspace;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 默认文字工程
 */
public class WSStyleTextBean extends WSStickerBean implements Serializable {

    private static final long serialVersionUID = -1017222100708726225L;

    private String text;
    private String configJsonPath;

    private String bgPath;
    private String fontUrl;
    private String jsonMd5;

    private String fontPath;
    private String fontMd5;

    private String bgUrl;
    private String bgMd5;

    private boolean hasChangedText;


    /**
     * 构造函数
     *
     * @param key            键
     * @param categoryIdList 分类列表
     */
    public WSStyleTextBean(String key, List<String> categoryIdList) {
        super(key, "4", categoryIdList);
    }

    /**
     * Copies through the sticker copy constructor, then sets the resource type back to "4" and
     * copies the styled text fields. String fields are copied by reference.
     */
    public WSStyleTextBean(WSStyleTextBean styleTextBean) {
        super(styleTextBean);
        setResourceType("4");
        setCategoryIdList(styleTextBean.getCategoryIdList());
        text = styleTextBean.text;
        configJsonPath = styleTextBean.configJsonPath;
        fontUrl = styleTextBean.fontUrl;
        bgPath = styleTextBean.bgPath;
        fontPath = styleTextBean.fontPath;
        fontMd5 = styleTextBean.fontMd5;
        jsonMd5 = styleTextBean.jsonMd5;
        bgMd5 = styleTextBean.bgMd5;
        bgUrl = styleTextBean.bgUrl;
        hasChangedText = styleTextBean.hasChangedText;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the text and the hasChangedText flag in one call, so the pair stays consistent for
     * compareTo, which requires the flags to match.
     */
    public void setText(String selectedText, boolean hasChangedText) {
        this.text = selectedText;
        this.hasChangedText = hasChangedText;
    }

    public String getConfigJsonPath() {
        return configJsonPath;
    }

    public void setConfigJsonPath(String configJsonPath) {
        this.configJsonPath = configJsonPath;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public boolean isHasChangedText() {
        return hasChangedText;
    }

    public void setHasChangedText(boolean hasChangedText) {
        this.hasChangedText = hasChangedText;
    }

    public String getJsonMd5() {
        return jsonMd5;
    }

    public void setJsonMd5(String jsonMd5) {
        this.jsonMd5 = jsonMd5;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    public void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String sfontPath) {
        this.fontPath = sfontPath;
    }

    public String getBgMd5() {
        return bgMd5;
    }

    public void setBgMd5(String bgMd5) {
        this.bgMd5 = bgMd5;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    @Override
    public int compareTo(WSStickerBean other) {
        // Starts at 1, so any check below that fails leaves the mismatch result.
        int result = 1;
        if (other instanceof WSStyleTextBean) {
            WSStyleTextBean otherStyleTextBean = (WSStyleTextBean) other;
            // A styled text counts as equal only if the sticker checks pass, both texts and both
            // config JSON paths are non-empty and identical, and hasChangedText matches. Font,
            // background, URL and MD5 fields play no part, and two beans with empty text never
            // match.
            if (super.compareTo(other) == 0
                    && !TextUtils.isEmpty(text)
                    && !TextUtils.isEmpty(otherStyleTextBean.text)
                    && text.equals(otherStyleTextBean.text)
                    && !TextUtils.isEmpty(configJsonPath)
                    && !TextUtils.isEmpty(otherStyleTextBean.configJsonPath)
                    && configJsonPath.equals(otherStyleTextBean.configJsonPath)
                    && hasChangedText == otherStyleTextBean.hasChangedText) {
                result = 0;
            }
        } else {
            // Other is a plain sticker, so only the sticker rules apply and the text fields of
            // this bean are ignored.
            result = super.compareTo(other);
        }
        return result;
    }

}

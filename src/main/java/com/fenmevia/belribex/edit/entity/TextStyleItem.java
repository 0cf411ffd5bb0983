/*
 * Describes one downloadable text style and adapts it to DownloadItem as three files: the image at
 * index 0, a JSON file at index 1 and a font at index 2. The image and JSON go into a per-category
 * style directory, the font into one shared font directory, and each file name is derived from an
 * MD5 so repeated downloads land on the same path. It also carries group, pricing and unlock
 * strings and a DownloadStatus that starts at NONE.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.util.CacheDirs;
import com.belribex.commons.util.CryptoUtils;

import java.io.Serializable;

public final class TextStyleItem implements DownloadItem, Serializable {

    private static final long serialVersionUID = -1184910179773523963L;
    private String id;
    private String productId;
    private String categoryId;
    private String groupName;
    private String groupPreview;
    private String price;
    private String originPrice;
    private String isUnlock;
    private String unlockType;
    private String h5Url;

    private String textStyleId;
    private String preview;
    private String image;
    private String fontUrl;
    private String fontMd5;
    private String jsonUrl;
    private String jsonMd5;

    private String text;

    /**
     * Not transient, so the current status is serialized along with the item.
     */
    private DownloadStatus status = DownloadStatus.NONE;

    public final static String UNLOCK_TYPE_PAID = "2";
    public final static String UNLOCK_TYPE_FREE = "1";

    public final static String IS_UNLOCK_FALSE = "0";
    public final static String IS_UNLOCK_TRUE = "1";


    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final String getGroupPreview() {
        return groupPreview;
    }

    public final void setGroupPreview(String groupPreview) {
        this.groupPreview = groupPreview;
    }

    public final String getPrice() {
        return price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getOriginPrice() {
        return originPrice;
    }

    public final void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public final String getIsUnlock() {
        return isUnlock;
    }

    public final void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public final String getH5Url() {
        return h5Url;
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public final String getTextStyleId() {
        return textStyleId;
    }

    public final void setTextStyleId(String textStyleId) {
        this.textStyleId = textStyleId;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final String getImage() {
        return image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getFontUrl() {
        return fontUrl;
    }

    public final void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public final String getFontMd5() {
        return fontMd5;
    }

    public final void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public final String getJsonUrl() {
        return jsonUrl;
    }

    public final void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public final String getJsonMd5() {
        return jsonMd5;
    }

    public final void setJsonMd5(String jsonMd5) {
        this.jsonMd5 = jsonMd5;
    }

    public final String getUnlockType() {
        return unlockType;
    }

    public final void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final DownloadStatus getStatus() {
        return status;
    }

    public final void setStatus(DownloadStatus status) {
        this.status = status;
    }

    @Override
    public final int getDownloadSize() {
        // All-or-nothing: 3 only when the image, JSON URL and font URL are all non-empty,
        // otherwise 0, so an item missing any one of them reports nothing to download, e.g. an
        // empty font URL gives 0 even with the other two set.
        if (!TextUtils.isEmpty(getJsonUrl()) && !TextUtils.isEmpty(getFontUrl()) && !TextUtils.isEmpty(getImage())) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public final String getDownloadUrl(int index) {
        // Index 0 is the image, 1 the JSON file, and any other index, 2 included, the font.
        if (index == 0) {
            return getImage();
        }
        if (index == 1) {
            return getJsonUrl();
        }
        return getFontUrl();
    }

    @Override
    public final String getFileMD5(int index) {
        if (index == 0) {
            // No MD5 is stored for the image, so null is returned for index 0.
            return null;
        }
        if (index == 1) {
            return getJsonMd5();
        }
        return getFontMd5();
    }


    @Override
    public final String getDestFileDir(int index) {
        // Image and JSON share the style text directory under categoryId, which must be non-null
        // because concat rejects null; the font goes to the font directory without a category
        // segment, so all categories share one font location.
        if (index == 0) {
            return CacheDirs.getPrimaryStyleTextDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
        } else if (index == 1) {
            return CacheDirs.getPrimaryStyleTextDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
        }
        return CacheDirs.getPrimaryFontDir(BelribexApplication.instance).getAbsolutePath();
    }

    @Override
    public final String getDestFileName(int index) {
        if (index == 0) {
            // With no stored image MD5, the name is an MD5 computed over the URL string's bytes,
            // so the same URL always maps to the same file; getBytes uses the platform default
            // charset.
            return CryptoUtils.md5(getImage().getBytes()).concat(".png");
        } else if (index == 1) {
            // The JSON and font names reuse the expected MD5 from the data, so jsonMd5 and fontMd5
            // must be non-null when their index is requested; equal fontMd5 values from different
            // items resolve to the same font file.
            return getJsonMd5().concat(".json");
        }
        return getFontMd5().concat(".font");
    }
}

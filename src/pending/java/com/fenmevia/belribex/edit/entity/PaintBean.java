/*
 * Serializable description of one downloadable brush package, carrying catalogue data (ids, group,
 * pricing, unlock flags, preview images) plus a zip URL and its MD5, and acting as its own
 * Downloadable. getDownloadSize reports one group only when both zip URL and MD5 are non-empty.
 * The URL, MD5 and file name methods ignore the group index, while the target directory switches
 * between two app directories by it. Download state and the local and placeholder flags are plain
 * mutable fields set by callers; nothing here changes them on its own.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.AppDirectories;
import com.fenmevia.belribex.util.downloader.Downloadable;

import java.io.Serializable;

/**
 * Also Serializable, so every non-transient field type here, including Status, must be
 * serializable for writeObject to succeed.
 */
public class PaintBean implements Downloadable, Serializable {

    /**
     * Fixed so previously serialized brushes still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 3498755265183753931L;

    /**
     * Allowed unlockType and isUnlock values, compared as strings; the setters do not enforce
     * them.
     */
    public static final String UNLOCK_TYPE_FREE = "1";
    public static final String UNLOCK_TYPE_PAID = "2";

    public static final String IS_UNLOCK_TRUE = "1";
    public static final String IS_UNLOCK_FALSE = "0";

    private String categoryId;
    private String productId;
    private String groupName;
    private String groupPreview;
    private String unlockType;
    private String price;
    private String originPrice;
    private String isUnlock;
    private String h5Url;
    private String brushId;
    private String name;
    private String preview;
    private String thumb;
    private String zipurl;
    private String zipMd5;

    // 标记下载状态
    private Status status = Status.NONE;

    // 本地资源标记
    private boolean isLocal = false;

    // 不可用的资源标识
    private boolean isPlaceholder = false;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPreview() {
        return groupPreview;
    }

    public void setGroupPreview(String groupPreview) {
        this.groupPreview = groupPreview;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getIsUnlock() {
        return isUnlock;
    }

    public void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getBrushId() {
        return brushId;
    }

    public void setBrushId(String brushId) {
        this.brushId = brushId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getZipurl() {
        return zipurl;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }

    public String getZipMd5() {
        return zipMd5;
    }

    public void setZipMd5(String zipMd5) {
        this.zipMd5 = zipMd5;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public void setPlaceholder(boolean placeholder) {
        isPlaceholder = placeholder;
    }

    // Implements Downloadable
    @Override
    public int getDownloadSize() {
        // There is one download group when both the zip URL and its MD5 are set, and none when
        // either is empty.
        return TextUtils.isEmpty(getZipurl()) || TextUtils.isEmpty(getZipMd5()) ? 0 : 1;
    }

    /**
     * Every group gets the same zip URL, so with a size of 1 the group argument does not change
     * the result.
     */
    @Override
    public String getDownloadUrl(int group) {
        return getZipurl();
    }

    /**
     * Same MD5 for every group index, matching the single zip.
     */
    @Override
    public String getFileMD5(int group) {
        return getZipMd5();
    }

    /**
     * Builds <app dir>/<categoryId>: for categoryId "7", group 1 gives the secondary directory's
     * absolute path plus "/7", and any other group, such as 0, gives the primary directory's path
     * plus "/7". A null categoryId makes concat throw NullPointerException.
     */
    @Override
    public String getDestFileDir(int group) {
        return group == 1
                ? AppDirectories.getSecondaryDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId)
                : AppDirectories.getPrimaryDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
    }

    /**
     * Names the file after its checksum, so zipMd5 "abc" yields "abc.zip"; a null MD5 throws
     * NullPointerException, a case getDownloadSize reports as zero groups.
     */
    @Override
    public String getDestFileName(int group) {
        return getZipMd5().concat(".zip");
    }
}

/*
 * Describes one border as a Serializable bean that also implements Downloadable, so a downloader
 * can fetch its single wf file. The download methods report one file whenever a URL or an MD5 is
 * present. They return the same URL and MD5 for any index and name the file after the MD5 with an
 * ".svg" suffix. The destination folder is a category subfolder of either the border directory or
 * the border cache directory, depending on the index. Unlock state, prices and the local,
 * placeholder and colors values are plain strings or flags that the download methods do not read.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.AppDirectories;
import com.fenmevia.belribex.util.downloader.Downloadable;

import java.io.Serializable;

public class BorderBean implements Downloadable, Serializable {
    private static final long serialVersionUID = -8222700755078361887L;
    /*
     * 边框分类ID
     */
    private String categoryId;
    /*
     * 边框分类名
     */
    private String groupName;
    /*
     * 边框分类封面
     */
    private String groupPreview;
    /*
     * 边框ID
     */
    private String borderId;
    /*
     * 产品ID
     */
    private String productId;
    /*
     * 边框图片地址
     */
    private String preview;
    /*
     * 边框wf文件下载地址
     */
    private String wfUrl;
    /*
     * 边框wf文件的MD5校验
     */
    private String wfMd5;
    /*
     * 边框wf文件版本号
     */
    private String version;
    /*
     * 解锁类型：1：免费，2：付费
     */
    private String unlockType;
    /*
     * 价格
     */
    private String price;
    /*
     * 原价
     */
    private String originPrice;
    /*
     * 是否已解锁，1解锁，0未解锁
     */
    private String isUnlock;
    /*
     * 解锁地址
     */
    private String h5Url;

    /**
     * Starts as NONE and changes only through setStatus.
     */
    private Downloadable.Status status = Downloadable.Status.NONE;

    /**
     * isUnlock is a String, so compare it against these with equals, not ==.
     */
    public static final String IS_UNLOCK_TRUE = "1";
    public static final String IS_UNLOCK_FALSE = "0";

    /**
     * 解锁类型，免费解锁
     */
    public static final String UNLOCK_TYPE_FREE = "1";
    /**
     * 解锁类型，付费解锁
     */
    public static final String UNLOCK_TYPE_PAID = "2";

    /**
     * Plain flags with accessors; neither affects the download methods.
     */
    private boolean isLocal = false;
    private boolean isPlaceholder = false;

    /**
     * Kept as a raw string; nothing here parses it.
     */
    private String colors;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public String getBorderId() {
        return borderId;
    }

    public void setBorderId(String borderId) {
        this.borderId = borderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getWfUrl() {
        return wfUrl;
    }

    public void setWfUrl(String wfUrl) {
        this.wfUrl = wfUrl;
    }

    public String getWfMd5() {
        return wfMd5;
    }

    public void setWfMd5(String wfMd5) {
        this.wfMd5 = wfMd5;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    @Override
    public int getDownloadSize() {
        // Returns 0 only when both URL and MD5 are empty or null. With just one of them set it
        // still returns 1, so getDownloadUrl or getFileMD5 can return null.
        return (TextUtils.isEmpty(getWfUrl()) && TextUtils.isEmpty(getWfMd5())) ? 0 : 1;
    }

    @Override
    public String getDownloadUrl(int index) {
        // The index is ignored, since there is only one file.
        return getWfUrl();
    }

    @Override
    public String getFileMD5(int index) {
        return getWfMd5();
    }

    @Override
    public String getDestFileDir(int index) {
        // Index 1 selects the border directory and any other index the cache directory. Example:
        // categoryId "7" gives the chosen directory path plus "/7". A null categoryId makes concat
        // throw NullPointerException.
        if (index == 1) {
            return AppDirectories.getBorderDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
        } else {
            return AppDirectories.getBorderCacheDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
        }
    }

    @Override
    public String getDestFileName(int index) {
        // Requires a non-null MD5, since concat is called on it. Example: MD5 "abc" gives
        // "abc.svg".
        return getWfMd5().concat(".svg");
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public void setPlaceholder(boolean placeholder) {
        isPlaceholder = placeholder;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }
}

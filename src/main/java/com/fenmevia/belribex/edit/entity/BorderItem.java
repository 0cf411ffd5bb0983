/*
 * Describes one downloadable border and adapts it to DownloadItem: the border is a single file
 * located by wfUrl and checked against wfMd5, written into a per-category mask directory under a
 * name built from that MD5. Alongside the download fields it carries group, pricing and unlock
 * strings per item, a mutable DownloadStatus that starts at NONE, and local and placeholder flags
 * that start false. The download methods read only the stored fields, so categoryId and wfMd5 must
 * be set before a destination is asked for.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.util.CacheDirs;

import java.io.Serializable;

public final class BorderItem implements DownloadItem, Serializable {

    private static final long serialVersionUID = -8222700755078361887L;
    private String categoryId;
    private String groupName;
    private String groupPreview;
    private String borderId;
    private String productId;
    private String preview;
    private String wfUrl;
    private String wfMd5;
    private String version;
    private String unlockType;
    private String price;
    private String originPrice;
    private String isUnlock;
    private String h5Url;
    private String colors;

    /**
     * Status is not transient, so it is serialized with the item and comes back with it when the
     * item is restored.
     */
    private DownloadStatus status = DownloadStatus.NONE;
    public final static String UNLOCK_TYPE_PAID = "2";

    private boolean isLocal = false;

    private boolean isPlaceholder = false;

    public final static String UNLOCK_TYPE_FREE = "1";
    public final static String IS_UNLOCK_FALSE = "0";
    public final static String IS_UNLOCK_TRUE = "1";

    public final String getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public final String getBorderId() {
        return borderId;
    }

    public final void setBorderId(String borderId) {
        this.borderId = borderId;
    }

    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final String getWfUrl() {
        return wfUrl;
    }

    public final void setWfUrl(String wfUrl) {
        this.wfUrl = wfUrl;
    }

    public final String getWfMd5() {
        return wfMd5;
    }

    public final void setWfMd5(String wfMd5) {
        this.wfMd5 = wfMd5;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getUnlockType() {
        return unlockType;
    }

    public final void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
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

    public final DownloadStatus getStatus() {
        return status;
    }

    public final void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public final boolean isLocal() {
        return isLocal;
    }

    public final void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    @Override
    public final int getDownloadSize() {
        // TextUtils.isEmpty counts both null and "" as empty, so the size is 0 only when both the
        // URL and the MD5 are missing; with either present the item reports one file, e.g. a URL
        // with no MD5 still gives 1.
        if(TextUtils.isEmpty(getWfUrl()) && TextUtils.isEmpty(getWfMd5())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final String getDownloadUrl(int index) {
        // The index is ignored because the item describes a single file; getFileMD5 below does the
        // same.
        return getWfUrl();
    }

    @Override
    public final String getFileMD5(int index) {
        return getWfMd5();
    }

    @Override
    public final String getDestFileDir(int index) {
        // Index 1 selects the built-in mask directory and every other index, 0 included, the
        // primary one; both append a slash and categoryId, e.g. categoryId "12" gives <dir>/12.
        // String.concat throws NullPointerException on a null argument, so categoryId must be set.
        if (index == 1) {
            return CacheDirs.getBuiltInBorderMaskDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
        } else
            return CacheDirs.getPrimaryBorderMaskDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
    }

    @Override
    public final String getDestFileName(int index) {
        // The name is the expected MD5 plus ".svg", so items with equal wfMd5 in the same category
        // resolve to the same file; wfMd5 must be non-null here or concat fails.
        return getWfMd5().concat(".svg");
    }

    public final boolean isPlaceholder()
    {
        return isPlaceholder;
    }

    public final void setPlaceholder(boolean placeholder)
    {
        isPlaceholder = placeholder;
    }

    public final String getColors() {
        return colors;
    }

    public final void setColors(String colors) {
        this.colors = colors;
    }
}

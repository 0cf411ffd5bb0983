/*
 * Groups the backgrounds of one category with its unlock and pricing data, and exposes the whole
 * bgList as a multi-file download. It does this by forwarding each position to the bean at that
 * index with position 0. Download state therefore comes from the shared list, and bgList must hold
 * only the beans meant to be fetched.
 */
package com.fenmevia.belribex.edit.entity;

import com.fenmevia.belribex.download.DownloadItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class BackgroundCategory implements DownloadItem, Serializable {
    private static final long serialVersionUID = -2061397087088631982L;
    /**
     * The ISUNLOCK constants are compared against isUnlock and the UNLOCK_TYPE constants against
     * unlockType; "1" appears in both pairs, so a comparison must use the constant that matches
     * the field.
     */
    public static final String ISUNLOCK_TYPE_FALSE = "0";
    public static final String ISUNLOCK_TYPE_TRUE = "1";
    public static final String UNLOCK_TYPE_FREE = "1";
    public static final String UNLOCK_TYPE_CHARGE = "2";

    private String categoryId;
    private String name;
    private String thumb;
    private String preview;
    private String productId;

    //打开方式 免费：1，付费：2
    private String unlockType;
    /**
     * Both prices are kept as strings exactly as received, with no numeric parsing here.
     */
    private String price;
    private String originPrice;
    private String isUnlock;

    //标签属性
    private String labelColor;

    //是否展开（默认不展开）
    private boolean isExpand = false;
    /**
     * Starts empty rather than null, so a fresh category reports a download size of 0; after
     * setBgList(null), every download method throws NullPointerException.
     */
    private List<BackgroundBean> bgList = new ArrayList<BackgroundBean>();
    private String h5Url;
    private boolean isLocalResource = false;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public List<BackgroundBean> getBgList() {
        // Returns the live list, so a caller's changes alter what gets downloaded.
        return bgList;
    }

    public void setBgList(List<BackgroundBean> bgList) {
        // Stores the caller's list reference without copying it.
        this.bgList = bgList;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isLocalResource() {
        return isLocalResource;
    }

    public void setLocalResource(boolean localResource) {
        isLocalResource = localResource;
    }

    @Override
    public int getDownloadSize() {
        // Each bean counts as one item, even a local bean whose own getDownloadSize would report
        // 0.
        return bgList.size();
    }

    @Override
    public String getDownloadUrl(int position) {
        // Valid positions run from 0 to size-1; any other index throws IndexOutOfBoundsException
        // from the list.
        return bgList.get(position).getDownloadUrl(0);
    }

    @Override
    public String getFileMD5(int position) {
        return bgList.get(position).getFileMD5(0);
    }

    @Override
    public String getDestFileDir(int position) {
        // Passing 0 sends each file into the primary background directory under that bean's own
        // categoryId, not this category's.
        return bgList.get(position).getDestFileDir(0);
    }

    @Override
    public String getDestFileName(int position) {
        return bgList.get(position).getDestFileName(0);
    }
}

/*
 * Describes a filter category and offers its filter list as a batch download with one entry per
 * FilterItem. Each position takes its URL and MD5 from that filter, all files go to one directory
 * named after the category id, and each file is named by the filter's MD5 plus ".wf".
 */
package com.fenmevia.belribex.edit.entity;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.util.CacheDirs;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 滤镜类别
 */
public class FilterCategory implements DownloadItem, Serializable {
    private static final long serialVersionUID = 6238812793074038956L;

    /**
     * 分类是否解锁，0代表未解锁
     */
    public static final String ISUNLOCK_TYPE_FALSE = "0";
    /**
     * 分类是否解锁，1代表已解锁
     */
    public static final String ISUNLOCK_TYPE_TRUE = "1";
    /**
     * 收费解锁
     */
    public static final String UNLOCK_TYPE_CHARGE = "2";

    /**
     * 免费解锁
     */
    public static final String UNLOCK_TYPE_FREE = "1";

    /**
     * Every field is a plain string, including the color and the unlock codes; this class neither
     * parses nor checks them.
     */
    private String categoryId;
    private String desc;
    private String labelColor;
    private String name;
    private String preview;
    private String unlockType;
    private String isUnlock;
    private String h5Url;

    private String productId;

    /**
     * Must be set before any download method runs; they index it directly, so a null list throws
     * and the download size is its length.
     */
    private List<FilterItem> filterList;

    public String getCategoryId() {

        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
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

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public List<FilterItem> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<FilterItem> filterList) {
        this.filterList = filterList;
    }

    @Override
    public int getDownloadSize() {
        return filterList.size();
    }

    @Override
    public String getDownloadUrl(int position) {
        return filterList.get(position).getUrl();
    }

    @Override
    public String getFileMD5(int position) {
        return filterList.get(position).getMd5();
    }

    @Override
    public String getDestFileDir(int position) {
        // The position is ignored, so every filter of a category shares this directory.
        return new File(CacheDirs.getPrimaryFilterCategoriesDir(BelribexApplication.instance), getCategoryId()).getAbsolutePath();
    }

    @Override
    public String getDestFileName(int position) {
        // Needs a non-null MD5; e.g. MD5 "abc" is saved as "abc.wf".
        return getFilterList().get(position).getMd5().concat(".wf");
    }
}

/*
 * Describes one downloadable brush. It repeats the owning group's category, product, price and
 * unlock data, adds its own ID, name, preview images and zip location, and carries flags for local
 * and placeholder entries. Through the DownloadItem methods at the end, it presents the zip as a
 * single download: getDownloadSize decides whether there is anything to fetch, and the URL, MD5,
 * directory and file-name methods say where the file comes from and where it lands. The status
 * field lets the item carry its download state between calls, and only setStatus changes it.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.util.CacheDirs;

import java.io.Serializable;

public final class BrushItem implements DownloadItem, Serializable {

    /**
     * These are the same string codes as in BrushGroup; unlockType and isUnlock hold them as
     * Strings, so compare them with equals.
     */
    public static final String UNLOCK_TYPE_FREE = "1";//免费
    public static final String UNLOCK_TYPE_PAID = "2";//付费

    public static final String IS_UNLOCK_TRUE = "1";//已解锁
    public static final String IS_UNLOCK_FALSE = "0";//未解锁

    private static final long serialVersionUID = 3498755265183753931L;
    //类别ID
    private String categoryId;
    //笔刷ID
    private String productId;
    //笔刷名称
    private String groupName;
    //笔刷缩略图
    private String groupPreview;
    //是否免费（产品是否免费）
    private String unlockType;
    //价格
    private String price;
    //原价
    private String originPrice;
    //是否已解锁（0：未解锁；1：已解锁）
    private String isUnlock;
    //笔刷h5
    private String h5Url;
    /**
     * Identifies the single brush, while productId and categoryId above identify its group and
     * category.
     */
    private String brushId;
    //brush名称
    private String name;
    //预览图url
    private String preview;
    //预览图缩略图url
    private String thumb;
    //zip文件下载地址
    private String zipurl;
    //zip文件MD5
    private String zipMd5;
    //是否可替换
    private int isReplaceable;

    /**
     * 本地添加
     */
    private boolean isLocal = false;

    /**
     * 空位占位
     */
    private boolean isPlaceholder = false;

    /**
     * Every item starts as NONE until setStatus is called.
     */
    private DownloadItem.DownloadStatus status = DownloadItem.DownloadStatus.NONE; // status

    public final int getIsReplaceable() {
        return this.isReplaceable;
    }

    public final void setIsReplaceable(int isReplaceable) {
        this.isReplaceable = isReplaceable;
    }

    public final String getCategoryId() {
        return this.categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final String getGroupName() {
        return this.groupName;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final String getGroupPreview() {
        return this.groupPreview;
    }

    public final void setGroupPreview(String groupPreview) {
        this.groupPreview = groupPreview;
    }

    public final String getUnlockType() {
        return this.unlockType;
    }

    public final void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public final String getPrice() {
        return this.price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getOriginPrice() {
        return this.originPrice;
    }

    public final void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public final String getIsUnlock() {
        return this.isUnlock;
    }

    public final void setIsUnlock(String isUnlock) {
        this.isUnlock = isUnlock;
    }

    public final String getH5Url() {
        return this.h5Url;
    }

    public final void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public final String getBrushId() {
        return this.brushId;
    }

    public final void setBrushId(String brushId) {
        this.brushId = brushId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPreview() {
        return this.preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final String getZipurl() {
        return zipurl;
    }

    public final void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }

    public final String getZipMd5() {
        return this.zipMd5;
    }

    public final void setZipMd5(String zipMd5) {
        this.zipMd5 = zipMd5;
    }

    public final DownloadItem.DownloadStatus getStatus() {
        return status;
    }

    public final void setStatus(DownloadItem.DownloadStatus status) {
        this.status = status;
    }

    public final boolean isLocal() {
        return isLocal;
    }

    public final void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public final boolean isPlaceholder() {
        return isPlaceholder;
    }

    public final void setPlaceholder(boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
    }

    /**
     * Reports one file when both the zip URL and the MD5 are set. It is 0 when either is null or
     * empty.
     */
    @Override
    public final int getDownloadSize() {
        return TextUtils.isEmpty(getZipurl()) || TextUtils.isEmpty(getZipMd5()) ? 0 : 1;
    }

    /**
     * The index is ignored; since getDownloadSize is at most 1, the zip URL is the only file.
     */
    @Override
    public final String getDownloadUrl(int i) {
        return getZipurl();
    }

    /**
     * Like getDownloadUrl, this ignores the index and returns the zip MD5, which getDestFileName
     * also uses to name the saved file.
     */
    @Override
    public final String getFileMD5(int i) {
        return getZipMd5();
    }

    /**
     * Index 1 selects the built-in brush directory and any other index selects the secondary brush
     * directory, with categoryId appended as a subfolder. For categoryId "12" and index 0, the
     * result is the secondary directory's absolute path followed by "/12". String.concat throws
     * NullPointerException when categoryId is null, so categoryId must be set before this is
     * called.
     */
    @Override
    public final String getDestFileDir(int i) {
        return (i == 1) ? CacheDirs.getBuiltInBrushDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId) : CacheDirs.getSecondaryBrushDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
    }

    /**
     * Names the file after its MD5, so an MD5 of "abc" gives "abc.zip". zipMd5 must be non-null,
     * because calling concat on null throws NullPointerException.
     */
    @Override
    public final String getDestFileName(int i) {
        return getZipMd5().concat(".zip");
    }

}

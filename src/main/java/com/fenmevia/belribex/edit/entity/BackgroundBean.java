/*
 * Holds one background image's metadata and presents it as a download of at most one file.
 * getDownloadSize reports 0 for a local resource and 1 otherwise. The URL and MD5 always come from
 * image and imageMd5, whatever the position. The destination is a cache directory plus categoryId,
 * and the file name is bgId. BackgroundCategory calls every download method with position 0, so
 * files fetched through a category land in the primary background directory.
 */
package com.fenmevia.belribex.edit.entity;

import android.support.annotation.Keep;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.download.DownloadItem;

import java.io.File;
import java.io.Serializable;

public class BackgroundBean implements DownloadItem, Serializable {
    /**
     * Kept fixed so instances serialized earlier still deserialize while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 499431335067061971L;

    @Keep
    private String bgId;
    @Keep
    private String thumb;
    @Keep
    private String image;
    @Keep
    private String imageMd5;
    @Keep
    private String wfUrl;
    @Keep
    private String wfMd5;
    @Keep
    private String isCre;
    private boolean isColorType;

    private String categoryId;
    private String unlockType;
    private String isUnlock;
    private String h5Url;
    /**
     * Defaults to false, so a new bean counts as one download until it is marked local.
     */
    private boolean isLocalResource = false;
    private DownloadStatus downloadStatus;

    public boolean isColorType() {
        return isColorType;
    }

    public void setColorType(boolean colorType) {
        isColorType = colorType;
    }

    public String getBgId() {
        return bgId;
    }

    public void setBgId(String bgId) {
        this.bgId = bgId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageMd5() {
        return imageMd5;
    }

    public void setImageMd5(String imageMd5) {
        this.imageMd5 = imageMd5;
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

    public String getIsCre() {
        return isCre;
    }

    public void setIsCre(String isCre) {
        this.isCre = isCre;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public boolean isLocalResource() {
        return isLocalResource;
    }

    public void setLocalResource(boolean localResource) {
        isLocalResource = localResource;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public int getDownloadSize() {
        // A local background reports nothing to fetch; any other background reports exactly one
        // file, at position 0.
        return isLocalResource() ? 0 : 1;
    }

    @Override
    public String getDownloadUrl(int position) {
        // The position is ignored, so every position maps to the same image URL.
        return image;
    }

    @Override
    public String getFileMD5(int position) {
        return imageMd5;
    }

    @Override
    public String getDestFileDir(int position) {
        // Position 1 selects the built-in directory, and any other value, including the 0 passed
        // by BackgroundCategory, selects the primary one; for example, position 1 with categoryId
        // "c" yields "<built-in dir>/c". categoryId must be set first, because String.concat
        // throws NullPointerException on null.
        String path;
        if (position == 1) {
            path = CacheDirs.getBuiltInBackgroundDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
        } else {
            path = CacheDirs.getPrimaryBackgroundDir(BelribexApplication.instance).getAbsolutePath().concat("/").concat(categoryId);
        }

        File file = new File(path);
        // Creates the directory and any missing parents as a side effect of the query, so the
        // returned path normally exists already.
        file.mkdirs();
        return path;
    }

    @Override
    public String getDestFileName(int position) {
        // The bare bgId is the file name, with no extension added.
        return bgId;
    }

}

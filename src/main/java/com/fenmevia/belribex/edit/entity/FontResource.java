/*
 * Describes one downloadable font and serves as a single-file DownloadItem. The download size is 1
 * unless both URL and MD5 are empty, every position returns the same URL and MD5, and the file
 * goes to the primary font directory named by the MD5 plus ".font". A DownloadStatus starts at
 * NONE and changes only through setStatus.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.util.CacheDirs;

import java.io.Serializable;

/**
 * 字体资源
 */
public final class FontResource implements DownloadItem, Serializable {
    private static final long serialVersionUID = -2426502962400279879L;

    /**
     * 文字自定义字体jsontag
     */
    private String textCustomId;
    /**
     * 预览图片
     */
    private String preview;
    /**
     * 字体下载地址
     */
    private String fontUrl;
    /**
     * 字体md5
     */
    private String fontMd5;
    /**
     * 字体下载状态
     */
    private DownloadItem.DownloadStatus status = DownloadItem.DownloadStatus.NONE;

    /**
     * 文字自定义字体jsontag
     */
    public final String getTextCustomId() {
        return textCustomId;
    }

    public final void setTextCustomId(String textCustomId) {
        this.textCustomId = textCustomId;
    }

    /**
     * 预览图片
     */
    public final String getPreview() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * 字体下载地址
     */
    public final String getFontUrl() {
        return fontUrl;
    }

    public final void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    /**
     * 字体md5
     */
    public final String getFontMd5() {
        return fontMd5;
    }

    public final void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public final DownloadItem.DownloadStatus getStatus() {
        return status;
    }

    public final void setStatus(DownloadItem.DownloadStatus status) {
        this.status = status;
    }

    @Override
    public final int getDownloadSize() {
        // Example: empty URL and empty MD5 give 0; a URL with an empty MD5 still gives 1.
        return TextUtils.isEmpty(getFontUrl()) && TextUtils.isEmpty(getFontMd5()) ? 0 : 1;
    }

    @Override
    public final String getDownloadUrl(int position) {
        // The position is ignored because there is at most one file.
        return getFontUrl();
    }

    @Override
    public final String getFileMD5(int position) {
        return getFontMd5();
    }

    @Override
    public final String getDestFileDir(int position) {
        return CacheDirs.getPrimaryFontDir(BelribexApplication.instance).getAbsolutePath();
    }

    @Override
    public final String getDestFileName(int position) {
        // Requires a non-null MD5 even when only a URL is set; MD5 "abc" is saved as "abc.font".
        return getFontMd5().concat(".font");
    }
}

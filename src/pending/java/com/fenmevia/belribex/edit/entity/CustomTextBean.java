/*
 * Describes one downloadable font as a Serializable bean. Through Downloadable it exposes a single
 * file: fontUrl is the source, fontMd5 the checksum, and the file is saved in the shared font
 * directory under the MD5 with a ".font" suffix. A status field, starting at NONE, is kept
 * alongside for callers to update.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.AppDirectories;
import com.fenmevia.belribex.util.downloader.Downloadable;

import java.io.Serializable;

public class CustomTextBean implements Downloadable, Serializable {

    private static final long serialVersionUID = -2426502962400279879L;
    /*
     * 字体ID
     */
    private String textCustomId;
    /*
     * 字体封面图
     */
    private String preview;
    /*
     * 字体下载地址
     */
    private String fontUrl;
    /*
     * 字体下载md5校验
     */
    private String fontMd5;

    /**
     * Changes only through setStatus.
     */
    private Downloadable.Status status = Downloadable.Status.NONE;

    public String getTextCustomId() {
        return textCustomId;
    }

    public void setTextCustomId(String textCustomId) {
        this.textCustomId = textCustomId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    public void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public int getDownloadSize() {
        // Returns 0 only when both URL and MD5 are empty or null; one of them alone still counts
        // as one file.
        return (TextUtils.isEmpty(getFontUrl()) && TextUtils.isEmpty(getFontMd5())) ? 0 : 1;
    }

    @Override
    public String getDownloadUrl(int index) {
        // The index is ignored, since there is only one file.
        return getFontUrl();
    }

    @Override
    public String getFileMD5(int index) {
        return getFontMd5();
    }

    @Override
    public String getDestFileDir(int index) {
        // Every font goes into the same directory with no per-item subfolder, so file names differ
        // only by MD5.
        return AppDirectories.getFontDir(BelribexApplication.instance).getAbsolutePath();
    }

    @Override
    public String getDestFileName(int index) {
        // Requires a non-null MD5, since concat throws NullPointerException otherwise. Example:
        // MD5 "abc" gives "abc.font".
        return getFontMd5().concat(".font");
    }
}

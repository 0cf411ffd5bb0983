/*
 * Shared base for shareable media: it holds a media URL, a link title, a thumbnail image,
 * description text and an extras map, and subclasses build on these. Both constructors start the
 * URL and title as empty strings, and hasMediaUrl then decides whether a URL counts as present.
 */
package com.umeng.socialize.media;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类是媒体对象的基类
 */
public abstract class BaseMediaObject implements UMediaObject{
    /**
     * 描述内容
     */
    public String description = null;

    /**
     * 分享缩略图
     */
    protected UMImage image;

    /**
     * Backs getDescription and setDescription, and starts as an empty string rather than null.
     */
    protected String descriptionText = "";

    /**
     * 其他扩展信息
     */
    protected Map<String, Object> extras = new HashMap<String, Object>();
    // 链接多媒体的链接
    protected String mediaUrl;
    protected String qzoneTitle; // 链接多媒体的标题

    /**
     * The URL replaces the empty default, so passing null leaves mediaUrl null and makes
     * hasMediaUrl return false.
     */
    public BaseMediaObject(String url) {
        super();
        mediaUrl = "";
        qzoneTitle = "";
        mediaUrl = url;
    }

    public BaseMediaObject() {
        mediaUrl = "";
        qzoneTitle = "";
    }

    public void setImage(UMImage image) {
        this.image = image;
    }

    public final String getDescription() {
        return descriptionText;
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }

    public final void setDescription(String description) {
        descriptionText = description;
    }

    @Override
    public final String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * 获取分享缩略图
     */
    public UMImage getImage(){
        return image;
    }

    @Override
    public final boolean hasMediaUrl() {
        // Null and empty strings both count as no URL.
        return !TextUtils.isEmpty(mediaUrl);
    }

    public final String getQzoneTitle() {
        return qzoneTitle;
    }

    public final void setQzoneTitle(String qzoneTitle) {
        this.qzoneTitle = qzoneTitle;
    }

    public String toString() {
        return (new StringBuilder("BaseMediaObject [media_url=")).append(mediaUrl).append(", qzone_title=").append(qzoneTitle).append(", qzone_thumb=").append("]").toString();
    }
}

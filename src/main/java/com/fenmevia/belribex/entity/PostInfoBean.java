/*
 * Carries the data for publishing one work: its kind, preview, video, GIF and sticker-archive
 * locations, text, the parent work and author it derives from, a challenge id and topic names. It
 * is a plain holder with paired getters and setters. postType uses the TYPE_ constants, whose
 * numbering differs from SaveBean's: video is 1 here but 3 there.
 */
package com.fenmevia.belribex.entity;

public class PostInfoBean {
    /**
     * @desc:单件作品信息实体类
     */
    private int postType;//标识发布作品的类型 ，图层：0,视频：1,贴纸：2
    private String purl;//预览图
    private String videourl;//视频贴纸用来播放的视频
    private String gifurl;
    private String scale;//宽高比
    private String zipurl;//贴纸下载路径
    private String desc;//文字描述
    private String fromTid;//贴纸的父ID
    private String fromUid;//贴纸的父ID 的作者
    private String challengeId;//挑战赛id
    private String topicNames;//标签
    private String[] reportSticker;

    /**
     * Values 0, 1 and 2 for postType, matching the field comment. setPostType accepts any int.
     */
    public static final int TYPE_TULE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_STICKER = 2;

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getGifurl() {
        return gifurl;
    }

    public void setGifurl(String gifurl) {
        this.gifurl = gifurl;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getZipurl() {
        return zipurl;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFromTid() {
        return fromTid;
    }

    public void setFromTid(String fromTid) {
        this.fromTid = fromTid;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getTopicNames() {
        return topicNames;
    }

    public void setTopicNames(String topicNames) {
        this.topicNames = topicNames;
    }

    /**
     * Returns the stored array itself, so a caller's edits to its elements change this bean.
     * setReportSticker likewise keeps the caller's array rather than a copy.
     */
    public String[] getReportSticker() {
        return reportSticker;
    }

    public void setReportSticker(String[] reportSticker) {
        this.reportSticker = reportSticker;
    }
}

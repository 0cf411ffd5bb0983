/*
 * Holds the values for a publish request as a plain mutable bean: challengeId, fromUid and
 * fromTid, a description, zipurl, gifurl, videourl and purl strings, a scale string, an int
 * postType, topic names and tab ids, and a reportSticker array. No value is checked or derived,
 * and each stays null, or 0 for postType, until its setter runs.
 */
package com.fenmevia.belribex.entity;

public final class PublishData {
    /**
     * MediaItem holds fields with the same names (challengeId, scale, reportSticker); nothing in
     * these two classes copies values from one to the other.
     */
    private String challengeId;
    private String fromUid;
    private String fromTid;
    private String desc;
    private String zipurl;
  private String scale;
  private String gifurl;
  private String videourl;
  private String purl;
 private int postType;
 /**
  * topicNames and tabIds are each a single String, not a list, so joining several values must
  * happen before they are set.
  */
 private String topicNames;
 private String[] reportSticker;
  private String tabIds ;

    public final String getTabIds() {
        return this.tabIds;
    }

    public final void setTabIds(String tabIds) {
        this.tabIds = tabIds;
    }

    public final int getPostType() {
        return this.postType;
    }

    public final void setPostType(int postType) {
        this.postType = postType;
    }

    public final String getPurl() {
        return this.purl;
    }

    public final void setPurl(String purl) {
        this.purl = purl;
    }

    public final String getVideourl() {
        return this.videourl;
    }

    public final void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public final String getGifurl() {
        return this.gifurl;
    }

    public final void setGifurl(String gifurl) {
        this.gifurl = gifurl;
    }

    public final String getScale() {
        return this.scale;
    }

    public final void setScale(String scale) {
        this.scale = scale;
    }

    public final String getZipurl() {
        return this.zipurl;
    }

    public final void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }



    public final String getDesc() {
        return this.desc;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final String getFromTid() {
        return this.fromTid;
    }

    public final void setFromTid(String fromTid) {
        this.fromTid = fromTid;
    }

    public final String getFromUid() {
        return this.fromUid;
    }

    public final void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public final String getChallengeId() {
        return this.challengeId;
    }

    public final void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public final String getTopicNames() {
        return this.topicNames;
    }

    public final void setTopicNames(String topicNames) {
        this.topicNames = topicNames;
    }

    /**
     * Returns the stored array itself, so changing an element through it changes this object's
     * contents.
     */
    public final String[] getReportSticker() {
        return this.reportSticker;
    }

    public final void setReportSticker(String[] reportSticker) {
        this.reportSticker = reportSticker;
    }

}

/*
 * Carries one media entry between Android components as a Parcelable: an int type, image, video,
 * gif, zip and sticker paths, several id and label strings, a Serializable assetsBean and a
 * reportSticker array. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order. The parcel stores no
 * field names, so the write list and the read list must stay in lock-step.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class MediaItem implements Parcelable {
    /**
     * CREATOR is the static field the Parcelable contract requires; Android looks it up by name to
     * rebuild MediaItem objects, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<MediaItem> CREATOR = new Creator() {
        @Override
        public final MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public final MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
    private int type;
    private String imagePath;
    private String videoPath;
    private String gifPath;
    private String zipPath;
    private String stickerPath;
    private String tid;
    private String scale;
    private String fromUserId;
    private String challengeId;
    private String topicName;
    /**
     * Any Serializable fits here because it goes through writeSerializable, which uses Java
     * serialization; its class must be loadable where the parcel is read.
     */
    private Serializable  assetsBean;
    private String[] reportSticker;

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final String getVideoPath() {
        return this.videoPath;
    }

    public final void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public final String getGifPath() {
        return this.gifPath;
    }

    public final void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public final String getZipPath() {
        return this.zipPath;
    }

    public final void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public final String getStickerPath() {
        return this.stickerPath;
    }

    public final void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    public final String getTid() {
        return this.tid;
    }

    public final void setTid(String tid) {
        this.tid = tid;
    }

    public final String getScale() {
        return this.scale;
    }

    public final void setScale(String scale) {
        this.scale = scale;
    }

    public final String getFromUserId() {
        return this.fromUserId;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final String getChallengeId() {
        return this.challengeId;
    }

    public final void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public final String getTopicName() {
        return this.topicName;
    }

    public final void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public final Serializable getAssetsBean() {
        return this.assetsBean;
    }

    public final void setAssetsBean(Serializable assetsBean) {
        this.assetsBean = assetsBean;
    }

    public final String[] getReportSticker() {
        return this.reportSticker;
    }

    public final void setReportSticker(String[] reportSticker) {
        this.reportSticker = reportSticker;
    }

    /**
     * All strings start null and type starts at 0.
     */
    public MediaItem() {
    }

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.imagePath);
        dest.writeString(this.videoPath);
        dest.writeString(this.gifPath);
        dest.writeString(this.zipPath);
        dest.writeString(this.stickerPath);
        dest.writeString(this.tid);
        dest.writeString(this.scale);
        dest.writeString(this.fromUserId);
        dest.writeString(this.challengeId);
        dest.writeString(this.topicName);
        // writeSerializable, writeString and writeStringArray all accept null, so unset fields
        // travel as null and come back as null.
        dest.writeSerializable(this.assetsBean);
        dest.writeStringArray(this.reportSticker);
    }

    /**
     * Called by CREATOR; each read must match the write at the same position.
     */
    protected MediaItem(Parcel in) {
        this.type = in.readInt();
        this.imagePath = in.readString();
        this.videoPath = in.readString();
        this.gifPath = in.readString();
        this.zipPath = in.readString();
        this.stickerPath = in.readString();
        this.tid = in.readString();
        this.scale = in.readString();
        this.fromUserId = in.readString();
        this.challengeId = in.readString();
        this.topicName = in.readString();
        this.assetsBean = in.readSerializable();
        // createStringArray builds a new array, or returns null when null was written.
        this.reportSticker = in.createStringArray();

    }
}

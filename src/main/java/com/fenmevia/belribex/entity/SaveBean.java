/*
 * Bundles the local paths and metadata of one saved work so it can travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor are a pair that must handle
 * the same fields in the same order. CREATOR is what the framework calls to rebuild an instance
 * from that stream. Besides the type int and strings, it carries one arbitrary Serializable object
 * and a string array.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SaveBean implements Parcelable{

    private int type;
    private String imagePath;//保存本地的路径
    private String videoPath;//视频或贴纸视频
    private String gifPath;
    private String zipPath;
    private String stickerPath;
    private String tid;
    private String scale;
    private String fromUserId;
    private String challengeId;
    private String topicName;
    /**
     * Held as any Serializable and parcelled with Java serialization, so every object it reaches
     * must be serializable for writeToParcel to succeed.
     */
    private Serializable assetsBean;

    /**
     * Values 0 to 4 for type. Video is 3 here but 1 in PostInfoBean, so a type has to be mapped,
     * not copied, between the two classes.
     */
    public static final int TYPE_TULE = 0;
    public static final int TYPE_CHANGE_IMAGE = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_PINS = 4;
    private String[] reportSticker;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public Serializable getAssetsBean() {
        return assetsBean;
    }

    public void setAssetsBean(Serializable assetsBean) {
        this.assetsBean = assetsBean;
    }

    public String[] getReportSticker() {
        return reportSticker;
    }

    public void setReportSticker(String[] reportSticker) {
        this.reportSticker = reportSticker;
    }

    public SaveBean() {
    }

    /**
     * Returning 0 declares that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the stream format: type, then the ten strings from imagePath to topicName,
     * then assetsBean, then reportSticker. A new field must go at the same position here and in
     * the Parcel constructor, or every later read gets the wrong value. Null strings, a null
     * assetsBean and a null array are written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeSerializable(this.assetsBean);
        dest.writeStringArray(this.reportSticker);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. assetsBean comes back as a newly
     * deserialized object, not the instance that was written.
     */
    protected SaveBean(Parcel in) {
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
        this.reportSticker = in.createStringArray();
    }

    /**
     * Required by Parcelable. newArray only allocates, and createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator<SaveBean> CREATOR = new Creator<SaveBean>() {
        @Override
        public SaveBean createFromParcel(Parcel source) {
            return new SaveBean(source);
        }

        @Override
        public SaveBean[] newArray(int size) {
            return new SaveBean[size];
        }
    };
}

/*
 * Parcelable topic record holding an id, a name, a colour, a type, a title flag and three int
 * flags. The two public constructors fill different subsets of fields. writeToParcel and the
 * Parcel constructor must keep the same field order so a bean comes back intact after passing
 * through a Parcel.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题类
 */
public class TopicBean implements Parcelable {
    private String topicId;
    private String topicName;
    private String color;
    private String type;
    private boolean isTitle;
    private int isRec;
    private int isHot;
    private int isFlow;

    /**
     * Builds an entry from id, name, type and title flag. The colour is set to null, and the three
     * int flags keep Java's default of 0.
     */
    public TopicBean(String topicId, String topicName, String type, boolean isTitle) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.color = null;
        this.type = type;
        this.isTitle = isTitle;
    }

    /**
     * Builds an entry from a name and a colour only. The id is set to null, type stays null,
     * isTitle stays false, and the int flags are set to 0 explicitly.
     */
    public TopicBean(String topicName, String color) {
        this.topicId = null;
        this.topicName = topicName;
        this.color = color;
        this.isRec = 0;
        this.isHot = 0;
        this.isFlow = 0;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    /**
     * The three int getters are final, so subclasses cannot change what they return.
     */
    public final int getRec() {
        return isRec;
    }

    public void setRec(int rec) {
        isRec = rec;
    }

    public final int getHot() {
        return isHot;
    }

    public void setHot(int hot) {
        isHot = hot;
    }

    public final int getFlow() {
        return isFlow;
    }

    public void setFlow(int flow) {
        isFlow = flow;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order: four strings, one byte for the title flag, then three
        // ints. The Parcel constructor reads in exactly this order, so adding or moving a field on
        // only one side shifts every later read.
        dest.writeString(this.topicId);
        dest.writeString(this.topicName);
        dest.writeString(this.color);
        dest.writeString(this.type);
        // The flag is written as byte 1 for true and 0 for false, and reading treats any non-zero
        // byte as true.
        dest.writeByte(this.isTitle ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isRec);
        dest.writeInt(this.isHot);
        dest.writeInt(this.isFlow);
    }

    protected TopicBean(Parcel in) {
        this.topicId = in.readString();
        this.topicName = in.readString();
        this.color = in.readString();
        this.type = in.readString();
        this.isTitle = in.readByte() != 0;
        this.isRec = in.readInt();
        this.isHot = in.readInt();
        this.isFlow = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild a TopicBean, or an array of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<TopicBean> CREATOR = new Parcelable.Creator<TopicBean>() {
        @Override
        public TopicBean createFromParcel(Parcel source) {
            return new TopicBean(source);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };
}

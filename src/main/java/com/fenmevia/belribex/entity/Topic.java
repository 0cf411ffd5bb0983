/*
 * Parcelable topic with id, name, color and type strings, a title flag and three int markers:
 * isRec, isHot and isFlow. writeToParcel and the Parcel constructor use one fixed order of four
 * strings, one byte and three ints. CREATOR rebuilds topics through that constructor, so any new
 * field must be added at the same point in both.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic implements Parcelable {
    private String topicId;
    private String topicName;
    private String color;
    private String type;

    private boolean isTitle;
    private int isRec;
    private int isHot;
    private int isFlow;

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
     * getRec, getHot and getFlow are final, although their setters and the class are not.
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
        dest.writeString(this.topicId);
        dest.writeString(this.topicName);
        dest.writeString(this.color);
        dest.writeString(this.type);
        // The boolean is sent as one byte, 1 for true and 0 for false, and is read back as true
        // for any nonzero byte.
        dest.writeByte(this.isTitle ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isRec);
        dest.writeInt(this.isHot);
        dest.writeInt(this.isFlow);
    }

    /**
     * Leaves isRec, isHot and isFlow at 0.
     */
    public Topic(String topicId, String topicName, String color, String type, boolean isTitle) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.color = color;
        this.type = type;
        this.isTitle = isTitle;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or values land in the wrong fields.
     */
    protected Topic(Parcel in) {
        this.topicId = in.readString();
        this.topicName = in.readString();
        this.color = in.readString();
        this.type = in.readString();
        this.isTitle = in.readByte() != 0;
        this.isRec = in.readInt();
        this.isHot = in.readInt();
        this.isFlow = in.readInt();
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    /**
     * Builds a topic from only a name and a color: topicId and type are null, isTitle is false and
     * the three markers are 0.
     */
    public Topic(String topicName, String color) {
        this.topicId = null;
        this.topicName = topicName;
        this.color = color;
        this.isRec = 0;
        this.isHot = 0;
        this.isFlow = 0;
    }
}

/*
 * Holds a template's numeric settings, text fields, two string lists and a list of TemplatePoint
 * coordinates, and parcels them. ImageLayer keeps a list of these and writes it with
 * writeTypedList, so this layout is nested inside each layer's parcel. The write order places
 * remark after fadeOutTime and just before the lists, not at its declaration position, and the
 * reader follows that order.
 */
package com.belribex.adjust;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class TemplateData implements Parcelable {
    public int version;
    public int frameCount;
    public String title;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public String previewPath;
    public float opacity;
    public int blendMode;
    public float startTime;
    public float endTime;
    public String musicPath;
    public String author;
    public int maxTracks;
    public int category;
    public float speed;
    public String thumbnailUrl;
    public float volume;
    public float fadeInTime;
    public float fadeOutTime;
    public List<String> tags;
    public List<String> keywords;
    /**
     * remark has no accessor in this class and is only carried through the parcel.
     */
    private String remark;
    public List<TemplatePoint> points;
    public static final Creator<TemplateData> CREATOR = new Creator<TemplateData>() {
        @Override
        public TemplateData createFromParcel(Parcel in) {
            return new TemplateData(in);
        }

        @Override
        public TemplateData[] newArray(int size) {
            return new TemplateData[size];
        }
    };

    public TemplateData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeInt(this.frameCount);
        dest.writeString(this.title);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeFloat(this.rotation);
        dest.writeString(this.previewPath);
        dest.writeFloat(this.opacity);
        dest.writeInt(this.blendMode);
        dest.writeFloat(this.startTime);
        dest.writeFloat(this.endTime);
        dest.writeString(this.musicPath);
        dest.writeString(this.author);
        dest.writeInt(this.maxTracks);
        dest.writeInt(this.category);
        dest.writeFloat(this.speed);
        dest.writeString(this.thumbnailUrl);
        dest.writeFloat(this.volume);
        dest.writeFloat(this.fadeInTime);
        dest.writeFloat(this.fadeOutTime);
        dest.writeString(this.remark);
        // writeStringList and writeTypedList prefix a count, with -1 for a null list, so
        // createStringArrayList and createTypedArrayList can restore either null or the exact
        // size.
        dest.writeStringList(this.tags);
        dest.writeStringList(this.keywords);
        dest.writeTypedList(this.points);
    }

    protected TemplateData(Parcel in) {
        this.version = in.readInt();
        this.frameCount = in.readInt();
        this.title = in.readString();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.rotation = in.readFloat();
        this.previewPath = in.readString();
        this.opacity = in.readFloat();
        this.blendMode = in.readInt();
        this.startTime = in.readFloat();
        this.endTime = in.readFloat();
        this.musicPath = in.readString();
        this.author = in.readString();
        this.maxTracks = in.readInt();
        this.category = in.readInt();
        this.speed = in.readFloat();
        this.thumbnailUrl = in.readString();
        this.volume = in.readFloat();
        this.fadeInTime = in.readFloat();
        this.fadeOutTime = in.readFloat();
        this.remark = in.readString();
        this.tags = in.createStringArrayList();
        this.keywords = in.createStringArrayList();
        // Points are rebuilt with TemplatePoint.CREATOR because writeTypedList stored no class
        // names.
        this.points = in.createTypedArrayList(TemplatePoint.CREATOR);
    }

    /**
     * One x, y coordinate pair of a template, parceled as two floats in x, y order.
     */
    public static final class TemplatePoint implements Parcelable {
        public float posX;
        public float posY;

        public TemplatePoint() {
        }

        public static final Creator<TemplatePoint> CREATOR = new Creator<TemplatePoint>() {
            @Override
            public TemplatePoint createFromParcel(Parcel in) {
                return new TemplatePoint(in);
            }

            @Override
            public TemplatePoint[] newArray(int size) {
                return new TemplatePoint[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.posX);
            dest.writeFloat(this.posY);
        }

        /**
         * Reads posX then posY to match writeToParcel; CREATOR calls this when the outer point
         * list is rebuilt.
         */
        protected TemplatePoint(Parcel in) {
            this.posX = in.readFloat();
            this.posY = in.readFloat();
        }
    }
}

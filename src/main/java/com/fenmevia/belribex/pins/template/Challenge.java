package com.fenmevia.belribex.pins.template;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One online poster template of the poster store (missing class, written from its callers:
 * PinAdapter, PosterCategoryFragment, PosterEditFragment, PinsFragment, PinsMainActivity).
 * Read by Gson from the poster list; progress and downloading are the list's download state.
 * free is "0" for a paid poster.
 */
public class Challenge implements Parcelable {
    private String posterId;
    private String url;
    private String md5;
    private String image;
    private String free;
    private int width;
    private int height;
    private transient int progress;
    private transient boolean downloading;

    public String getPosterId() { return posterId; }
    public String getUrl() { return url; }
    public String getMd5() { return md5; }
    public String getImage() { return image; }
    public String getFree() { return free; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(posterId);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeString(image);
        dest.writeString(free);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            Challenge c = new Challenge();
            c.posterId = in.readString();
            c.url = in.readString();
            c.md5 = in.readString();
            c.image = in.readString();
            c.free = in.readString();
            c.width = in.readInt();
            c.height = in.readInt();
            return c;
        }

        @Override
        public Challenge[] newArray(int size) { return new Challenge[size]; }
    };
}

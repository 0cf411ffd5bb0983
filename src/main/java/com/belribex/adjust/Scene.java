/*
 * Groups a size, a depth value, bounds, a name and an ordered list of ImageLayer objects into one
 * parcelable scene; writeToParcel and the Parcel constructor follow the same field order.
 */
package com.belribex.adjust;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class Scene implements Parcelable {
    public int width;
    public int height;
    public int depth;
    public Rect bounds;
    public String name;
    public List<ImageLayer> layers;
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    public Scene() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.depth);
        dest.writeParcelable(this.bounds, flags);
        dest.writeString(this.name);
        // writeList tags each element with its type and class name, so the reader must pass
        // ImageLayer's class loader to rebuild the layers.
        dest.writeList(this.layers);
    }

    protected Scene(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.depth = in.readInt();
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
        this.name = in.readString();
        // readList only appends to a list it is given, so a fresh ArrayList is created first, and
        // the field is never null after unparceling.
        this.layers = new ArrayList<>();
        in.readList(this.layers, ImageLayer.class.getClassLoader());
    }
}

/*
 * Carries one text style (font name and sizes, stroke, spacing, alignment, shadow values, color
 * lists and anchor points) and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens every field in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two sequences must change together, or values
 * shift into the wrong fields. It declares the same field names and types as Poster.PosterText,
 * except that points uses this class's own Serializable Point2.
 */
package com.fenmevia.belribex.pins.template;

import java.util.ArrayList;
import java.util.List;

public final class TextStyle implements android.os.Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance and newArray to size typed arrays when
     * unparceling arrays of TextStyle. The creator is declared with the raw Creator type, which is
     * why both methods return Object and Object[].
     */
    public static final android.os.Parcelable.Creator<TextStyle> CREATOR = new android.os.Parcelable.Creator() {

        @Override
        public final Object createFromParcel(android.os.Parcel parcel) {
            return new TextStyle(parcel);
        }

        @Override
        public final Object[] newArray(int length) {
            // Returns an array of the requested length filled with nulls, as the Creator contract
            // expects.
            return new TextStyle[length];
        }
    };
    private List<Point2> points;
    private int max_length;
    private int text_type;
    private String text;
    private float shadow_dx;
    private float shadow_dy;
    private String text_name;
    private String font_name;
    private float font_size;
    private float max_font_size;
    private float min_font_size;
    private String stroke_color;
    private String alignment;
    private float stroke_size;
    private float line_space;
    private float label_space;
    private int color_style;
    private float shadow_opacity;
    private int shadow_enabled;
    private String shadow_color;
    private float shadow_radius;
    private List<String> color;
    private List<String> background_color;
    private int background_color_style;

    public final int getBackground_color_style() {
        return background_color_style;
    }

    public final void setBackground_color_style(int background_color_style) {
        this.background_color_style = background_color_style;
    }

    public final int getText_type() {
        return text_type;
    }

    public final void setText_type(int text_type) {
        this.text_type = text_type;
    }

    public final String getFont_name() {
        return font_name;
    }

    public final void setFont_name(String font_name) {
        this.font_name = font_name;
    }

    public final float getFont_size() {
        return font_size;
    }

    public final void setFont_size(float font_size) {
        this.font_size = font_size;
    }

    public final float getMax_font_size() {
        return max_font_size;
    }

    public final void setMax_font_size(float max_font_size) {
        this.max_font_size = max_font_size;
    }

    public final float getMin_font_size() {
        return min_font_size;
    }

    public final void setMin_font_size(float min_font_size) {
        this.min_font_size = min_font_size;
    }

    public final String getStroke_color() {
        return stroke_color;
    }

    public final void setStroke_color(String stroke_color) {
        this.stroke_color = stroke_color;
    }

    public final float getStroke_size() {
        return stroke_size;
    }

    public final void setStroke_size(float stroke_size) {
        this.stroke_size = stroke_size;
    }

    public final int getColor_style() {
        return color_style;
    }

    public final void setColor_style(int color_style) {
        this.color_style = color_style;
    }

    public final float getLine_space() {
        return line_space;
    }

    public final void setLine_space(float line_space) {
        this.line_space = line_space;
    }

    public final float getLabel_space() {
        return label_space;
    }

    public final void setLabel_space(float label_space) {
        this.label_space = label_space;
    }

    public final String getAlignment() {
        return alignment;
    }

    public final void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final int getMax_length() {
        return max_length;
    }

    public final void setMax_length(int max_length) {
        this.max_length = max_length;
    }

    public final int getShadow_enabled() {
        return shadow_enabled;
    }

    public final void setShadow_enabled(int shadow_enabled) {
        this.shadow_enabled = shadow_enabled;
    }

    public final float getShadow_radius() {
        return shadow_radius;
    }

    public final void setShadow_radius(float shadow_radius) {
        this.shadow_radius = shadow_radius;
    }

    public final String getShadow_color() {
        return shadow_color;
    }

    public final void setShadow_color(String shadow_color) {
        this.shadow_color = shadow_color;
    }

    public final float getShadow_opacity() {
        return shadow_opacity;
    }

    public final void setShadow_opacity(float shadow_opacity) {
        this.shadow_opacity = shadow_opacity;
    }

    public final float getShadow_dx() {
        return shadow_dx;
    }

    public final void setShadow_dx(float shadow_dx) {
        this.shadow_dx = shadow_dx;
    }

    public final float getShadow_dy() {
        return shadow_dy;
    }

    public final void setShadow_dy(float shadow_dy) {
        this.shadow_dy = shadow_dy;
    }

    public final String getText_name() {
        return text_name;
    }

    public final void setText_name(String text_name) {
        this.text_name = text_name;
    }

    public final List<String> getBackground_color() {
        return background_color;
    }

    public final void setBackground_color(List<String> background_color) {
        this.background_color = background_color;
    }

    public final List<String> getColor() {
        return color;
    }

    public final void setColor(List<String> color) {
        this.color = color;
    }

    public final List<Point2> getPoints() {
        return points;
    }

    public final void setPoints(List<Point2> points) {
        this.points = points;
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only case that would set
     * CONTENTS_FILE_DESCRIPTOR.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(android.os.Parcel parcel, int flags) {
        // Ints, floats and strings are written first, in the order fixed here. A string written as
        // null comes back as null from readString.
        parcel.writeInt(background_color_style);
        parcel.writeInt(text_type);
        parcel.writeString(font_name);
        parcel.writeFloat(font_size);
        parcel.writeFloat(max_font_size);
        parcel.writeFloat(min_font_size);
        parcel.writeString(stroke_color);
        parcel.writeFloat(stroke_size);
        parcel.writeInt(color_style);
        parcel.writeFloat(line_space);
        parcel.writeFloat(label_space);
        parcel.writeString(alignment);
        parcel.writeString(text);
        parcel.writeInt(max_length);
        parcel.writeInt(shadow_enabled);
        parcel.writeFloat(shadow_radius);
        parcel.writeString(shadow_color);
        parcel.writeFloat(shadow_opacity);
        parcel.writeFloat(shadow_dx);
        parcel.writeFloat(shadow_dy);
        parcel.writeString(text_name);
        // writeStringList writes a length, or -1 for null, followed by each string;
        // createStringArrayList in the constructor turns -1 back into null.
        parcel.writeStringList(background_color);
        parcel.writeStringList(color);
        // writeList stores each Point2 through writeValue, which uses Java serialization for
        // Serializable objects; a null list is written as length -1.
        parcel.writeList(points);
    }

    /**
     * Leaves every field at its default, with numbers at 0 and references at null, including both
     * color lists and points.
     */
    public TextStyle() {

    }

    // Reads the fields in the same order as writeToParcel writes them
    protected TextStyle(android.os.Parcel parcel) {
        background_color_style = parcel.readInt();
        text_type = parcel.readInt();
        font_name = parcel.readString();
        font_size = parcel.readFloat();
        max_font_size = parcel.readFloat();
        min_font_size = parcel.readFloat();
        stroke_color = parcel.readString();
        stroke_size = parcel.readFloat();
        color_style = parcel.readInt();
        line_space = parcel.readFloat();
        label_space = parcel.readFloat();
        alignment = parcel.readString();
        text = parcel.readString();
        max_length = parcel.readInt();
        shadow_enabled = parcel.readInt();
        shadow_radius = parcel.readFloat();
        shadow_color = parcel.readString();
        shadow_opacity = parcel.readFloat();
        shadow_dx = parcel.readFloat();
        shadow_dy = parcel.readFloat();
        text_name = parcel.readString();
        background_color = parcel.createStringArrayList();
        color = parcel.createStringArrayList();
        // A fresh list is filled by readList. When points was written as null, its count is -1,
        // the read loop adds nothing, and points ends up empty rather than null.
        points = new ArrayList<>();
        // Point2's class loader is passed so the serialized points can be resolved back to Point2
        // objects.
        parcel.readList(points, Point2.class.getClassLoader());
    }

    /**
     * Implements Serializable so writeList can parcel it; its float fields stay 0 until set.
     */
    public static class Point2 implements java.io.Serializable {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }


}

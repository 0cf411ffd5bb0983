/*
 * Describes one image layer and parcels all of it: placement rectangles, transform, visibility,
 * mask bytes, shader and gradient settings, a blend mode and a list of TemplateData. Enum fields
 * are written as their ordinal, with -1 for null, and are restored by indexing values(). The
 * gradient direction is written as its index in the GradientDirection table. Two static helpers
 * read an ImageView's image matrix to find where the drawable is drawn and how far it is rotated,
 * and they do not touch layer fields. Scene keeps a list of these layers.
 */
package com.belribex.adjust;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.util.List;

/**
 * 自定义图片图层类
 */
public class ImageLayer implements Parcelable {
    /**
     * 图片缩放类型
     */
    public enum ImageScaleType {
        /**
         * The parcel code stores ordinal(), not nativeInt, so reordering these constants changes
         * what saved parcels decode to.
         */
        FITXY(0), REPEAT(1);

        private ImageScaleType(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        final int nativeInt;
    }

    /**
     * 渐变类型
     */
    public enum GradientType {
        /**
         * As with ImageScaleType, the parcel stores ordinal(), so the position of each constant
         * persists and nativeInt does not.
         */
        LINEAR_GRADIENT(0), RADIAL_GRADIENT(1);

        private GradientType(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        final int nativeInt;
    }

    /**
     * 渐变方向
     */
    public static final class GradientDirection {
        /**
         * Directions run from 1 to 8, so 0 can mean no direction; the parcel code maps value v to
         * index v - 1 in VALUES.
         */
        public static final int TOP_BOTTOM = 1, TR_BL = 2, RIGHT_LEFT = 3, BR_TL = 4, BOTTOM_TOP = 5, BL_TR = 6,
                LEFT_RIGHT = 7, TL_BR = 8;
        private static final int[] VALUES = {TOP_BOTTOM, TR_BL, RIGHT_LEFT, BR_TL, BOTTOM_TOP, BL_TR,
                LEFT_RIGHT, TL_BR};

        protected GradientDirection() {
        }

        public static int[] values() {
            // Returns a copy so callers cannot change the shared table that the parcel reader
            // indexes into.
            return VALUES.clone();
        }
    }

    public int shaderColor;
    /**
     * i.e. colors for {@link Shader}.
     */
    public int[] colors;
    /**
     * color stops for {@link Shader}.
     */
    public float[] colorStops;
    public float gradientAngle;
    public int repeatCount;
    public int zIndex;
    public int direction;
    /**
     * {@link ImageScaleType}
     */
    public ImageScaleType scaleType;
    /**
     * {@link Shader.TileMode}
     */
    public Shader.TileMode tileMode;
    public byte[] maskData;
    public float[] positions;
    public String sourcePath;
    /**
     * {@link GradientType}
     */
    public GradientType gradientType;
    /**
     * the float value of transparency.
     */
    public float alpha;
    public float rotation;
    public float shadowRadius;
    public float shadowOffset;
    public boolean hasMask;
    public boolean flipped;
    public int extraFlags;
    public boolean visible;
    /**
     * locked has no accessor in this class and is only carried through the parcel.
     */
    private boolean locked;
    public PorterDuff.Mode porterDuffMode;
    public RectF clipRect;
    public RectF displayRect;
    public PointF pivot;
    public Rect cropRect;

    public Rect paddingRect;

    public String label;
    public List<TemplateData> templates;

    public ImageLayer() {
    }


    /**
     * Finds the drawable's on-screen rectangle in view coordinates from the matrix translation and
     * one scale factor. The scale stays 1 only when MSCALE_X is 1 and equals MSCALE_Y; otherwise
     * it is sqrt(MSCALE_X² + MSKEW_Y²), and that one factor sizes both width and height. Example:
     * bounds 100 by 50, scale 2, no skew and translation (10, 20) give RectF(10, 20, 210, 120).
     * The view must have a drawable, or getBounds throws a NullPointerException.
     */
    public static RectF getDisplayedImageRect(ImageView imageView) {
        Matrix matrix = imageView.getImageMatrix();
        Rect rect = imageView.getDrawable().getBounds(); //原图大小
        float scaleX = 1.0f;
        float[] values = new float[9];
        matrix.getValues(values);
        if (values[Matrix.MSCALE_X] != 1.0f || values[Matrix.MSCALE_X] != values[Matrix.MSCALE_Y]) {
            scaleX = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        }
        float dbx = values[Matrix.MTRANS_X];
        float dby = values[Matrix.MTRANS_Y];
        float imageZoomX = rect.width() * scaleX + dbx;
        float imageZoomY = rect.height() * scaleX + dby;
        return new RectF(dbx, dby, imageZoomX, imageZoomY);

    }


    /**
     * Returns the rotation in degrees as -atan2(MSKEW_X, MSCALE_X). For a matrix rotated by 90
     * degrees, MSCALE_X is 0 and MSKEW_X is -1, so atan2 gives -90 and the result is 90; an
     * unrotated matrix gives 0.
     */
    public static float getImageRotation(ImageView imageView) {
        Matrix matrix = imageView.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        double radians = values[1];
        float angle = -(float) (Math.atan2(radians, values[0]) * (180 / Math.PI));
        // Because -0.0f == 0.0f is true, this also matches positive zero, and in either case the
        // result becomes positive zero, so callers never see -0.0.
        if (angle == -0.0f) {
            angle = 0.0f;
        }
        return angle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cropRect, flags);
        dest.writeParcelable(this.paddingRect, flags);
        dest.writeParcelable(this.displayRect, flags);
        dest.writeFloat(this.alpha);
        dest.writeParcelable(this.pivot, flags);
        dest.writeFloat(this.rotation);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flipped ? (byte) 1 : (byte) 0);
        dest.writeString(this.sourcePath);
        dest.writeInt(this.zIndex);
        dest.writeByte(this.hasMask ? (byte) 1 : (byte) 0);
        dest.writeByteArray(this.maskData);
        // Enums are stored as ordinal(), with -1 standing for null, so the reader can restore null
        // without a separate flag.
        dest.writeInt(this.tileMode == null ? -1 : this.tileMode.ordinal());
        dest.writeIntArray(this.colors);
        dest.writeInt(this.shaderColor);
        dest.writeFloatArray(this.colorStops);
        dest.writeFloatArray(this.positions);
        dest.writeFloat(this.gradientAngle);
        dest.writeInt(this.repeatCount);
        dest.writeInt(this.scaleType == null ? -1 : this.scaleType.ordinal());
        dest.writeInt(this.porterDuffMode == null ? -1 : this.porterDuffMode.ordinal());
        dest.writeString(this.label);
        dest.writeParcelable(this.clipRect, flags);
        dest.writeFloat(this.shadowRadius);
        dest.writeFloat(this.shadowOffset);
        dest.writeInt(this.gradientType == null ? -1 : this.gradientType.ordinal());
        // Direction v (1 to 8) is stored as v - 1, and 0 is stored as -1. The reader indexes
        // GradientDirection.values() with it, so RIGHT_LEFT (3) is written as 2 and read back as
        // 3.
        dest.writeInt(this.direction == 0 ? -1 : (this.direction - 1));
        // writeTypedList writes each TemplateData without a class name, so the reader must use
        // TemplateData.CREATOR.
        dest.writeTypedList(this.templates);
        dest.writeInt(this.extraFlags);
    }

    protected ImageLayer(Parcel in) {
        this.cropRect = in.readParcelable(Rect.class.getClassLoader());
        this.paddingRect = in.readParcelable(Rect.class.getClassLoader());
        this.displayRect = in.readParcelable(RectF.class.getClassLoader());
        this.alpha = in.readFloat();
        this.pivot = in.readParcelable(PointF.class.getClassLoader());
        this.rotation = in.readFloat();
        this.visible = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.flipped = in.readByte() != 0;
        this.sourcePath = in.readString();
        this.zIndex = in.readInt();
        this.hasMask = in.readByte() != 0;
        this.maskData = in.createByteArray();
        int tmpGradientTile = in.readInt();
        // A stored ordinal outside the range of Shader.TileMode.values() throws
        // ArrayIndexOutOfBoundsException here, and the same holds for the other ordinal reads
        // below.
        this.tileMode = tmpGradientTile == -1 ? null : Shader.TileMode.values()[tmpGradientTile];
        this.colors = in.createIntArray();
        this.shaderColor = in.readInt();
        this.colorStops = in.createFloatArray();
        this.positions = in.createFloatArray();
        this.gradientAngle = in.readFloat();
        this.repeatCount = in.readInt();
        int scaleType = in.readInt();
        this.scaleType = scaleType == -1 ? null : ImageScaleType.values()[scaleType];
        int porterMode = in.readInt();
        this.porterDuffMode = porterMode == -1 ? null : PorterDuff.Mode.values()[porterMode];
        this.label = in.readString();
        this.clipRect = in.readParcelable(RectF.class.getClassLoader());
        this.shadowRadius = in.readFloat();
        this.shadowOffset = in.readFloat();
        int tmpGradientType = in.readInt();
        this.gradientType = tmpGradientType == -1 ? null : GradientType.values()[tmpGradientType];
        int tmpDirection = in.readInt();
        this.direction = tmpDirection == -1 ? 0 : GradientDirection.values()[tmpDirection];
        // The list is rebuilt with TemplateData.CREATOR, and a list written as null comes back as
        // null.
        this.templates = in.createTypedArrayList(TemplateData.CREATOR);
        this.extraFlags = in.readInt();
    }

    public static final Creator<ImageLayer> CREATOR = new Creator<ImageLayer>() {
        @Override
        public ImageLayer createFromParcel(Parcel source) {
            return new ImageLayer(source);
        }

        @Override
        public ImageLayer[] newArray(int size) {
            return new ImageLayer[size];
        }
    };

}

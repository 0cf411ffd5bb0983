/*
 * Holds one image's crop state (free rotation, quarter-turn orientation, scale and a crop
 * rectangle) plus three image paths, and maps between a source bitmap and its cropped result. The
 * crop rectangle is kept as four floats in a space running from -1 to 1 across the image and
 * centered on it; getCropRect scales it by half the bitmap's width and height, swapped for odd
 * quarter turns, to get pixel bounds around the image center. createCropBitmap renders the
 * rotated, scaled source through those bounds into a new bitmap, and pushBitmap draws an edited
 * crop back onto a full-size bitmap with the inverse transform. Neither Parcel nor Java
 * serialization carries the bitmap, so getBitmap returns null afterwards until setBitmap is
 * called.
 */
package com.fenmevia.belribex.edit.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 待编辑图
 */
public final class EditCropBitmap implements Parcelable, Serializable {

    /**
     * Java serialization keeps the non-transient fields, including the four crop floats, and drops
     * the bitmap and the cached RectF.
     */
    private static final long serialVersionUID = 6516216486059537310L;
    /**
     * 图片路径
     */
    private String imgPath;
    /**
     * 美白后的图片路径
     */
    private String whiteningImgPath;

    /**
     * 祛黑眼圈后的图片路径
     */
    private String dispelBlackImgPath;
    /**
     * 当前待裁剪图片的角度
     */
    private float rotateAngle;
    /**
     * 当前缩放倍数
     */
    private float rotateBitmapScale;
    /**
     * Only multiples of 90 are read by getCropRect. An odd quotient (90, 270, -90) swaps width
     * and height.
     */
    private int orientationAngle;
    /**
     * 当前图像被缩小的最大值宽
     */
    private int cropScaleW;
    /**
     * 当前图像被缩小的最大值高
     */
    private int cropScaleH;
    /**
     * 原图
     */
    private transient Bitmap bitmap;
    /**
     * 当前原图的裁剪的比例,原始比例left-1，top-1，right1，bottom1
     */
    private transient RectF scaleCropRect = new RectF();

    /**
     * These four floats are the stored crop rectangle and are what equals, Parcel and Java
     * serialization rely on; scaleCropRect is only a view rebuilt from them on every
     * getScaleCropRect call.
     */
    private float scaleCropLeft;
    private float scaleCropTop;
    private float scaleCropRight;
    private float scaleCropBottom;


    public EditCropBitmap() {
    }

    /**
     * The bitmap is not parceled, so it is null here; the field initializer still supplies a
     * RectF.
     */
    protected EditCropBitmap(Parcel in) {
        imgPath = in.readString();
        whiteningImgPath = in.readString();
        dispelBlackImgPath = in.readString();
        rotateAngle = in.readFloat();
        rotateBitmapScale = in.readFloat();
        orientationAngle = in.readInt();
        cropScaleW = in.readInt();
        cropScaleH = in.readInt();
        scaleCropLeft = in.readFloat();
        scaleCropTop = in.readFloat();
        scaleCropRight = in.readFloat();
        scaleCropBottom = in.readFloat();
    }

    public static final Creator<EditCropBitmap> CREATOR = new Creator<EditCropBitmap>() {
        @Override
        public EditCropBitmap createFromParcel(Parcel in) {
            return new EditCropBitmap(in);
        }

        @Override
        public EditCropBitmap[] newArray(int size) {
            return new EditCropBitmap[size];
        }
    };

    /**
     * 比较两个图的裁剪参数是否相同
     */
    @Override
    public final boolean equals(Object o) {
        // Compares only crop parameters through their getters, with RectF.equals checking the four
        // sides; paths and bitmap are ignored, so two different images with the same crop are
        // equal.
        boolean result = false;
        if (o instanceof EditCropBitmap) {
            EditCropBitmap editCrop = (EditCropBitmap) o;
            if (this.getRotateAngle() == editCrop.getRotateAngle() && this.getOrientationAngle() == editCrop.getOrientationAngle()
                    && this.getRotateBitmapScale() == editCrop.getRotateBitmapScale() && this.getCropScaleW() == editCrop.getCropScaleW()
                    && this.getCropScaleH() == editCrop.getCropScaleH() && this.getScaleCropRect().equals(editCrop.getScaleCropRect())) {

                result = true;
            }
        }
        return result;
    }

    /**
     * 创建一个默认的EditBitmap
     */
    public static EditCropBitmap createDefaultEditEditBitmap(Bitmap resourceBitmap) {
        // Example: on an 800x600 bitmap, -1, -1, 1, 1 gives getCropRect bounds -400, -300, 400,
        // 300, so createCropBitmap returns the whole image unrotated at 800x600.
        EditCropBitmap editCropBitmap = new EditCropBitmap();
        editCropBitmap.setBitmap(resourceBitmap);
        editCropBitmap.setRotateAngle(0);
        editCropBitmap.setOrientationAngle(0);
        editCropBitmap.setRotateBitmapScale(1);
        editCropBitmap.setCropScale(0, 0);
        editCropBitmap.setScaleCropRect(-1, -1, 1, 1);
        return editCropBitmap;
    }


    /**
     * 继承另外一个EditBitmap,继承它的所有附加属性,不包括图像
     */
    public final synchronized void updateCrop(EditCropBitmap editCropBitmap) {
        // Both overloads lock this instance; the nested call re-enters the same lock.
        updateCrop(editCropBitmap, false);
    }

    /**
     * 继承另外一个EditBitmap,继承它的所有附加属性,包括图像
     */
    public final synchronized void updateCrop(EditCropBitmap source, boolean withBitmap) {
        // With withBitmap true the source's Bitmap reference is shared, not copied.
        if (withBitmap == true) {
            this.setBitmap(source.getBitmap());
        }
        // Image paths are not copied, only crop parameters.
        this.setRotateAngle(source.getRotateAngle());
        this.setOrientationAngle(source.getOrientationAngle());
        this.setRotateBitmapScale(source.getRotateBitmapScale());
        this.setCropScale(source.getCropScaleW(), source.getCropScaleH());
        this.setScaleCropRect(source.getScaleCropRect());
    }

    /**
     * 图片路径
     */
    public final String getImgPath() {
        return imgPath;
    }

    public final void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * 美白后的图片路径
     */
    public final String getWhiteningImgPath() {
        return whiteningImgPath;
    }

    public final void setWhiteningImgPath(String whiteningImgPath) {
        this.whiteningImgPath = whiteningImgPath;
    }

    /**
     * 祛黑眼圈后的图片路径
     */
    public final String getDispelBlackImgPath() {
        return dispelBlackImgPath;
    }

    public final void setDispelBlackImgPath(String dispelBlackImgPath) {
        this.dispelBlackImgPath = dispelBlackImgPath;
    }
    /**
     * 当前图像被缩小的最大值宽
     */
    public final int getCropScaleW() {
        return cropScaleW;
    }

    /**
     * 当前图像被缩小的最大值高
     */
    public final int getCropScaleH() {
        return cropScaleH;
    }

    /**
     * 当前图像被缩小的最大值
     *
     * @param scaleW 宽
     * @param scaleH 高
     */
    public final void setCropScale(int scaleW, int scaleH) {
        this.cropScaleW = scaleW;
        this.cropScaleH = scaleH;
    }

    /**
     * 原图
     */
    public final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 当前旋转的缩放大小
     */
    public final float getRotateBitmapScale() {
        return rotateBitmapScale;
    }

    /**
     * 设置缩放大小
     */
    public final void setRotateBitmapScale(float scale) {
        this.rotateBitmapScale = scale;
    }

    /**
     * 原图
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final RectF getScaleCropRect() {
        // Java deserialization leaves this transient field null because field initializers do not
        // run then, so it is recreated on demand.
        if (scaleCropRect == null) {
            scaleCropRect = new RectF();
        }
        // Overwrites the cached RectF from the floats on each call, so direct edits to a returned
        // RectF are lost at the next call.
        scaleCropRect.set(scaleCropLeft, scaleCropTop, scaleCropRight, scaleCropBottom);
        return scaleCropRect;
    }

    public final void setScaleCropRectEmpty() {
        this.setScaleCropRect(0, 0, 0, 0);
    }

    /**
     * 当前裁剪范围,比例
     */
    public final void setScaleCropRect(RectF scaleRect) {
        this.getScaleCropRect().left = scaleRect.left;
        this.getScaleCropRect().top = scaleRect.top;
        this.getScaleCropRect().right = scaleRect.right;
        this.getScaleCropRect().bottom = scaleRect.bottom;

        // getScaleCropRect reads these floats back, so these assignments are what store the new
        // crop.
        scaleCropLeft = scaleRect.left;
        scaleCropTop = scaleRect.top;
        scaleCropRight = scaleRect.right;
        scaleCropBottom = scaleRect.bottom;
    }

    public final void setScaleCropRect(float left, float top, float right, float bottom) {
        this.getScaleCropRect().left = left;
        this.getScaleCropRect().top = top;
        this.getScaleCropRect().right = right;
        this.getScaleCropRect().bottom = bottom;

        // As in the RectF overload, these float assignments are the stored crop.
        scaleCropLeft = left;
        scaleCropTop = top;
        scaleCropRight = right;
        scaleCropBottom = bottom;
    }

    /**
     * 原图的角度
     */
    public final float getRotateAngle() {
        return rotateAngle;
    }

    /**
     * 原图的角度
     */
    public final void setRotateAngle(float angle) {
        this.rotateAngle = angle;
    }

    /**
     * 原图的角度
     */
    public final int getOrientationAngle() {
        return orientationAngle;
    }

    /**
     * 原图的角度
     */
    public final void setOrientationAngle(int angle) {
        this.orientationAngle = angle;
    }

    @Override
    public final String toString() {
        // Prints the cached scaleCropRect field directly, so it shows whatever the last
        // getScaleCropRect call left there, or null after Java deserialization.
        return "EditCropBitmap{" +
                "bitmap=" + bitmap +
                ", rotateAngle=" + rotateAngle +
                ", rotateBitmapScale=" + rotateBitmapScale +
                ", orientationAngle=" + orientationAngle +
                ", scaleCropRect=" + scaleCropRect +
                '}';
    }

    public static Bitmap createCropBitmap(EditCropBitmap editBitmap) {
        // A null argument throws a NullPointerException instead of returning null.
        if (editBitmap == null) {
            throw new NullPointerException();
        }
        return editBitmap.createCropBitmap();
    }

    /**
     * 根据裁剪参数，生成一个裁剪图
     */
    public final Bitmap createCropBitmap() {
        return createCropBitmap(this.getBitmap());
    }


    public final Bitmap createCropBitmap(Bitmap sourcebitmap) {
        Bitmap resultBitmap = null;
        if (sourcebitmap != null) {
            // Bounds are centered on the image center; with the 800x600 default, src is -400,
            // -300, 400, 300, giving width 800 and height 600.
            Rect src = this.getCropRect(sourcebitmap);
            final int width = src.width();
            final int height = src.height();
            // An empty crop from setScaleCropRectEmpty gives zero width and height, which
            // Bitmap.createBitmap rejects.
            resultBitmap = Bitmap.createBitmap(width, height, sourcebitmap.getConfig());
            resultBitmap.setHasAlpha(sourcebitmap.hasAlpha());
            Paint mPaint = new Paint();
            mPaint.setFilterBitmap(true);
            mPaint.setAntiAlias(true);

            Canvas canvas = new Canvas(resultBitmap);
            // Puts the image center at (-left, -top) so the crop's top-left corner lands at 0, 0;
            // for the 800x600 default the center sits at 400, 300.
            canvas.translate(-src.left, -src.top);
            canvas.rotate(this.getRotateAngle());
            canvas.rotate(this.getOrientationAngle());
            canvas.scale(this.getRotateBitmapScale(), this.getRotateBitmapScale());
            // Drawing the source centered on the origin makes the rotations and scale pivot on its
            // middle; for 800x600 it is drawn from -400, -300.
            canvas.drawBitmap(sourcebitmap, (-sourcebitmap.getWidth() / 2f), (-sourcebitmap.getHeight() / 2f), mPaint);
            // Detaches the canvas so it no longer refers to resultBitmap.
            canvas.setBitmap(null);
        }
        return resultBitmap;
    }


    /**
     * @param orignal      原始待刷新的禁止复原的图
     * @param refreshInner 刷新后的画布
     */
    public final Bitmap pushBitmap(Bitmap orignal, Bitmap refreshInner) {
        if (orignal == null) {
            throw new NullPointerException();
        }
        if (refreshInner == null) {
            throw new NullPointerException();
        }
        // getBitmap() must be non-null here, since sizes are checked against it.
        if (orignal.getWidth() != getBitmap().getWidth() || orignal.getHeight() != getBitmap().getHeight()) {
            throw new IllegalArgumentException("提供的画布大小与原图大小不一致");
        }
        // Bounds come from orignal, which matches the held bitmap's size, so refreshInner must
        // have the size createCropBitmap would produce.
        Rect src = this.getCropRect(orignal);
        if (refreshInner.getWidth() != src.width() || refreshInner.getHeight() != src.height()) {
            throw new IllegalArgumentException("需要刷新的画布与裁剪区域不一致 -- childBitmap w: " + refreshInner.getWidth() + ", h: " + refreshInner.getHeight() + " ; cropRect w: " + src.width() + ", h: " + src.height());
        }
        Paint mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        // Draws into orignal itself, so it must be mutable; the same object is returned, modified.
        Canvas canvas = new Canvas(orignal);
        // Reverses createCropBitmap: from the image center, rotate back by both angles, divide out
        // the scale, then move to the crop center. With the 800x600 default and scale 1 the crop
        // center is 0, 0, so refreshInner is drawn from 0, 0 over the whole image.
        canvas.translate(orignal.getWidth() / 2, orignal.getHeight() / 2);
        canvas.rotate(-this.getRotateAngle());
        canvas.rotate(-this.getOrientationAngle());
        canvas.scale(1f / this.getRotateBitmapScale(), 1f / this.getRotateBitmapScale());
        canvas.translate(src.centerX(), src.centerY());
        canvas.drawBitmap(refreshInner, -(refreshInner.getWidth() / 2), (-refreshInner.getHeight() / 2), mPaint);
        canvas.setBitmap(null);
        return orignal;
    }


    /**
     * 获取当前图片的裁剪框的实际坐标点
     */
    public final Rect getCropRect() {
        return getCropRect(this.getBitmap());

    }

    /**
     * 获取当前图片的裁剪框的实际坐标点,使用传入的宽高计算
     */
    public final Rect getCropRectNoOrientation(int imgWidth, int imgHeight) {
        RectF crop = this.getScaleCropRect();
        Rect dest = new Rect();
        // Same scaling as getCropRect without the quarter-turn swap; casts truncate toward zero,
        // e.g. left -0.5 and width 801 give -200.25, stored as -200.
        dest.left = (int) ((crop.left * imgWidth) / 2f);
        dest.right = (int) ((crop.right * imgWidth) / 2f);
        dest.top = (int) ((crop.top * imgHeight) / 2f);
        dest.bottom = (int) ((crop.bottom * imgHeight) / 2f);
        return dest;
    }


    /**
     * 获取当前图片的裁剪框的实际坐标点
     */
    public final Rect getCropRect(Bitmap sourceBitmap) {
        if (sourceBitmap == null) {
            // Because of this, getCropRect() returns null while no bitmap is held.
            return null;
        } else {
            // The quotient is truncated, so 45 and 180 give no swap while 135 does.
            boolean isOrientation = ((this.getOrientationAngle() / 90) % 2) != 0;
            Rect dest = null;
            RectF crop = this.getScaleCropRect();
            dest = new Rect();
            if (isOrientation == false) {

                dest.left = (int) ((crop.left * sourceBitmap.getWidth()) / 2f);
                dest.right = (int) ((crop.right * sourceBitmap.getWidth()) / 2f);
                dest.top = (int) ((crop.top * sourceBitmap.getHeight()) / 2f);
                dest.bottom = (int) ((crop.bottom * sourceBitmap.getHeight()) / 2f);
            } else {
                // For a quarter turn the horizontal span is measured against the height: on
                // 800x600 the default crop becomes -300, -400, 300, 400, a 600x800 result.
                dest.left = (int) ((crop.left * sourceBitmap.getHeight()) / 2f);
                dest.right = (int) ((crop.right * sourceBitmap.getHeight()) / 2f);
                dest.top = (int) ((crop.top * sourceBitmap.getWidth()) / 2f);
                dest.bottom = (int) ((crop.bottom * sourceBitmap.getWidth()) / 2f);
            }
            return dest;
        }
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the reads in the Parcel constructor.
        dest.writeString(imgPath);
        dest.writeString(whiteningImgPath);
        dest.writeString(dispelBlackImgPath);
        dest.writeFloat(rotateAngle);
        dest.writeFloat(rotateBitmapScale);
        dest.writeInt(orientationAngle);
        dest.writeInt(cropScaleW);
        dest.writeInt(cropScaleH);
        dest.writeFloat(scaleCropLeft);
        dest.writeFloat(scaleCropTop);
        dest.writeFloat(scaleCropRight);
        dest.writeFloat(scaleCropBottom);
    }
}

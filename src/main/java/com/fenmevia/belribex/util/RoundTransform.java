/*
 * A Glide transformation that center-crops a bitmap to the requested size, then draws it through a
 * rounded rectangle. Its four corner radii are given in dp and stored in pixels. The disk cache
 * key and equals both depend on the radii, so Glide keeps results for different corners apart,
 * while hashCode uses only a fixed name.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public final class RoundTransform extends BitmapTransformation {

    private float topLeft;
    private float topRight;
    private float bottomLeft;
    private float bottomRight;

    private byte[] cacheKey;

    /**
     * @param context 上下文
     * @param dp      圆角
     */
    public RoundTransform(Context context, float dp) {
        this(context, dp, dp, dp, dp);
    }

    /**
     * @param context 上下文
     * @param tl      左上角圆角
     * @param tr      右上角圆角
     * @param br      右下角圆角
     * @param bl      左下角圆角
     */
    public RoundTransform(Context context, float tl, float tr, float br, float bl) {
        // Each radius is converted from dp to px and rounded half up: 8 dp at density 2.75 gives
        // 8*2.75+0.5 = 22.5, stored as 22. A radius of zero stays exactly zero.
        this((tl == 0) ? 0 : (int) (context.getResources().getDisplayMetrics().density * tl + 0.5f)
                , (tr == 0) ? 0 : (int) (context.getResources().getDisplayMetrics().density * tr + 0.5f)
                , (br == 0) ? 0 : (int) (context.getResources().getDisplayMetrics().density * br + 0.5f)
                , (bl == 0) ? 0 : (int) (context.getResources().getDisplayMetrics().density * bl + 0.5f)
        );

    }

    private RoundTransform(float tl, float tr, float br, float bl) {
        this.topLeft = tl;
        this.topRight = tr;
        this.bottomRight = br;
        this.bottomLeft = bl;

        // The key joins the radii as text; four radii of 22 give the suffix "22.022.022.022.0", so
        // transforms with different corners are cached separately.
        this.cacheKey = ("com.fenmevia.belribex.util.GlideRoundTransform" + tl + tr + br + bl).getBytes(Key.CHARSET);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        // The bitmap returned by TransformationUtils.centerCrop is what gets rounded, and its size becomes
        // the output size.
        return roundBitmap(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    /**
     * Returns null when centerCrop yields null. The source is painted through a clamped shader, so
     * only the inside of the path is drawn.
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (null == source) {
            return null;
        }

        // pool.get, unlike getDirty, returns a cleared bitmap, so pixels outside the rounded path
        // stay transparent in this ARGB_8888 result.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0.0f, 0.0f, source.getWidth(), source.getHeight());
        // addRoundRect takes an x and a y radius for each corner in the order top-left, top-right,
        // bottom-right, bottom-left, which is why each value appears twice.
        final float[] rids = new float[]{this.topLeft, this.topLeft, this.topRight, this.topRight,
                this.bottomRight, this.bottomRight, this.bottomLeft, this.bottomLeft};
        Path path = new Path();
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        canvas.drawPath(path, paint);

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey);
    }

    @Override
    public int hashCode() {
        // All instances share one hash, which stays consistent with equals because equal objects
        // always have equal hashes; equals then tells the radii apart.
        return "com.fenmevia.belribex.util.GlideRoundTransform".hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundTransform
                && ((RoundTransform) o).topLeft == topLeft
                && ((RoundTransform) o).bottomLeft == bottomLeft
                && ((RoundTransform) o).topRight == topRight
                && ((RoundTransform) o).bottomRight == bottomRight;
    }
}

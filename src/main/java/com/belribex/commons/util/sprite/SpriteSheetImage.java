package com.belribex.commons.util.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belribex.commons.util.anim.LoadingDrawable;

/**
 * A bitmap holding equal frames of frameWidth x frameHeight, left to right and then top to
 * bottom, with one duration (ms) per frame.
 */
public class SpriteSheetImage implements LoadingDrawable.Frames {
    private final Bitmap bitmap;
    private final int frameWidth;
    private final int frameHeight;
    private final int[] durations;
    private final Rect src = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SpriteSheetImage(Bitmap bitmap, int frameWidth, int frameHeight, int[] durations) {
        this.bitmap = bitmap;
        this.frameWidth = frameWidth > 0 ? frameWidth : bitmap.getWidth();
        this.frameHeight = frameHeight > 0 ? frameHeight : bitmap.getHeight();
        this.durations = durations;
    }

    @Override
    public int getFrameCount() {
        int count = (bitmap.getWidth() / frameWidth) * (bitmap.getHeight() / frameHeight);
        return Math.min(count, durations.length);
    }

    @Override
    public int getDuration(int frame) {
        return durations[frame];
    }

    @Override
    public int getWidth() {
        return frameWidth;
    }

    @Override
    public int getHeight() {
        return frameHeight;
    }

    @Override
    public void draw(Canvas canvas, int frame, Rect bounds) {
        int columns = bitmap.getWidth() / frameWidth;
        int x = (frame % columns) * frameWidth;
        int y = (frame / columns) * frameHeight;
        src.set(x, y, x + frameWidth, y + frameHeight);
        canvas.drawBitmap(bitmap, src, bounds, paint);
    }
}

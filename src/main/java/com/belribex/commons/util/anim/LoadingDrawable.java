package com.belribex.commons.util.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.belribex.commons.util.anim.config.LoadingConfig;
import com.belribex.commons.util.sprite.SpriteSheetImage;

/** Frame animation over a sprite sheet or a list of drawables; loops until stopped. */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {
    /** What the drawable plays: frames with their durations, each drawn into given bounds. */
    public interface Frames {
        int getFrameCount();

        int getDuration(int frame);

        int getWidth();

        int getHeight();

        void draw(Canvas canvas, int frame, Rect bounds);
    }

    private final Frames frames;
    private int frame;
    private boolean running;
    private boolean stopped;

    public LoadingDrawable(SpriteSheetImage sprite) {
        this.frames = sprite;
    }

    public LoadingDrawable(LoadingConfig config) {
        this.frames = config;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames.getFrameCount() > 0) {
            frames.draw(canvas, frame, getBounds());
        }
        if (!running && !stopped && frames.getFrameCount() > 1) {
            start();
        }
    }

    @Override
    public void run() {
        frame = (frame + 1) % frames.getFrameCount();
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + frames.getDuration(frame));
    }

    @Override
    public void start() {
        stopped = false;
        if (!running && frames.getFrameCount() > 1) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + frames.getDuration(frame));
        }
    }

    @Override
    public void stop() {
        stopped = true;
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

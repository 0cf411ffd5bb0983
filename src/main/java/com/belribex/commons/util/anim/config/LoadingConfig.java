package com.belribex.commons.util.anim.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.belribex.commons.util.anim.LoadingDrawable;

/** Frames given as drawable resource ids, each with its duration in ms; loaded when shown. */
public class LoadingConfig implements LoadingDrawable.Frames {
    private final Context context;
    private final int[] frameIds;
    private final int[] durations;
    private int loadedFrame = -1;
    private Drawable loaded;

    public LoadingConfig(Context context, int[] frameIds, int[] durations) {
        this.context = context.getApplicationContext();
        this.frameIds = frameIds;
        this.durations = durations;
    }

    private Drawable frame(int i) {
        if (i != loadedFrame) {
            loaded = ContextCompat.getDrawable(context, frameIds[i]);
            loadedFrame = i;
        }
        return loaded;
    }

    @Override
    public int getFrameCount() {
        return frameIds.length;
    }

    @Override
    public int getDuration(int frame) {
        return durations[frame];
    }

    @Override
    public int getWidth() {
        Drawable d = frameIds.length > 0 ? frame(0) : null;
        return d == null ? -1 : d.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        Drawable d = frameIds.length > 0 ? frame(0) : null;
        return d == null ? -1 : d.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas, int i, Rect bounds) {
        Drawable d = frame(i);
        if (d != null) {
            d.setBounds(bounds);
            d.draw(canvas);
        }
    }
}

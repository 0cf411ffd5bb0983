/*
 * Decodes a list of image files into bitmap frames once, in the constructor, then hands them out
 * in a repeating cycle through nextFrame. nextFrame and getHalfWidth share frameIndex, so the
 * width reported belongs to the frame the next call will return.
 */
package com.fenmevia.belribex.edit.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class FrameAnimator {

    private Context context;
    private List<Bitmap> frames;
    private Bitmap currentFrame;
    private int frameIndex;

    public FrameAnimator(Context context, List<String> brushPaths) {

        this.context = context;
        frames = new ArrayList<>();
        Bitmap f;
        String path;
        for (int i = 0; i < brushPaths.size(); i++) {
            path = brushPaths.get(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= 26) {//Android 8.0
                options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            }
            f = BitmapFactory.decodeFile(path, options);
            // Files that fail to decode are skipped, so there can be fewer frames than paths.
            if (f != null) {
                frames.add(f);
            }
        }
        frameIndex = 0;
    }


    /**
     * Returns the frame at frameIndex and moves the index forward, wrapping to 0 after the last
     * frame; with three frames, successive calls return 0, 1, 2, 0. Returns null when no file
     * decoded.
     */
    public final Bitmap nextFrame() {
        if (frames == null || frames.size() <= 0) {
            return null;
        }
        if (frameIndex >= frames.size()) {
            frameIndex = 0;
            currentFrame = frames.get(frameIndex);
        } else {
            currentFrame = frames.get(frameIndex);
            advanceIndex();
        }
        return currentFrame;
    }

    private void advanceIndex() {
        if (frameIndex + 1 < frames.size()) {
            frameIndex++;
        } else {
            frameIndex = 0;
        }
    }

    /**
     * The width is halved as an int before widening to float, so a width of 101 gives 50.0; with
     * no frames this returns 0.
     */
    public final float getHalfWidth() {
        return frames != null && frames.size() > 0 ? frames.get(frameIndex).getWidth() / 2 : 0;
    }

}

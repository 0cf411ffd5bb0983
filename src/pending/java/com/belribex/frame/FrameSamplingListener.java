/*
 * Samples frames from a decoder at fixed steps: each stopFeeding call moves the extractor to the
 * next sampling point, onFrameRendered turns each rendered frame into a Bitmap for the listener,
 * and the decoder is cancelled once frameCount bitmaps have gone out. With frameCount and
 * stepSeconds both fixed at 1, the first call seeks to 0, the second returns true, and the first
 * delivered bitmap triggers cancel.
 */
package com.belribex.frame;

import android.graphics.Bitmap;
import android.media.MediaExtractor;

import com.belribex.video.decoder.VideoDecoder;

final class FrameSamplingListener implements VideoDecoder.DecodeListener {
    final FrameExtractor extractor;
    final int frameCount;
    final long stepSeconds;
    final EglCapture capture;
    final FrameExtractor.OnBitmapReady listener;
    final VideoDecoder decoder;

    private int seekIndex;
    private int decodedCount;

    FrameSamplingListener(FrameExtractor extractor, EglCapture capture, FrameExtractor.OnBitmapReady listener, VideoDecoder decoder) {
        this.extractor = extractor;
        this.frameCount = 1;
        this.stepSeconds = 1;
        this.capture = capture;
        this.listener = listener;
        this.decoder = decoder;

        this.seekIndex = 0;
        this.decodedCount = 0;
    }

    // Seeks to the next sampling point until the requested number of frames has been fed.
    @Override
    public final boolean stopFeeding(MediaExtractor extractor) {
        if (this.seekIndex == this.frameCount)
            return true;

        // The position is stepSeconds * seekIndex * 1000, so seekIndex 0 gives seekTo(0); the sync
        // mode lands on the key frame closest to that position.
        extractor.seekTo(this.stepSeconds * this.seekIndex * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        this.seekIndex++;
        return false;
    }

    @Override
    public final boolean shouldSkipFrame(long presentationTimeMilli) {
        return false;
    }

    @Override
    public final void onFrameRendered(long presentationTimeMilli) {
        this.capture.awaitFrame();
        EglCapture frameCapture = this.capture;
        frameCapture.surfaceTexture.updateTexImage();
        frameCapture.renderer.drawFrame(frameCapture.surfaceTexture);
        Bitmap bitmap = this.capture.captureBitmap();
        // Counted before the callback so the check below includes the bitmap just delivered; with
        // == the decoder is cancelled exactly when the count reaches frameCount.
        this.decodedCount++;
        this.listener.onBitmapReady(bitmap);
        if (this.decodedCount == this.frameCount)
            this.decoder.cancel();
    }

    @Override
    public final void onEndOfStream() {
    }
}

/*
 * Pulls still frames out of a video file as Bitmaps. Each request builds an off-screen EglCapture
 * with an OES texture renderer, points a new decoder at its surface, and turns rendered frames
 * into Bitmaps passed to an OnBitmapReady callback. extractBitmap samples through a
 * FrameSamplingListener into a FirstBitmapListener and returns what that stored; extractFrameAt
 * seeks first and cancels after one frame. Active decoders sit in a shared set so cancelAll can
 * stop them from another thread.
 */
package com.belribex.frame;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.os.Build;

import com.belribex.video.decoder.MediaCodecDecoder;
import com.belribex.video.decoder.VideoDecoder;
import com.belribex.video.codec.seek.SeekableDecoder;
import com.belribex.player.sync.SyncedFrameSource;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class FrameExtractor {
    public interface OnBitmapReady {
        void onBitmapReady(Bitmap bitmap);
    }

    private String path;
    private VideoDecoder.VideoInfo videoInfo;
    /**
     * Guarded by its own monitor; each decoder is added before decoding and removed in a finally
     * block, so the set holds only decoders whose decode call is still in progress.
     */
    private final Set<VideoDecoder> decoders = new HashSet<>();

    public FrameExtractor(String path) {
        this.path = path;
    }

    /**
     * Probes the file with its own decoder once and caches the result, with a second check under
     * the lock so two racing first calls do not both probe it.
     */
    public final VideoDecoder.VideoInfo getVideoInfo() throws IOException {
        if (videoInfo == null)
            synchronized (this) {
                if (videoInfo == null)
                    videoInfo = new MediaCodecDecoder(new File(path)).getVideoInfo();
            }
        return videoInfo;
    }

    public final Bitmap extractBitmap() throws Exception {
        // A quarter-turn rotation swaps the output size: 90 gives 1 % 2 == 1 and swaps, 180 gives
        // 2 % 2 == 0 and keeps it, 270 gives 3 % 2 == 1 and swaps.
        boolean needSwapSize = getVideoInfo().rotation / 90 % 2 == 1;
        int width = needSwapSize ? getVideoInfo().height : getVideoInfo().width;
        int height = needSwapSize ? getVideoInfo().width : getVideoInfo().height;
        final Bitmap[] bitmaps = new Bitmap[1];
        decodeFrames(width, height, new FirstBitmapListener(this, bitmaps));
        return bitmaps[0];
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void decodeFrames(int width, int height, OnBitmapReady listener) throws Exception {
        // The first test always holds, so decoding runs only if duration / 1000 is at least 1; a
        // duration of 999 gives 0, nothing is decoded, and extractBitmap returns null.
        if (1 > 0 && 1 <= (int)(getVideoInfo().duration / 1000)) {
            EglCapture capture = new EglCapture(width, height);
            capture.setRenderer(new OesTextureRenderer());
            VideoDecoder decoder = new MediaCodecDecoder(new File(path));
            synchronized (decoders) {
                decoders.add(decoder);
            }
            try {
                decoder.setSurface(capture.surface);
                decoder.setDecodeListener(new FrameSamplingListener(this, capture, listener, decoder));
                decoder.decode();
            } finally {
                capture.release();
                synchronized (decoders) {
                    decoders.remove(decoder);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void extractFrameAt(long time, final OnBitmapReady listener) throws Exception {
        // The capture size is fixed at 200 by 356 whatever the video's own size or rotation.
        final EglCapture capture = new EglCapture(200, 356);
        capture.setRenderer(new OesTextureRenderer());
        final SeekableDecoder decoder = new SyncedFrameSource(new MediaCodecDecoder(new File(path)));
        synchronized (decoders) {
            decoders.add(decoder);
        }
        try {
            decoder.setSurface(capture.surface);
            // Seeks to the requested time and flushes before the listener is set and decode
            // starts.
            decoder.seek(time);
            decoder.flush();
            decoder.setDecodeListener(new VideoDecoder.DecodeListener() {
                @Override
                public final boolean stopFeeding(MediaExtractor extractor) {
                    return false;
                }

                @Override
                public final boolean shouldSkipFrame(long presentationTimeMilli) {
                    return false;
                }

                @Override
                public final void onFrameRendered(long presentationTimeMilli) {
                    // Waits for the new frame, latches it into the texture, draws it and reads
                    // back the pixels, then cancels so the listener gets only this one bitmap.
                    capture.awaitFrame();
                    capture.surfaceTexture.updateTexImage();
                    capture.renderer.drawFrame(capture.surfaceTexture);
                    Bitmap captureBitmap = capture.captureBitmap();
                    listener.onBitmapReady(captureBitmap);
                    decoder.cancel();
                }

                @Override
                public final void onEndOfStream() {

                }
            });
            decoder.decode();
        } finally {
            capture.release();
            synchronized (decoders) {
                decoders.remove(decoder);
            }
        }
    }

    public final void cancelAll() {
        // Cancels while holding the set's lock, so no decoder is added or removed during the loop.
        synchronized (decoders) {
            for (VideoDecoder mDecoder : decoders)
                mDecoder.cancel();
        }
    }
}

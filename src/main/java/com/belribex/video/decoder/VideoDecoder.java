/*
 * Extends Player with a decode listener, an output Surface and a metadata query.
 */
package com.belribex.video.decoder;

import android.media.MediaExtractor;
import android.view.Surface;

import java.io.IOException;

public interface VideoDecoder extends Player {

    void setDecodeListener(VideoDecoder.DecodeListener listener);

    void setSurface(Surface surface);

    VideoDecoder.VideoInfo getVideoInfo() throws IOException;

    interface DecodeListener {

        /**
         * 此帧是否需要被drop
         */
        boolean shouldSkipFrame(long renderingTimeUs);

        void onFrameRendered(long renderingTimeUs);

        void onEndOfStream();

        boolean stopFeeding(MediaExtractor extractor);
    }

    final class VideoInfo {
        /**
         * Package-private, unlike the other fields, so only classes in this package can read or
         * set the mime type.
         */
        String mime;
        public int width;
        public int height;
        public int rotation;
        public long duration;
    }

}

package com.belribex.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Encodes the frames drawn on encoder.inputSurface as 720x1280 H.264 into an MP4 file (video track only). */
public final class VideoEncoder {
    public final Encoder encoder;
    public EncoderTracks tracks = new EncoderTracks();
    public long startTime;

    public VideoEncoder(File file) throws IOException {
        encoder = new Encoder(file);
        tracks.videoTrack = encoder;
    }

    public static final class Encoder implements EncoderTracks.Track {
        private final MediaCodec codec;
        private final MediaMuxer muxer;
        public final Surface inputSurface;
        private int track = -1;
        private boolean muxing;

        Encoder(File file) throws IOException {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 1280);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType("video/avc");
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }

        @Override
        public void start() {
            codec.start();
        }

        /** Moves what the codec has encoded so far into the file. */
        public void drainEncoder() {
            drain(false);
        }

        @Override
        public void stop() {
            codec.signalEndOfInputStream();
            drain(true);
            codec.stop();
            codec.release();
            if (muxing) {
                muxer.stop();
            }
            muxer.release();
        }

        private void drain(boolean toEnd) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int tries = 0; tries < 100; ) {
                int index = codec.dequeueOutputBuffer(info, toEnd ? 10000 : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!toEnd) {
                        return;
                    }
                    tries++;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxing = true;
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    if (info.size > 0 && muxing && data != null) {
                        muxer.writeSampleData(track, data, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }
    }
}

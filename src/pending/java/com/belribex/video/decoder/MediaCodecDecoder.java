/*
 * Decodes the video track of a File or FileDescriptor with MediaCodec and renders frames to the
 * Surface set beforehand. decode() blocks its caller while openAndStart opens the extractor and
 * picks and configures a codec. runDecodeLoop then moves samples in and frames out until end of
 * stream, cancel or an error, after which the codec and extractor are released and nulled. The
 * listener steers the loop by dropping frames and stopping input, and it hears about rendered
 * frames and loop restarts. When decode returns or throws, it sets finished under lock and wakes
 * every thread waiting on lock.
 */
package com.belribex.video.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.belribex.gl.error.RenderException;
import com.belribex.frame.CodecUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class MediaCodecDecoder implements VideoDecoder {
    private final Object lock = new Object();
    private boolean finished;
    private boolean forceSoftware;

    /**
     * Stays null unless the File constructor ran, since nothing else here sets it. A null source
     * makes decode throw FileNotFoundException and getVideoInfo throw IOException, and so does any
     * type other than File or FileDescriptor.
     */
    private Object mSource;
    /**
     * The codec and extractor are non-null only while decode runs. openAndStart refuses to start
     * while either is set, and seekTo requires both.
     */
    private MediaCodec mCodec;
    private MediaExtractor mExtractor;
    private VideoInfo videoInfo;
    private MediaCodec.BufferInfo mBufferInfo;
    private int mTrackIndex;
    private DecodeListener mListener;
    private boolean mLooping;
    private Surface mSurface;
    /**
     * Volatile because cancel may run on a different thread from the loop. openAndStart clears it
     * in its finally, so a cancel made while nothing is decoding makes the next decode open the
     * extractor and codec but skip configuring and decoding.
     */
    private volatile boolean cancelled;

    {
        finished = false;
        forceSoftware = false;
        mListener = null;
        mSurface = null;
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    public MediaCodecDecoder() {
    }

    public MediaCodecDecoder(File src) {
        mSource = src;
    }

    @Override
    public final void setDecodeListener(DecodeListener listener) {
        mListener = listener;
    }

    @Override
    public final void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public final void setLooping(boolean loop) {
        mLooping = loop;
    }

    @Override
    public final VideoInfo getVideoInfo() throws IOException {
        // The first call opens the source, and later calls return the cached object.
        if (videoInfo == null) {
            readVideoInfo();
        }
        return videoInfo;
    }

    private void readVideoInfo() throws IOException {
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            if (mSource instanceof FileDescriptor) {
                extractor.setDataSource(((FileDescriptor) mSource));
            } else if (mSource instanceof File) {
                extractor.setDataSource(((File) mSource).toString());
            } else {
                throw new IOException("文件错误");
            }
            int trackIndex = CodecUtils.selectVideoTrack(extractor);
            if (trackIndex < 0) {
                throw new IOException("无法从文件中找到视频轨：" + mSource.toString());
            }
            extractor.selectTrack(trackIndex);

            MediaFormat format = extractor.getTrackFormat(trackIndex);
            fillVideoInfo(format);
        } finally {
            // The temporary extractor is released on success and on every exception, including a
            // missing track.
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Reuses an existing VideoInfo, so objects already returned by getVideoInfo see the new
     * values. Rotation is written only when the format has the key; otherwise it keeps its earlier
     * value, which is 0 for a fresh object.
     */
    private void fillVideoInfo(MediaFormat format) {
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
        }
        videoInfo.mime = format.getString(MediaFormat.KEY_MIME);
        videoInfo.width = format.getInteger(MediaFormat.KEY_WIDTH);
        videoInfo.height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
            videoInfo.rotation = format.getInteger(MediaFormat.KEY_ROTATION);
        }
        videoInfo.duration = format.getLong(MediaFormat.KEY_DURATION);
    }

    @Override
    public final void decode() throws Exception {
        try {
            openAndStart();
        } finally {
            // Runs even when setup or decoding throws, so waiters are woken on success, failure
            // and cancel alike, while the exception still propagates.
            synchronized (lock) {
                finished = true;
                lock.notifyAll();
            }
        }
    }

    private void openAndStart() throws Exception {
        boolean mCodecStarted = false;
        // A second decode while one is running is rejected with IOException before any state
        // changes.
        if (mCodec != null || mExtractor != null) {
            throw new IOException("正在解码视频");
        }
        if (mSource == null) {
            throw new FileNotFoundException("源文件为null");
        } else if (mSource instanceof File && !((File) mSource).canRead()) {
            throw new FileNotFoundException("无法读取文件：" + mSource.toString());
        }

        finished = false;
        try {
            mExtractor = new MediaExtractor();
            if (mSource instanceof FileDescriptor) {
                mExtractor.setDataSource(((FileDescriptor) mSource));
            } else if (mSource instanceof File) {
                new StringBuilder("mSource: ").append(mSource);
                mExtractor.setDataSource(((File) mSource).toString());
            } else {
                throw new IOException("文件错误");
            }

            mTrackIndex = CodecUtils.selectVideoTrack(mExtractor);
            if (mTrackIndex < 0) {
                throw new RuntimeException("无法从文件中找到视频轨：" + mSource.toString());
            }
            mExtractor.selectTrack(mTrackIndex);

            MediaFormat format = mExtractor.getTrackFormat(mTrackIndex);
            {
                fillVideoInfo(format);
            }
            new StringBuilder("format: ").append(format);
            String mime = format.getString(MediaFormat.KEY_MIME);

            long start = System.currentTimeMillis();
            // selectCodec may return null, and mCodec is always null here because of the busy
            // check above. So when no codec info is found, the default decoder for the mime type
            // is created instead.
            MediaCodecInfo mCodecInfo = CodecUtils.selectCodec(mime, !forceSoftware);
            if (mCodecInfo != null) {
                mCodec = MediaCodec.createByCodecName(mCodecInfo.getName());
            }
            if (mCodec == null) {
                mCodec = MediaCodec.createDecoderByType(mime);
            }

            // Below API 23, a codec that isHardwareCodec rejects faces two limits: a height above
            // 720 fails with code 1, and otherwise any non-zero rotation fails with code 0. For
            // example, 1920x1080 gives code 1, 1280x720 at 90 degrees gives code 0, and 1280x720
            // at 0 degrees passes.
            if (Build.VERSION.SDK_INT < 23 && !CodecUtils.isHardwareCodec(mCodec.getName())) {
                if (getVideoInfo().height > 720) {
                    throw new RenderException(1,
                            String.format(Locale.getDefault(), "max supported resolution exceeded: {%d*%d}", getVideoInfo().width, getVideoInfo().height));
                } else if (getVideoInfo().rotation != 0) {
                    throw new RenderException(0,
                            String.format(Locale.getDefault(), "不支持带角度的视频:{%d}", getVideoInfo().rotation));
                }
            }

            long s1 = System.currentTimeMillis();
            new StringBuilder("mime=").append(mime).append(", DecoderName=").append(mCodec.getName())
                    .append(", createDecoder 耗时: ").append(s1 - start).append(" ms");

            // A cancel that arrives during setup skips configure and the loop, and the finally
            // below still releases everything.
            if (!cancelled) {
                mCodec.configure(format, mSurface, null, 0);
                mCodec.start();
                mCodecStarted = true;

                runDecodeLoop();
            }
        } finally {
            // Nested so that the extractor is still released and cancelled still cleared even if
            // stopping or releasing the codec throws.
            try {
                if (mCodec != null) {
                    if (mCodecStarted) {
                        mCodec.stop();
                    }
                    mCodec.release();
                    mCodec = null;
                }
            } finally {
                if (mExtractor != null) {
                    mExtractor.release();
                    mExtractor = null;
                }
                cancelled = false;
            }
        }
    }

    @Override
    public final void seekTo(long millis, int mode, boolean flush) throws IllegalStateException {
        if (mCodec == null || mExtractor == null) {
            throw new IllegalStateException("当前不在播放状态");
        }
        mExtractor.seekTo(millis, mode);
        // flush also discards the input and output the codec holds, so frames from before the seek
        // are not rendered.
        if (flush) {
            mCodec.flush();
        }
    }

    @Override
    public final void cancel() {
        // Only sets the flag, so a dequeue call waiting up to 10 ms is not interrupted. The loop
        // stops at its next check and leaves cleanup to openAndStart.
        cancelled = true;
    }

    private void runDecodeLoop() {
        ByteBuffer[] decoderInputBuffers = mCodec.getInputBuffers();
        long startTime = -1;
        boolean outputDone = false;
        boolean inputDone = false;
        // Starts true and is set true again after each dequeued input buffer. stopFeeding is
        // therefore asked once per obtained buffer, not on every pass while no buffer is free.
        boolean allInputExtracted = true;
        // Each pass tries to queue one input sample and drain one output buffer, each waiting up
        // to 10 ms (10000 µs).
        while (!outputDone && !cancelled) {
            if (!inputDone) {
                boolean skip = false;
                // 询问监听器是否停止喂帧
                if (mListener != null && allInputExtracted) {
                    skip = mListener.stopFeeding(mExtractor);
                    allInputExtracted = false;
                }

                if (cancelled) {
                    return;
                }
                int inputBufIndex = mCodec.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                    if (startTime == -1) {
                        /**
                         * 记录初始有缓冲区的时间
                         */
                        startTime = System.nanoTime();
                    }

                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    // The sample is read even when skip is set, but it is then neither queued nor
                    // advanced past. A negative size means the track has no more samples.
                    int chunkSize = mExtractor.readSampleData(inputBuf, 0);
                    allInputExtracted = true;
                    if (chunkSize < 0 || skip) {
                        // 没有可读数据或监听器要求停止喂帧时，送入END_OF_STREAM
                        mCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        if (mExtractor.getSampleTrackIndex() != mTrackIndex) {
                            new StringBuilder("WEIRD: got sample from track ").append(mExtractor.getSampleTrackIndex())
                                    .append(", expected ").append(mTrackIndex);
                        }
                        long presentationTimeUs = mExtractor.getSampleTime();
                        mCodec.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0);
                        mExtractor.advance();
                    }
                }
            }

            if (!outputDone) {
                int decoderStatus = mCodec.dequeueOutputBuffer(mBufferInfo, 10000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 暂无可用输出
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // 输出缓冲区变化，忽略
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mCodec.getOutputFormat();
                } else if (decoderStatus < 0) {
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else { // decoderStatus >= 0
                    if (startTime != 0) {
                        long delta = System.nanoTime() - startTime;
                        new StringBuilder("startup lag ").append(delta / 1000000.0).append(" ms");
                        startTime = 0;
                    }

                    boolean doLoop = false;
                    // With looping on, the end-of-stream buffer triggers a rewind instead of
                    // ending the loop.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (mLooping) {
                            doLoop = true;
                        } else {
                            outputDone = true;
                        }
                    }

                    // Empty buffers, such as a bare end-of-stream marker, are never rendered, and
                    // the listener may drop others by timestamp. Every buffer is released either
                    // way: true sends it to the Surface and false discards it.
                    boolean doRender = (mBufferInfo.size != 0);
                    if (doRender && mListener != null) {
                        if (mListener.shouldSkipFrame(mBufferInfo.presentationTimeUs)) {
                            doRender = false;
                        }
                    }
                    mCodec.releaseOutputBuffer(decoderStatus, doRender);

                    if (doRender && mListener != null) {
                        mListener.onFrameRendered(mBufferInfo.presentationTimeUs);
                    }

                    // Seeks to the sync sample nearest 0 with a flush and reopens input.
                    // onEndOfStream is called only here, on each loop, so a non-looping run ends
                    // without it.
                    if (doLoop) {
                        seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC, true);
                        inputDone = false;
                        if (mListener != null) {
                            mListener.onEndOfStream();
                        }
                    }
                }
            }
        }
    }
}

package com.belribex.video.decoder;

/**
 * In the implementation, seekTo's position is in microseconds, as MediaExtractor expects.
 */
public interface Player {
    /**
     * 开始解码并进行播放
     */
    void decode() throws Exception;

    /**
     * Seek到指定位置
     *
     * @param millis   时间戳，单位为微秒
     * @param seekMode seek模式，参考 {@link android.media.MediaExtractor}
     * @param flush    是否清空解码器
     * @throws IllegalStateException 当前不在播放状态
     */
    void seekTo(long millis, int seekMode, boolean flush) throws IllegalStateException;

    /**
     * 是否循环播放
     */
    void setLooping(boolean loop);

    /**
     * 取消解码
     */
    void cancel();
}

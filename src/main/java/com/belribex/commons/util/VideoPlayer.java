/*
 * Wraps one Android MediaPlayer in a state machine that this class tracks itself, adds a playlist
 * with play modes, binds the output to a SurfaceView or TextureView, and sizes that view. It also
 * drives a seek bar and time labels, reacts to audio becoming noisy, and holds wake, Wi-Fi and
 * screen locks while playing. The constructor calls setupPlayer, which creates the player and
 * binds the shared listeners. play(index) then resets the player, sets the data source and calls
 * prepareAsync; onPrepared auto-starts, and completion advances through playNext. Each transition
 * checks state first; a refused or failed call records pendingState instead of changing state.
 * start() pauses every other live instance, and setActive switches progress tracking, the noisy
 * receiver and the locks on or off together.
 */
package com.belribex.commons.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 视频播放器.
 */
public class VideoPlayer {

    private static final String TAG = VideoPlayer.class.getSimpleName();
    /**
     * The what code of the message the progress handler posts to itself; it is posted again every
     * 100 ms only while state is STARTED.
     */
    private static final int MSG_PROGRESS_TRACKING = 100;
    /**
     * A permutation of playlist indices. It is rebuilt only by refreshShuffle, in SHUFFLE mode
     * with a non-empty playlist, and is null until that first happens; playNext reads it in
     * SHUFFLE mode.
     */
    private List<Integer> shuffleOrder; // 随机表
    /**
     * Registry of all constructed players, read by pauseOthers. Access is guarded by the
     * VideoPlayer.class monitor, both in the constructor's synchronized block and through the
     * static synchronized pauseOthers. Weak references let players be collected, and cleared
     * entries are skipped.
     */
    private static List<WeakReference<VideoPlayer>> instances = new ArrayList<WeakReference<VideoPlayer>>();
    /**
     * The volumes that unmute restores. mute sends 0.0 to the player but leaves these two fields
     * unchanged, so unmuting returns to them.
     */
    private float leftVolume = 1.0F;
    private float rightVolume = 1.0F;
    /**
     * Created lazily by registerNoisyReceiver. Every unregister call wraps in an empty catch,
     * because Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not currently registered.
     */
    private BroadcastReceiver noisyReceiver; // BECOMING_NOISY监听
    private IntentFilter noisyFilter;
    /**
     * Caller action run on ACTION_AUDIO_BECOMING_NOISY. While it is null, registerNoisyReceiver
     * unregisters the receiver instead of registering it.
     */
    private Runnable becomingNoisyRunnable;

    /**
     * Holds the application context rather than the caller's context, so a player kept in the
     * static registry does not pin an Activity. setDataSource has a reflective fallback for the
     * case where this is null.
     */
    private Context appContext;// context
    private ScaleStrategy scaleStrategy = new DefaultScaleStrategy();

    /**
     * Starts as END until setupPlayer sets IDLE, and returns to END after release. Every lifecycle
     * method gates its MediaPlayer call on this value through isInState.
     */
    private State state = State.END;
    /**
     * The target of the last call that was refused in the current state or whose MediaPlayer call
     * threw. setState clears it on every successful transition; onPrepared reads it to skip
     * auto-start after a pause or stop requested during preparation.
     */
    private State pendingState; // 调错方法时暂时缓存目标状态

    /**
     * Holds its own copy of the caller's sources. playlistSize caches its size for the bounds
     * check in play and for the arithmetic in playNext.
     */
    private final List<MediaSource> playlist = new ArrayList<MediaSource>();
    private int playlistSize = 0;
    /**
     * Set by setDataSource before the MediaPlayer call, so it names the attempted source even when
     * that call fails. play compares it with the requested source to decide between resuming and
     * reloading.
     */
    private MediaSource currentSource = null;
    private int currentIndex = -1;
    private PlayMode playMode = PlayMode.ORDER;

    /**
     * The screen stays on, and the screen wake lock is held, only while both stayAwake and
     * screenOn are true; setStayAwake and keepScreenOn each call updateScreenOn to reapply the
     * result.
     */
    private boolean stayAwake;
    private boolean screenOn;
    private boolean muted;

    // 记录播放器意外终止
    private boolean needsRecreate;

    /**
     * Null after a successful release; play() builds a new one through setupPlayer when it finds
     * the player null, in END, or marked for recreation.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Each listener is created once on first bind and reused. setupPlayer binds the same objects
     * to every new MediaPlayer, so a recreated player reports into the same code.
     */
    private MediaPlayer.OnPreparedListener preparedListener;// 播放器就绪
    private MediaPlayer.OnCompletionListener completionListener;// 播放完成
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;// 播放缓冲
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;// 视频尺寸变更
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    /**
     * Created lazily on the main looper, so the seek bar and text views are only touched on the UI
     * thread.
     */
    private Handler progressHandler;
    private TextView positionView; // 当前播放位置
    private TextView durationView; // 总时长
    private SeekBar seekBar; // 播放进度条
    /**
     * Passed to formatTime to choose between HH:mm:ss and mm:ss for both labels.
     */
    private boolean showHours; // 时间格式
    private OnProgressListener progressListener; // 进度

    /**
     * These stay null until acquireWakeLocks creates them. setStayAwake skips any lock that is
     * still null, so without that call only the screen lock is ever used.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock cpuWakeLock;
    private PowerManager.WakeLock screenWakeLock;

    /**
     * Integer.MIN_VALUE means not yet measured; resizeDisplayView refuses to apply it.
     * recordDisplaySize fills these from the view's layout params or measured size.
     */
    private int displayWidth = Integer.MIN_VALUE;
    private int displayHeight = Integer.MIN_VALUE;

    /**
     * MIN_VALUE until the first onVideoSizeChanged; the player may also report 0 here when the
     * size is not known.
     */
    private int videoWidth = Integer.MIN_VALUE;
    private int videoHeight = Integer.MIN_VALUE;

    private VideoMode videoMode = VideoMode.LAYOUT;
    private TextureView textureView;
    private TextureView.SurfaceTextureListener textureListener;
    /**
     * The Surface built around the TextureView's SurfaceTexture. This class releases it when a new
     * texture replaces it and when the texture is destroyed.
     */
    private Surface textureSurface;
    private SurfaceView surfaceView;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Whichever of surfaceView or textureView was set last. play() uses its type to decide which
     * view to rebind after recreating the player, and the surface-destroyed callbacks compare
     * against it to act only for the current view.
     */
    private View displayView; // 播放视图
    /**
     * Combines the class name, the caller's label and the identity hash in hex; toString returns
     * it.
     */
    private String description;

    /**
     * Throws IllegalArgumentException on a null context. Otherwise it registers a weak reference
     * under the class lock, so pauseOthers can find this player, and then creates the MediaPlayer.
     */
    public VideoPlayer(Context context, String desc) {
        if (context == null)
            throw new IllegalArgumentException(TAG + " context can not be null.");

        this.appContext = context.getApplicationContext();
        description = getClass().getSimpleName() + "[" + desc + "]@" + Integer.toHexString(hashCode());
        new StringBuilder().append(TAG).append(" new instance ").append(description);
        synchronized (VideoPlayer.class) {
            instances.add(new WeakReference<VideoPlayer>(this));
        }

        setupPlayer();
    }

    private void setupPlayer() {
        // Runs from the constructor and again from play() when it recreates the player, so it
        // clears the recreate flag for the new instance.
        needsRecreate = false;
        mediaPlayer = new MediaPlayer();
        setState(State.IDLE);

        // setState(IDLE) has to come before the volume calls, because setVolume refuses to act in
        // ERROR or END and the initial state is END.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Carries the mute setting over to a recreated player. When muted, volume 0.0 is applied
        // again; otherwise unmute applies leftVolume and rightVolume.
        if (muted) {
            new StringBuilder().append(TAG).append(" mute(0.0, 0.0)");
            setVolume(0.0F, 0.0F);
            muted = true;
        } else
            unmute();

        // With looping off, the player fires onCompletion at the end, which lets playNext apply
        // the play mode; ONCE_REPEAT repeats through play() rather than through looping.
        mediaPlayer.setLooping(false); // 禁止循环播放

        bindPreparedListener();
        bindCompletionListener();
        bindErrorListener();
        bindInfoListener();
        bindVideoSizeListener();
        bindBufferingListener();
        bindSeekCompleteListener();
    }

    /**
     * Binds the shared prepared listener. After a successful prepare it either stays PREPARED or
     * starts playback, depending on pendingState and preparedCallback.
     */
    private void bindPreparedListener() {
        if (preparedListener == null) {
            preparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mp) {
                    // pause() or stop() called during PREPARING is refused, but records PAUSED or
                    // STOPPED in pendingState. This branch honours that request by staying
                    // PREPARED without starting. For example, pauseOthers pausing a player that is
                    // still preparing keeps that player from auto-starting.
                    if (pendingState != null && (pendingState == State.PAUSED || pendingState == State.STOPPED)) {
                        Log.e(TAG, TAG + " onPrepared() in TARGET state " + pendingState + " : " + currentSource);
                        setState(State.PREPARED);
                    } else {
                        setState(State.PREPARED);
                        // With no prepared callback installed, playback starts as soon as
                        // preparation finishes; a non-null callback leaves the player waiting in
                        // PREPARED.
                        if (preparedCallback == null) {
                            new StringBuilder().append(TAG).append(" onPrepared() auto start : ").append(currentSource);
                            VideoPlayer.this.start();
                        } else {
                            new StringBuilder().append(TAG).append(" onPrepared() : ").append(currentSource);
                            OnPreparedCallback callback = preparedCallback;
                        }
                    }
                }
            };
        }

        // Each binding is wrapped so that a MediaPlayer that rejects a listener only logs the
        // problem and does not abort setupPlayer.
        try {
            mediaPlayer.setOnPreparedListener(preparedListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnPreparedListener() failed.", e);
        }
    }

    /**
     * Binds the completion listener. It advances the playlist only when playback actually ran to
     * its end.
     */
    private void bindCompletionListener() {
        if (completionListener == null) {
            completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mp) {
                    // A completion arriving after pause or stop must not move the state to
                    // PLAYBACK_COMPLETED, or play() would treat the media as finished and restart
                    // it.
                    if (state == State.PAUSED || state == State.STOPPED)
                        // 暂停或停止时不做自动推进
                        Log.e(TAG, TAG + " onCompletion() in state " + state + " : " + currentSource);
                    else {
                        new StringBuilder().append(TAG).append(" onCompletion() in state ").append(state)
                                .append(" : ").append(currentSource);
                        setState(State.PLAYBACK_COMPLETED);
                        onPlaybackCompleted(false);
                    }
                }
            };
        }
        
        try {
            mediaPlayer.setOnCompletionListener(completionListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnCompletionListener() failed.", e);
        }
    }

    /**
     * Binds the error listener. Every error code ends in ERROR and a completion without
     * auto-advance; only SERVER_DIED additionally schedules a rebuild of the player.
     */
    private void bindErrorListener() {
        if (errorListener == null) {
            errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public final boolean onError(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN: { // MEDIA_ERROR_UNKNOWN == 1
                        Log.e(TAG, TAG + " onError(), UNKNOWN : " + what + ", " + extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED: { // MEDIA_ERROR_SERVER_DIED == 100
                        Log.e(TAG, TAG + " onError(), SERVER_DIED : " + what + ", " + extra);
                        // The media server died, so this MediaPlayer cannot be reset. The next
                        // play() call releases it and builds a new one.
                        needsRecreate = true;
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: { // MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK == 200
                        Log.e(TAG, TAG + " onError(), NOT_VALID_FOR_PROGRESSIVE_PLAYBACK : " + what + ", " + extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_IO: { // MEDIA_ERROR_IO == -1004
                        Log.e(TAG, TAG + " onError(), IO : " + what + ", " + extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_MALFORMED: { // MEDIA_ERROR_MALFORMED == -1007
                        Log.e(TAG, TAG + " onError(), MALFORMED : " + what + ", " + extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: { // MEDIA_ERROR_UNSUPPORTED == -1010
                        Log.e(TAG, TAG + " onError(), UNSUPPORTED : " + what + ", " + extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT: { // MEDIA_ERROR_TIMED_OUT == -110
                        Log.e(TAG, TAG + " onError(), TIMED_OUT : " + what + ", " + extra);
                        break;
                    }
                    default: {
                        Log.e(TAG, TAG + " onError(" + what + ", " + extra + ").");
                    }
                    }

                    // onPlaybackCompleted(true) releases locks and progress tracking but never
                    // auto-plays the next item. Returning true tells MediaPlayer the error was
                    // handled, so it does not also invoke OnCompletionListener.
                    setState(State.ERROR);
                    onPlaybackCompleted(true);
                    return true;
                }
            };
        }
        
        try {
            mediaPlayer.setOnErrorListener(errorListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnErrorListener() failed.", e);
        }
    }

    /**
     * Binds the info listener. Every event is only formatted except VIDEO_RENDERING_START, which
     * forwards to the render-start listener.
     */
    private void bindInfoListener() {
        if (infoListener == null) {
            infoListener = new MediaPlayer.OnInfoListener() {
                @Override
                public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                    case MediaPlayer.MEDIA_INFO_UNKNOWN: { // MEDIA_INFO_UNKNOWN == 1
                        new StringBuilder().append(TAG).append(" onInfo(), UNKNOWN : ").append(what).append(", ")
                                .append(extra);// Unknown or not interesting event.
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: { // MEDIA_INFO_VIDEO_RENDERING_START == 3
                        new StringBuilder().append(TAG).append(" onInfo(), VIDEO_RENDERING_START : ").append(what)
                                .append(", ").append(extra);
                        // The rendering-start info code exists only from API 17 on; start()
                        // simulates the event for older releases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && renderStartListener != null) {
                            new StringBuilder().append(TAG).append(" onPlaybackStartRendering() in state ").append(state);
                            renderStartListener.onRenderStart();
                        }
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: { // MEDIA_INFO_VIDEO_TRACK_LAGGING == 700
                        new StringBuilder().append(TAG).append(" onInfo(), VIDEO_TRACK_LAGGING : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START: { // MEDIA_INFO_BUFFERING_START == 701
                        new StringBuilder().append(TAG).append(" onInfo(), BUFFERING_START : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END: { // MEDIA_INFO_BUFFERING_END == 702
                        new StringBuilder().append(TAG).append(" onInfo(), BUFFERING_END : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: { // MEDIA_INFO_BAD_INTERLEAVING == 800
                        new StringBuilder().append(TAG).append(" onInfo(), BAD_INTERLEAVING : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: { // MEDIA_INFO_NOT_SEEKABLE == 801
                        new StringBuilder().append(TAG).append(" onInfo(), NOT_SEEKABLE : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: { // MEDIA_INFO_METADATA_UPDATE == 802
                        new StringBuilder().append(TAG).append(" onInfo(), METADATA_UPDATE : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE: { // MEDIA_INFO_UNSUPPORTED_SUBTITLE == 901
                        new StringBuilder().append(TAG).append(" onInfo(), UNSUPPORTED_SUBTITLE : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: { // MEDIA_INFO_SUBTITLE_TIMED_OUT == 902
                        new StringBuilder().append(TAG).append(" onInfo(), SUBTITLE_TIMED_OUT : ").append(what)
                                .append(", ").append(extra);
                        break;
                    }
                    default:
                        new StringBuilder().append(TAG).append(" onInfo(").append(what).append(", ").append(extra)
                                .append(").");
                    }

                    // Returning true marks every info event as handled, including unknown codes.
                    return true;
                }
            };
        }
        
        try {
            mediaPlayer.setOnInfoListener(infoListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnInfoListener() failed.", e);
        }
    }

    /**
     * Binds the video-size listener. It stores the reported size and re-applies the current
     * VideoMode so the view follows the new video size.
     */
    private void bindVideoSizeListener() {
        if (videoSizeListener == null) {
            videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // A 0x0 report is logged as an error but still stored, so the checks below see
                    // non-positive sizes.
                    if (width == 0 && height == 0)
                        Log.e(TAG, TAG + " onVideoSizeChanged(" + width + ", " + height + ").");
                    else
                        new StringBuilder().append(TAG).append(" onVideoSizeChanged(").append(width).append(", ")
                                .append(height).append(").");

                    videoWidth = width;
                    videoHeight = height;

                    // 按当前尺寸模式更新显示区域
                    switch (videoMode) {
                    case LAYOUT: {
                        setVideoModeLayout();
                        break;
                    }
                    case FIXED: {
                        setVideoModeFixed(fixedWidth, fixedHeight);
                        break;
                    }
                    // VIDEO and RATIO need a real size: with 0 the view would shrink to 0x0, and
                    // with MIN_VALUE resizeDisplayView would refuse. LAYOUT and FIXED run anyway,
                    // because applyTextureMatrix already ignores non-positive video sizes.
                    case VIDEO: {
                        if (videoWidth > 0 && videoHeight > 0) {
                            setVideoModeVideo();
                        }
                        break;
                    }
                    case RATIO: {
                        if (videoWidth > 0 && videoHeight > 0) {
                            setVideoModeRatio(ratioWidth, ratioHeight);
                        }
                        break;
                    }
                    }
                }
            };
        }
        
        try {
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnVideoSizeChangedListener() failed.", e);
        }
    }

    /**
     * Binds the buffering listener, which feeds the buffered percentage to the seek bar.
     */
    private void bindBufferingListener() {
        if (bufferingListener == null) {
            bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public final void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (seekBar != null) {
                        // The buffered percentage is written as it arrives, not scaled by
                        // getMax(), unlike the primary progress set by the tracking loop.
                        seekBar.setSecondaryProgress(percent);
                    }
                }
            };
        }
        
        try {
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnBufferingUpdateListener() failed.", e);
        }
    }

    /**
     * Binds an empty seek-complete listener; release() detaches it along with the others.
     */
    private void bindSeekCompleteListener() {
        if (seekCompleteListener == null) {
            seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public final void onSeekComplete(MediaPlayer mp) {
                }
            };
        }
        
        try {
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnSeekCompleteListener() failed.", e);
        }
    }

    /**
     * Shared end-of-playback path for both normal completion and errors. It fills the seek bar,
     * drops the active resources, and then advances the playlist only after a clean completion
     * with no completion listener set.
     */
    private void onPlaybackCompleted(boolean error) {
        // Skipped while the user is holding the bar, so a drag in progress is not overwritten.
        if (seekBar != null && !seekBar.isPressed())
            seekBar.setProgress(seekBar.getMax());
        setActive(false);

        if (playbackCompletedListener == null) {
            if (error) {
                Log.e(TAG, TAG + " onPlaybackCompleted() failed, stop auto play next.");
            } else {
                new StringBuilder().append(TAG).append(" onPlaybackCompleted() auto play next.");
                playNext();
            }
        } else {
            new StringBuilder().append(TAG).append(" OnPlaybackCompletedListener.onPlaybackCompleted() called.");
        }
    }

    /**
     * Synchronized with the public playlist methods. Every successful transition clears
     * pendingState, so a stale target cannot affect a later onPrepared.
     */
    private synchronized void setState(State s) {
        state = s;
        pendingState = null;
    }

    /**
     * Returns the player to IDLE from any state except END. On failure the state is left unchanged
     * and IDLE is recorded as pending, which makes play() skip setDataSource.
     */
    private void resetPlayer() {
        if (isInState(State.END)) {
            Log.e(TAG, TAG + " reset() in invalid state " + state);
            pendingState = State.IDLE;
        } else {
            new StringBuilder().append(TAG).append(" reset() in state ").append(state);
            try {
                mediaPlayer.reset();
                setState(State.IDLE);
            } catch (Exception e) {
                Log.e(TAG, TAG + " reset() failed.", e);
                pendingState = State.IDLE;
            }

            // Runs after both success and failure, so locks, the noisy receiver and the progress
            // loop stop whenever a reset is attempted.
            setActive(false);
        }
    }

    // Media 数据源配置
    private void setDataSource(final int position, final MediaSource source) {
        // Only legal in IDLE. Supported source types are a file path, a URL, a raw resource by id
        // or by name, and an asset file. Reaching INITIALIZED lets play() continue to
        // prepareMedia; any exception leaves the state as it was, with INITIALIZED pending.
        if (!isInState(State.IDLE)) {
            Log.e(TAG, TAG + " setDataSource() in invalid state " + state);
            pendingState = State.INITIALIZED;
        } else {
            new StringBuilder().append(TAG).append(" setDataSource() in state ").append(state);

            // ActivityThread.currentApplication is a hidden framework method reached by
            // reflection. Error is caught as well, since reflective lookup can fail with a linkage
            // error rather than an exception.
            if (appContext == null) {
                try {
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    Method method = activityThreadClass.getMethod("currentApplication");
                    Application app = (Application) method.invoke(null, (Object[]) null);
                    appContext = app.getApplicationContext();
                } catch (Exception e) {
                    Log.e(TAG, "ActivityThread.currentApplication() failed.", e);
                } catch (Error e) {
                    Log.e(TAG, "ActivityThread.currentApplication() error.", e);
                }
            }

            this.currentIndex = position;
            this.currentSource = source;

            try {
                switch (currentSource.type) {
                case MediaSource.TYPE_PATH: {
                    String path = (String) currentSource.value;
                    new StringBuilder().append(TAG).append(" setDataSource(path) : ").append(path);
                    mediaPlayer.setDataSource(path);
                    break;
                }
                case MediaSource.TYPE_URL: {
                    String url = (String) currentSource.value;
                    new StringBuilder().append(TAG).append(" setDataSource(url) : ").append(url);
                    mediaPlayer.setDataSource(url);
                    break;
                }
                case MediaSource.TYPE_RAW_RES_ID: {
                    int rawResId = (Integer) currentSource.value;
                    // Opens the raw resource as a descriptor into the package. If null comes back,
                    // the code falls back to an android.resource URI built from the package name
                    // and the numeric id.
                    AssetFileDescriptor afd = appContext.getResources().openRawResourceFd(rawResId);
                    if (afd != null) {
                        new StringBuilder().append(TAG).append(" setDataSource(rawResId) : ").append(rawResId);
                        // MediaPlayer.setDataSource(FileDescriptor, long, long) lets the caller
                        // close the descriptor once the call returns, so the descriptor is closed
                        // right away.
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    } else {
                        // 兜底, 直接获取 raw 资源进行播放
                        Uri uri = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + rawResId);
                        new StringBuilder().append(TAG).append(" setDataSource(rawResIdUri) : ").append(uri);
                        mediaPlayer.setDataSource(appContext, uri);
                    }
                    break;
                }
                case MediaSource.TYPE_RAW_RES_NAME: {
                    String rawResName = (String) currentSource.value;
                    Uri uri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/" + rawResName);
                    new StringBuilder().append(TAG).append(" setDataSource(rawResNameUri) : ").append(uri);
                    mediaPlayer.setDataSource(appContext, uri);
                    break;
                }
                case MediaSource.TYPE_ASSET_FILE_NAME: {
                    String assetFileName = (String) currentSource.value;
                    // AssetManager.openFd only works for assets stored uncompressed in the
                    // package; the null branch below plays the asset by a path under
                    // /android_asset/ instead.
                    AssetFileDescriptor afd = appContext.getAssets().openFd(assetFileName);
                    if (afd != null) {
                        new StringBuilder().append(TAG).append(" setDataSource(afd) : ").append(assetFileName);
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    } else {
                        // 兜底, 尝试自行拼接 android_asset 进行播放
                        Log.e(TAG, TAG + " can not open " + assetFileName);
                        mediaPlayer.setDataSource("/android_asset/" + assetFileName);
                    }
                    break;
                }
                }

                // Reached only when the selected branch did not throw, so INITIALIZED means the
                // MediaPlayer accepted a data source.
                setState(State.INITIALIZED);
            } catch (Exception e) {
                Log.e(TAG, TAG + " setDataSource() failed", e);
                pendingState = State.INITIALIZED;
            }
        }
    }

    // 播放器异步准备
    private void prepareMedia() {
        // Legal from INITIALIZED or STOPPED. prepareAsync returns at once, and the result arrives
        // later through onPrepared or onError.
        if (!isInState(State.INITIALIZED, State.STOPPED)) {
            Log.e(TAG, TAG + " prepare() in invalid state " + state);
            pendingState = State.PREPARING;
        } else {
            new StringBuilder().append(TAG).append(" prepare() in state ").append(state);
            try {
                mediaPlayer.prepareAsync();
                setState(State.PREPARING);
            } catch (Exception e) {
                Log.e(TAG, TAG + " prepare() failed", e);
                pendingState = State.PREPARING;
            }
        }
    }

    /* 播放视图 : 通过 SurfaceHolder 交给 MediaPlayer */
    private void setDisplay(SurfaceHolder holder) {
        // Refused in END, because release() has nulled mediaPlayer. A null holder detaches the
        // output, and updateScreenOn then reapplies keep-screen-on to the current view.
        if (isInState(State.END)) {
            Log.e(TAG, TAG + " setDisplay() in state " + state);
        } else {
            if (holder == null)
                new StringBuilder().append(TAG).append(" setDisplay(null) in state ").append(state);
            else
                new StringBuilder().append(TAG).append(" setDisplay() in state ").append(state);

            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, TAG + " setDisplay() failed.", e);
            }

            updateScreenOn();
        }
    }

    /* 播放视图 : 与 setDisplay 不同的是该方法直接提供 Surface 资源 */
    private void setSurface(Surface surface) {
        // Same guard and follow-up as setDisplay, for the Surface built from a TextureView.
        if (isInState(State.END)) {
            Log.e(TAG, TAG + " setSurface() in state " + state);
        } else {
            if (surface == null)
                new StringBuilder().append(TAG).append(" setSurface(null) in state ").append(state);
            else
                new StringBuilder().append(TAG).append(" setSurface() in state ").append(state);

            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                Log.e(TAG, TAG + " setSurface() failed.", e);
            }

            updateScreenOn();
        }
    }

    /**
     * Copies the view's layout-param size. Only a literal 0 is replaced by the measured size, so
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept as they are. For example, width 0 with a
     * measured width of 1080 records 1080. LAYOUT mode later writes these values back to the view.
     */
    private void recordDisplaySize(View viewDisplay) {
        if (viewDisplay != null) {
            displayWidth = viewDisplay.getLayoutParams().width;
            if (displayWidth == 0)
                displayWidth = viewDisplay.getWidth();

            displayHeight = viewDisplay.getLayoutParams().height;
            if (displayHeight == 0)
                displayHeight = viewDisplay.getHeight();

            new StringBuilder().append(TAG).append(" setDisplayViewSize(), width = ").append(displayWidth)
                    .append(", height = ").append(displayHeight);
        }
    }

    /**
     * Writes a new size into the view's layout params. A MIN_VALUE sentinel in either dimension
     * aborts the write. setLayoutParams, which requests a new layout, is skipped when the size is
     * already equal.
     */
    private static void resizeDisplayView(View view, int width, int height) {
        if (view != null) {
            if (width == Integer.MIN_VALUE || height == Integer.MIN_VALUE) {
                Log.e(TAG, TAG + " resizeDisplayView() failed : video size not known.");
            } else {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp.width == width && lp.height == height) {
                    new StringBuilder().append(TAG).append(" no need to resizeDisplayView(").append(width)
                            .append(", ").append(height).append(").");
                } else {
                    lp.width = width;
                    lp.height = height;
                    new StringBuilder().append(TAG).append(" resizeDisplayView(").append(width).append(", ")
                            .append(height).append(").");
                    view.setLayoutParams(lp);
                }
            }
        }
    }

    // 按视频宽高比在目标区域内等比缩放
    private static int[] calcRatioSize(int videoWidth, int videoHeight, int frameWidth, int frameHeight) {
        // The result starts as the frame size and keeps it when the video size is unknown or has
        // the same aspect ratio. Otherwise one side is scaled down so the video fits inside the
        // frame.
        int[] size = {frameWidth, frameHeight};

        if (videoWidth > 0 && videoHeight > 0) {
            // 视频尺寸
            long left = videoWidth * frameHeight;
            long right = frameWidth * videoHeight;
            // The two cross products compare the aspect ratios without division. For video
            // 1920x1080 in a 1000x1000 frame, left is 1,920,000 and right is 1,080,000, so the
            // height becomes 1000*1080/1920 = 562 (integer division), giving 1000x562.
            if (left > right) { // 水平方向充满视图, 等比缩放高度
                size[1] = frameWidth * videoHeight / videoWidth;
            } else if (left < right) { // 垂直方向充满视图, 等比缩放宽度
                size[0] = frameHeight * videoWidth / videoHeight;
            }
        }
        return size;
    }
    
    /**
     * Returns true when the current state equals any argument. It returns false when state is null
     * or no states are given.
     */
    private boolean isInState(State... states) {
        boolean includes = false;

        if (state != null && states.length != 0) {
            for (State s : states) {
                if (state == s) {
                    includes = true;
                    break;
                }
            }
        }

        return includes;
    }

    /**
     * Builds 0..size-1 and then applies a Fisher-Yates shuffle, so each index appears exactly
     * once. For size 3, step i swaps position i with a random position in [i, 2].
     */
    private static List<Integer> createShuffleOrder(int size) {
        List<Integer> order = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++) {
            order.add(i);
        }

        Random random = new Random();
        for (int i = 0; i < size; i++) {
            int r = i + random.nextInt(size - i);
            Collections.swap(order, i, r);
        }

        return order;
    }

    /**
     * Runs on every mode change and every playlist change. Leaving SHUFFLE keeps the old order,
     * and an empty playlist keeps whatever order was there.
     */
    private void refreshShuffle() {
        if (playMode == PlayMode.SHUFFLE && playlistSize > 0) {
            new StringBuilder().append(TAG).append(" createShufflePlaylist()");
            shuffleOrder = createShuffleOrder(playlist.size());
        }
    }

    /**
     * With no seek bar and no progress listener, it only cancels pending ticks. Otherwise it
     * creates the handler once and posts a tick only if none is queued, so repeated start() calls
     * never run two loops at once.
     */
    private void updateProgressTracking() {
        if (seekBar == null && progressListener == null) {
            if (progressHandler != null) {
                progressHandler.removeMessages(MSG_PROGRESS_TRACKING);
            }
        } else {
            if (progressHandler == null) {
                progressHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public final void handleMessage(Message msg) {
                        switch (msg.what) {
                        case MSG_PROGRESS_TRACKING:
                            // A tick in any state other than STARTED does not repost, so pause,
                            // stop and completion end the loop without explicit cancellation.
                            if (mediaPlayer != null && state == State.STARTED) {
                                try {
                                    int total = getDuration();
                                    // The break leaves the switch before the repost below, so a
                                    // duration of zero or less (getDuration reports -1 when
                                    // unavailable) ends tracking until the next start.
                                    if (total <= 0) {
                                        // 时长未知时停止追踪
                                        break;
                                    }
                                    int progress = getCurrentPosition();
                                    if (progress >= total) {
                                        progress = total;
                                    }

                                    if (seekBar != null && !seekBar.isPressed()) {
                                        // Maps milliseconds onto the bar's range. For example, max
                                        // 1000, position 30,000 and total 120,000 give
                                        // 1000*30000/120000 = 250.
                                        int seekValue = seekBar.getMax() * progress / total;
                                        seekBar.setProgress(seekValue);

                                        if (positionView != null) {
                                            String position = formatTime(progress, showHours);
                                            CharSequence text = positionView.getText();
                                            if (text != null && !text.toString().equals(position)) {
                                                positionView.setText(position);
                                            }
                                        }

                                        if (durationView != null) {
                                            String duration = formatTime(total, showHours);
                                            CharSequence text = durationView.getText();
                                            if (text != null && !text.toString().equals(duration)) {
                                                durationView.setText(duration);
                                            }
                                        }
                                    }

                                    if (progressListener != null) {
                                        OnProgressListener listener = progressListener;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, TAG + " update progress failed.", e);
                                }

                                // Reposted even after an exception in the update, so one failed
                                // read does not stop tracking.
                                progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TRACKING, 100);
                            }
                            break;
                        }
                    }
                };
            }

            // hasMessages keeps a single tick in flight when playback becomes active again while a
            // tick is still queued.
            if (!progressHandler.hasMessages(MSG_PROGRESS_TRACKING)) {
                progressHandler.sendEmptyMessage(MSG_PROGRESS_TRACKING);
            }
        }
    }

    /**
     * Keeps the receiver in line with becomingNoisyRunnable: it unregisters when no runnable is
     * set, and otherwise builds the receiver and filter once and registers them. A registration
     * failure is only logged.
     */
    private void registerNoisyReceiver() {
        // BECOMING_NOISY 广播
        if (becomingNoisyRunnable == null) {
            if (noisyReceiver != null) {
                try {
                    appContext.unregisterReceiver(noisyReceiver);
                } catch (Exception e) {
                }
            }
        } else {
            if (noisyReceiver == null) {
                noisyReceiver = new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        com.growingio.android.sdk.b.g.ʻ(intent);
                        // The action is checked again and the runnable re-read, since it may have
                        // been cleared after registration.
                        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                            new StringBuilder().append(TAG).append(" receives ACTION_AUDIO_BECOMING_NOISY.");
                            if (becomingNoisyRunnable != null) {
                                becomingNoisyRunnable.run();
                            }
                        }
                    }
                };
            }

            if (noisyFilter == null)
                noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

            try {
                appContext.registerReceiver(noisyReceiver, noisyFilter);
            } catch (Exception e) {
                Log.e(TAG, TAG + " registerReceiver failed : " + e);
            }
        }
    }
    
    /**
     * Acquires or releases the CPU and Wi-Fi locks to match stayAwake, skipping any lock not yet
     * created by acquireWakeLocks. It records the flag last, so updateScreenOn sees the new value.
     */
    @SuppressLint("Wakelock")
    private void setStayAwake(boolean stayAwake) {
        new StringBuilder().append(TAG).append(" stayAwake(").append(stayAwake).append(")");
        // CPU 锁应用
        if (cpuWakeLock != null) {
            if (stayAwake && !cpuWakeLock.isHeld()) {
                cpuWakeLock.acquire();
            } else if (!stayAwake && cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
        }

        // Wifi 锁应用
        if (wifiLock != null) {
            if (stayAwake && !wifiLock.isHeld()) {
                // The Wi-Fi lock is taken only for TYPE_URL sources, since local paths, resources
                // and assets need no network.
                if (currentSource != null && currentSource.type == MediaSource.TYPE_URL) {
                    wifiLock.acquire(); // 仅在 URL 时持有 Wifi 锁
                }
            } else if (!stayAwake && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        this.stayAwake = stayAwake;
        updateScreenOn();
    }

    @SuppressLint("Wakelock")
    private void updateScreenOn() {
        // On the view side, a TextureView keeps the screen on through View.setKeepScreenOn, and a
        // SurfaceView through its holder. The screen wake lock is created the first time keepOn is
        // true and is never created while keepOn is false.
        boolean keepOn = screenOn && stayAwake;

        if (displayView != null) {
            if (displayView instanceof TextureView) {
                displayView.setKeepScreenOn(keepOn);
                new StringBuilder().append(TAG).append(" TextureView.setKeepScreenOn(").append(keepOn).append(").");
            } else if (surfaceView != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder != null) {
                    holder.setKeepScreenOn(keepOn);
                    new StringBuilder().append(TAG).append(" SurfaceView.getHolder().setKeepScreenOn(").append(keepOn)
                            .append(").");
                }
            }
        }

        // 屏锁应用
        if (screenWakeLock == null) {
            if (!keepOn)
                return;

            // Like the CPU and Wi-Fi locks in acquireWakeLocks, the screen lock is created from
            // the application context's PowerManager.
            screenWakeLock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG + "-ScreenLock");
        }

        // The isHeld checks keep acquire and release paired, so repeated calls with the same
        // keepOn value change nothing.
        if (keepOn && !screenWakeLock.isHeld()) {
            screenWakeLock.acquire();
        } else if (!keepOn && screenWakeLock.isHeld()) {
            screenWakeLock.release();
            if (!screenOn) {
                screenWakeLock = null;
            }
        }
    }

    /**
     * Bundles the per-playback resources. start() passes true; pause, stop, reset, release and
     * completion pass false, which cancels ticks, unregisters the noisy receiver and drops the
     * locks.
     */
    private void setActive(boolean active) {
        if (active) {
            updateProgressTracking(); // 进度追踪
            registerNoisyReceiver(); // BECOMING_NOISY 监听
            setStayAwake(true);
        } else {
            if (progressHandler != null)
                progressHandler.removeMessages(MSG_PROGRESS_TRACKING);

            if (noisyReceiver != null) {
                try {
                    appContext.unregisterReceiver(noisyReceiver);
                } catch (Exception e) {
                }
            }

            setStayAwake(false);
        }
    }

    /**
     * Changing the mode does not interrupt the current item; it only affects the next playNext.
     * Switching to SHUFFLE builds a fresh order right away.
     */
    public final synchronized void setPlayMode(PlayMode mode) {
        new StringBuilder().append(TAG).append(" setPlayMode() : ").append(mode);
        playMode = mode;

        refreshShuffle();
    }

    /**
     * Copies the varargs into a new list and replaces the playlist. Current playback, currentIndex
     * and currentSource are left untouched.
     */
    public final synchronized void setSource(MediaSource... sources) {
        List<MediaSource> mediaSources = new ArrayList<MediaSource>();
        for (int i = 0; i < sources.length; i++)
            mediaSources.add(sources[i]);
        setPlaylist(mediaSources);
    }

    /**
     * Clears and refills the held list, then refreshes the shuffle order so it covers exactly the
     * new indices.
     */
    private synchronized void setPlaylist(List<MediaSource> list) {
        new StringBuilder().append(TAG).append(" setPlaylist(), list size is ").append(list.size());
        playlist.clear();
        playlist.addAll(list);
        playlistSize = playlist.size();
        refreshShuffle();
    }

    /**
     * Plays playlist entry index. Indices at or beyond playlistSize are logged and ignored. The
     * method may rebuild a dead player, resume or restart the same source in place, or else stop,
     * reset, set the source and prepare asynchronously, with onPrepared starting playback.
     */
    public final synchronized void play(int index) {
        if (index >= playlistSize) {
            Log.e(TAG, TAG + " play an invalid index " + index + " which out of size " + playlistSize);
            return;
        }

        if (displayView == null)
            new StringBuilder().append(TAG).append(" play(").append(index).append(") in ").append(state).append(", ")
                    .append(playMode);
        else
            new StringBuilder().append(TAG).append(" play(").append(index).append(") in ").append(state).append(", ")
                    .append(playMode).append(", ").append(videoMode);

        // 播放前校验
        if (mediaPlayer == null || state == State.END || needsRecreate) {
            // Reached when the player was released (END or null) or the media server died. A dead
            // player is released first, and setupPlayer then builds a fresh player in IDLE.
            if (needsRecreate) {
                Log.e(TAG, TAG + " release MediaPlayer because of un-resetable error.");
                release();
            }

            // 尝试重建播放器
            Log.e(TAG, TAG + " recreate MediaPlayer.");
            setupPlayer();

            // The new MediaPlayer has no output yet, so the current view is bound again. Its
            // surface is passed on immediately when it is already valid or available.
            if (displayView != null) {
                if (displayView instanceof SurfaceView) {
                    setDisplayView(surfaceView);
                } else {
                    setDisplayView(textureView);
                }
            }
        }

        // 播放源校验
        MediaSource source = playlist.get(index);
        // Same source means equal type and value. STARTED and PREPARING need nothing; PAUSED and
        // PREPARED only need start(). Any other state, and a failed completed-restart check, falls
        // through to a full reset and reload.
        if (currentSource != null && currentSource.equals(source)) {
            if (state == State.STARTED) {
                new StringBuilder().append(TAG).append(" play() does nothing to a playing media.");
                return;
            } else if (state == State.PAUSED) {
                new StringBuilder().append(TAG).append(" play() start paused media.");
                start();
                return;
            } else if (state == State.PREPARING) {
                new StringBuilder().append(TAG).append(" play() does nothing to a preparing media.");
                return;
            } else if (state == State.PREPARED) {
                new StringBuilder().append(TAG).append(" play() start a prepared media.");
                start();
                return;
            } else if (state == State.PLAYBACK_COMPLETED) {
                // start() from PLAYBACK_COMPLETED plays again from the beginning. The position
                // check below confirms it: for example, duration 60,000 and position 40 count as
                // restarted. Because no prepare happens, the render-start listener is called
                // directly.
                start();

                long duration = getDuration();
                long cpl = getCurrentPosition();
                if (duration > 0 && cpl >= 0 && cpl <= 100 && cpl < duration) {
                    new StringBuilder().append(TAG).append(" play() restart a completed media : ").append(cpl)
                            .append(", ").append(duration);
                    if (renderStartListener != null) {
                        Log.e(TAG, TAG + " simulate onPlaybackStartRendering() in state " + state);
                        renderStartListener.onRenderStart();
                    }
                    return;
                } else {
                    Log.e(TAG, TAG + " play() restart a completed media not work : " + cpl + ", " + duration);
                }
            }
        } else if (currentSource != null && state == State.STARTED) {
            new StringBuilder().append(TAG).append(" stop the current playing one before playing a new one.");
            stop();
        }

        // 将播放器重置为 IDLE 状态
        resetPlayer();

        // Each step runs only if the previous one reached its state. A failed reset or data source
        // leaves the target in pendingState and stops the chain.
        if (isInState(State.IDLE)) {
            // 设置数据源
            setDataSource(index, source);

            if (isInState(State.INITIALIZED)) {
                // 异步准备
                prepareMedia();
            }
        }
    }

    /**
     * Chooses the next index from the play mode. It is called only from onPlaybackCompleted after
     * a clean completion, and it returns at once on an empty playlist.
     */
    private void playNext() {
        new StringBuilder().append(TAG).append(" playNext(false)");
        if (playlistSize == 0)
            return;

        switch (playMode) {
        case ONCE: {
            new StringBuilder().append(TAG).append(" playNext() finished in mode ").append(playMode);
            break;
        }
        case ONCE_REPEAT: {
            play(currentIndex);
            break;
        }
        case ORDER: {
            if (currentIndex + 1 < playlistSize) {
                play(currentIndex + 1);
            } else {
                new StringBuilder().append(TAG).append(" playNext() finished in mode ").append(playMode);
            }
            break;
        }
        case ALL_REPEAT: {
            // Wraps to the start: with 3 items and currentIndex 2, the next index is 0.
            int next = (currentIndex + 1) < playlistSize ? (currentIndex + 1) : 0;
            play(next);
            break;
        }
        case SHUFFLE: {
            // Finds the current index's position in the shuffled order and takes the next entry,
            // wrapping. With order [2,0,1] and currentIndex 0, position 1+1=2 gives index 1. An
            // index missing from the order gives -1+1=0, the first entry.
            int shuffleIndex = shuffleOrder.indexOf(currentIndex) + 1;
            shuffleIndex = shuffleIndex < playlistSize ? shuffleIndex : 0;
            int nextIndex = shuffleOrder.get(shuffleIndex);
            new StringBuilder().append(TAG).append(" playNext() shuffle ").append(shuffleIndex).append(" --> ")
                    .append(nextIndex);
            play(nextIndex);
            break;
        }
        }
    }

    /**
     * Legal from PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETED. After the MediaPlayer starts,
     * every other registered player is paused, and the state becomes STARTED before the start
     * listener runs.
     */
    public final void start() {
        if (isInState(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED)) {
            new StringBuilder().append(TAG).append(" start() in state ").append(state);
            try {
                mediaPlayer.start();
                // pause() on another player that is not playing is refused but records PAUSED as
                // pending. A player still preparing then stays PREPARED instead of auto-starting.
                pauseOthers(this);
                // API 17 以下没有 VIDEO_RENDERING_START, 首次 start 时手动模拟
                if (state == State.PREPARED && renderStartListener != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The state is still PREPARED here, so the simulation fires only on the first
                    // start after preparation, not on resumes.
                    Log.e(TAG, TAG + " simulate onPlaybackStartRendering() in state " + state);
                    renderStartListener.onRenderStart();
                }

                setState(State.STARTED);
                if (startListener != null) {
                    startListener.onStart();
                }
            } catch (Exception e) {
                Log.e(TAG, TAG + " start() failed.", e);
                pendingState = State.STARTED;
            }

            // Turns on progress ticks, the noisy receiver and stay-awake locks for the playback
            // that just began.
            setActive(true);
        } else {
            Log.e(TAG, TAG + " start() in invalid state " + state);
            pendingState = State.STARTED;
        }
    }

    /**
     * Legal from STARTED or PAUSED; a repeated pause reaches MediaPlayer again. From any other
     * state, only PAUSED is recorded as pending, which onPrepared honours.
     */
    public final void pause() {
        if (isInState(State.STARTED, State.PAUSED)) {
            new StringBuilder().append(TAG).append(" pause() in state ").append(state);
            try {
                mediaPlayer.pause();
                setState(State.PAUSED);
            } catch (Exception e) {
                Log.e(TAG, TAG + " pause() failed.", e);
                pendingState = State.PAUSED;
            }

            setActive(false);
        } else {
            Log.e(TAG, TAG + " pause() in invalid state " + state);
            pendingState = State.PAUSED;
        }
    }

    /**
     * Refused in IDLE, INITIALIZED, ERROR and END. From the other states a successful stop leaves
     * STOPPED, from which prepareMedia may run again.
     */
    public final void stop() {
        if (isInState(State.IDLE, State.INITIALIZED, State.ERROR, State.END)) {
            Log.e(TAG, TAG + " stop() in invalid state " + state);
            pendingState = State.STOPPED;
        } else {
            new StringBuilder().append(TAG).append(" stop() in state ").append(state);
            try {
                mediaPlayer.stop();
                setState(State.STOPPED);
            } catch (Exception e) {
                Log.e(TAG, TAG + " stop() failed.", e);
                pendingState = State.STOPPED;
            }

            setActive(false);
        }
    }

    public final void release() {
        // Active resources are dropped before the state check, so they are freed even when the
        // player is already in END.
        setActive(false);
        if (isInState(State.END)) {
            Log.e(TAG, TAG + " release() in invalid state " + state);
            pendingState = State.END;
        } else {
            Log.e(TAG, TAG + " release() in state " + state);
            try {
                // 复位
                mediaPlayer.setOnBufferingUpdateListener(null);
                // All listeners are detached before reset and release, so no callback from the
                // discarded player reaches this object's state.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnVideoSizeChangedListener(null);
                mediaPlayer.reset();

                // 释放
                mediaPlayer.release();
                // END is set before mediaPlayer becomes null. Methods that check for END return
                // early, and play() rebuilds the player on its next call.
                setState(State.END);

                // The view callbacks are removed so that later surface events no longer call
                // setDisplay or setSurface on the released player.
                if (surfaceView != null) {
                    SurfaceHolder holder = surfaceView.getHolder();
                    if (holder != null && surfaceCallback != null) {
                        holder.removeCallback(surfaceCallback);
                    }
                }

                if (textureView != null) {
                    textureView.setSurfaceTextureListener(null);
                }

                mediaPlayer = null;
            } catch (Exception e) {
                Log.e(TAG, TAG + " release() failed.", e);
                pendingState = State.END;
            }
        }
    }

    public final boolean isPlaying() {
        return state != null && state == State.STARTED;
    }

    /**
     * Applies the volume only to the player and stores nothing. mute and unmute keep their own
     * flags, so setupPlayer can reapply them.
     */
    private void setVolume(float leftVolume, float rightVolume) {
        if (isInState(State.ERROR, State.END)) {
            Log.e(TAG, TAG + " setVolume() in invalid state " + state);
        } else {
            try {
                mediaPlayer.setVolume(leftVolume, rightVolume);
            } catch (Exception e) {
                Log.e(TAG, TAG + " setVolume() failed.", e);
            }
        }
    }

    public final void mute() {
        new StringBuilder().append(TAG).append(" mute(0.0, 0.0)");
        setVolume(0.0F, 0.0F);
        // The flag is set even when setVolume was refused, so a player created later by
        // setupPlayer still starts muted.
        muted = true;
    }

    public final void unmute() {
        new StringBuilder().append(TAG).append(" unmute(").append(leftVolume).append(", ").append(rightVolume)
                .append(")");
        setVolume(leftVolume, rightVolume);
        muted = false;
    }

    public final boolean isMuted() {
        return muted;
    }

    /**
     * Returns 0 in ERROR or END or when the call throws, so callers get a usable position instead
     * of an exception.
     */
    public final int getCurrentPosition() {
        int position = 0;
        if (isInState(State.ERROR, State.END)) {
            Log.e(TAG, TAG + " getCurrentPosition() in invalid state " + state);
        } else {
            try {
                position = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Log.e(TAG, TAG + " getCurrentPosition() failed.", e);
            }
        }

        return position;
    }

    /**
     * Returns -1 before preparation, in ERROR or END, or on failure; the progress loop treats
     * anything at or below 0 as unknown.
     */
    public final int getDuration() {
        int duration = -1;
        if (isInState(State.ERROR, State.IDLE, State.INITIALIZED, State.END)) {
            Log.e(TAG, TAG + " getDuration() in invalid state " + state);
        } else {
            try {
                duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                Log.e(TAG, TAG + " getDuration() failed.", e);
            }
        }

        return duration;
    }

    /**
     * Turns on screen keeping, which takes effect only while stayAwake is also true. Repeated
     * calls return early.
     */
    public final void keepScreenOn() {
        if (screenOn)
            return;

        screenOn = true;

        updateScreenOn();
    }

    /**
     * Creates the CPU and Wi-Fi locks on first use, with reference counting off, so a single
     * release undoes any number of acquires. They are acquired here only if playback is already
     * active; otherwise setStayAwake takes them on the next start.
     */
    @SuppressLint("Wakelock")
    public final void acquireWakeLocks() {
        if (cpuWakeLock == null) {
            cpuWakeLock = ((PowerManager)appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + "-CpuLock");
            cpuWakeLock.setReferenceCounted(false);
        }

        if (!cpuWakeLock.isHeld() && stayAwake) {
            cpuWakeLock.acquire();
        }

        if (wifiLock == null) {
            wifiLock = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + "-WifiLock");
            wifiLock.setReferenceCounted(false);
        }

        // Same rule as setStayAwake: the Wi-Fi lock is held only for URL sources.
        if (!wifiLock.isHeld() && stayAwake && currentSource != null && currentSource.type == MediaSource.TYPE_URL) { // 仅在 URL 时获取 Wifi 锁
            wifiLock.acquire();
        }
    }

    public interface ScaleStrategy {
    }

    public static final class DefaultScaleStrategy implements ScaleStrategy {
    }

    // 回调接口声明
    public interface OnPreparedCallback {
    }

    /**
     * Fired on VIDEO_RENDERING_START from API 17 on, simulated on the first start below API 17,
     * and also called when play() restarts completed media.
     */
    public interface OnRenderStartListener {

        void onRenderStart();
    }

    /**
     * Called right after a start succeeds and the state becomes STARTED, including resumes from
     * PAUSED.
     */
    public interface OnStartListener {

        void onStart();
    }

    public interface OnPlaybackCompletedListener {
    }

    public interface OnProgressListener {
    }

    // 逻辑回调接口
    private VideoPlayer.OnRenderStartListener renderStartListener; // 真正开始显示视频的时候触发该事件. 注意 API 版本差异.
    /**
     * While non-null, onPrepared leaves the player in PREPARED instead of starting it.
     */
    private VideoPlayer.OnPreparedCallback preparedCallback;
    private VideoPlayer.OnStartListener startListener; // 开始播放的时候触发该事件
    /**
     * While non-null, onPlaybackCompleted skips the automatic playNext.
     */
    private OnPlaybackCompletedListener playbackCompletedListener;

    public final void setRenderStartListener(VideoPlayer.OnRenderStartListener listener) {
        this.renderStartListener = listener;
    }
    
    public final void setStartListener(VideoPlayer.OnStartListener listener) {
        this.startListener = listener;
    }

    // 视频尺寸自适应.
    public enum VideoMode {
        LAYOUT, // 按视图布局尺寸
        FIXED, // 固定大小, 通过 setVideoModeFixed() 进入
        VIDEO, // 按视频原始尺寸
        RATIO  // 在给定区域内按视频宽高比等比缩放
    }

    /**
     * Kept so that a later video-size change re-applies the same fixed size.
     */
    private int fixedWidth;
    private int fixedHeight;

    /**
     * The frame that RATIO mode fits the video into; it is kept so that size changes refit it.
     */
    private int ratioWidth;
    private int ratioHeight;

    /**
     * Returns the view to the size recorded from its own layout. applyTextureMatrix skips negative
     * values such as MATCH_PARENT, and the mode is stored last.
     */
    public final void setVideoModeLayout() {
        new StringBuilder().append(TAG).append(" setVideoModeLayout from ").append(videoMode).append(" to ")
                .append(VideoMode.LAYOUT);

        resizeDisplayView(displayView, displayWidth, displayHeight);
        applyTextureMatrix(displayWidth, displayHeight);

        videoMode = VideoMode.LAYOUT;
    }

    /**
     * The view is forced to the given size, and a TextureView also gets the crop matrix for that
     * size.
     */
    public final void setVideoModeFixed(int width, int height) {
        new StringBuilder().append(TAG).append(" setVideoModeFixed from ").append(videoMode).append(" to ")
                .append(VideoMode.FIXED);

        fixedWidth = width;
        fixedHeight = height;

        resizeDisplayView(displayView, fixedWidth, fixedHeight);
        applyTextureMatrix(fixedWidth, fixedHeight);
        videoMode = VideoMode.FIXED;
    }

    /**
     * Sizes the view to the video's pixel dimensions. No texture matrix is set, since the view's
     * aspect ratio already matches the video's.
     */
    public final void setVideoModeVideo() {
        new StringBuilder().append(TAG).append(" setVideoModeVideo from ").append(videoMode).append(" to ")
                .append(VideoMode.VIDEO);
        resizeDisplayView(displayView, videoWidth, videoHeight);
        videoMode = VideoMode.VIDEO;
    }

    /**
     * Scales the view to the largest size with the video's aspect ratio that fits the given frame,
     * using calcRatioSize. Before the video size is known, the frame size is used unchanged.
     */
    public final void setVideoModeRatio(int width, int height) {
        new StringBuilder().append(TAG).append(" setVideoModeRatio from ").append(videoMode).append(" to ")
                .append(VideoMode.RATIO);

        ratioWidth = width;
        ratioHeight = height;

        int[] size = calcRatioSize(videoWidth, videoHeight, ratioWidth, ratioHeight);
        resizeDisplayView(displayView, size[0], size[1]);
        videoMode = VideoMode.RATIO;
    }

    /**
     * A TextureView stretches the video to fill the view; this matrix undoes that to give a centre
     * crop. For a 1000x1000 target and 1920x1080 video, sx is about 0.52, sy about 0.93, and scale
     * is 0.93. The matrix scales x by about 1.78 and y by 1.0 around the centre, so the video
     * fills the height and overflows the width.
     */
    private void applyTextureMatrix(int targetWidth, int targetHeight) {
        if (textureView == null || targetWidth < 0 || targetHeight < 0 || videoWidth <= 0 || videoHeight <= 0)
            return;

        float sx = (float) targetWidth / videoWidth;
        float sy = (float) targetHeight / videoHeight;
        float scale = Math.max(sx, sy);
        
        Matrix matrix = new Matrix();
        matrix.setScale(scale / sx, scale / sy, (float) targetWidth / 2, (float) targetHeight / 2);
        textureView.setTransform(matrix);
    }

    public final synchronized View getDisplayView() {
        return displayView;
    }

    /**
     * Makes a SurfaceView the output; null detaches the output. A single shared callback passes
     * the holder to the player on creation, records the view size on creation and change, and
     * detaches on destruction only if this view is still current.
     */
    private synchronized void setDisplayView(SurfaceView sv) {
        displayView = sv;
        surfaceView = sv;

        if (surfaceView == null) {
            new StringBuilder().append(TAG).append(" setDisplayView(), SurfaceView is null.");
            setDisplay((SurfaceHolder) null);
        } else {

            if (this.surfaceCallback == null) {
                this.surfaceCallback = new SurfaceHolder.Callback() {
                    @Override
                    public final void surfaceCreated(SurfaceHolder holder) {
                        new StringBuilder().append(TAG).append(" SurfaceView surfaceCreated().");
                        setDisplay(holder);
                        recordDisplaySize(surfaceView);
                    }

                    @Override
                    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        new StringBuilder().append(TAG).append(" SurfaceView surfaceChanged(").append(format)
                                .append(", ").append(width).append(", ").append(height).append(").");
                        recordDisplaySize(surfaceView);
                    }

                    @Override
                    public final void surfaceDestroyed(SurfaceHolder holder) {
                        Log.e(TAG, TAG + " SurfaceView surfaceDestroyed().");
                        if (displayView == surfaceView) {
                            setDisplay((SurfaceHolder) null);
                        }
                    }
                };
            }

            SurfaceHolder holder = surfaceView.getHolder();
            if (holder == null) {
                Log.e(TAG, TAG + " SurfaceView.getHolder() returns null.");
                return;
            }

            Surface surface = holder.getSurface();
            // The validity check happens before addCallback. A surface created earlier gets no new
            // surfaceCreated, so it is delivered by hand below.
            boolean alreadyAvailable = surface != null && surface.isValid(); // Surface 不为空且有效
            new StringBuilder().append(TAG)
                    .append(" setDisplayView(), SurfaceView.getHolder().getSurface().isValid() : ")
                    .append(alreadyAvailable);
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored from API 11 on; it only matters
            // on older releases.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this.surfaceCallback);
            if (alreadyAvailable) {
                // Surface 已就绪, 不会再回调 surfaceCreated, 手动触发
                new StringBuilder().append(TAG).append(" call SurfaceHolder.Callback.surfaceCreated() manually.");
                this.surfaceCallback.surfaceCreated(holder);
            }
        }
    }

    /**
     * Makes a TextureView the output; null detaches the output. The shared listener wraps each new
     * SurfaceTexture in a Surface for the player and records the view size on availability and on
     * size change.
     */
    public final synchronized void setDisplayView(TextureView tv) {
        displayView = tv;
        textureView = tv;

        if (textureView == null) {
            new StringBuilder().append(TAG).append(" setDisplayView(), TextureView is null.");
            setSurface((Surface) null);
        } else {
            if (textureListener == null) {
                textureListener = new TextureView.SurfaceTextureListener() {
                    @Override
                    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        new StringBuilder().append(TAG).append(" TextureView onSurfaceTextureAvailable().");
                        // The new Surface is handed to the player before the previous one is
                        // released, so the player never holds a released Surface.
                        Surface previous = textureSurface;
                        textureSurface = new Surface(surface);
                        setSurface(textureSurface);
                        if (previous != null) {
                            previous.release();
                        }
                        recordDisplaySize(textureView);
                    }

                    @Override
                    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        new StringBuilder().append(TAG).append(" TextureView onSurfaceTextureSizeChanged(")
                                .append(width).append(", ").append(height).append(").");
                        recordDisplaySize(textureView);
                    }

                    @Override
                    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        Log.e(TAG, TAG + " TextureView onSurfaceTextureDestroyed().");
                        // Only the current view detaches the player and frees the wrapper Surface;
                        // a view that was replaced leaves the newer surface alone.
                        if (displayView == textureView) {
                            setSurface((Surface) null);
                            if (textureSurface != null) {
                                textureSurface.release();
                                textureSurface = null;
                            }
                        }
                        // Returning true lets the TextureView release the SurfaceTexture itself
                        // once this callback returns.
                        return true;
                    }

                    @Override
                    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                };
            }

            new StringBuilder().append(TAG).append(" setDisplayView(), TextureView.isAvailable() : ")
                    .append(textureView.isAvailable());

            textureView.setSurfaceTextureListener(textureListener);
            // A texture that is already available does not fire onSurfaceTextureAvailable again,
            // so the call is made manually with the current size.
            if (textureView.isAvailable()) {
                new StringBuilder().append(TAG)
                        .append(" call SurfaceTextureListener.onSurfaceTextureAvailable() manually.");
                SurfaceTexture s = textureView.getSurfaceTexture();
                int w = textureView.getWidth();
                int h = textureView.getHeight();
                textureListener.onSurfaceTextureAvailable(s, w, h);
            }
        }
    }

    /**
     * Installs or clears the noisy action. A new action registers at once only while playing;
     * otherwise the next start() registers it through setActive. Clearing it unregisters the
     * receiver right away.
     */
    public final void setBecomingNoisyListener(Runnable l) {
        this.becomingNoisyRunnable = l;

        // 随传随设
        if (becomingNoisyRunnable != null) {
            if (isPlaying()) {
                registerNoisyReceiver();
            }
        } else {
            if (noisyReceiver != null) {
                try {
                    appContext.unregisterReceiver(noisyReceiver);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public String toString() {
        return description;
    }

    // 暂停已登记的其他播放器
    private static synchronized void pauseOthers(VideoPlayer current) {
        // Current counts as registered only if its own reference is still present. Every other
        // player still alive is then paused, all under the same class lock the constructor uses.
        long startTime = System.currentTimeMillis();
        Iterator<WeakReference<VideoPlayer>> iterator = instances.iterator();
        boolean registered = false;
        while (iterator.hasNext()) {
            if (iterator.next().get() == current) {
                registered = true;
                break;
            }
        }

        if (registered) {
            for (WeakReference<VideoPlayer> reference : instances) {
                VideoPlayer other = reference.get();
                if (other != null && other != current) {
                    new StringBuilder().append(TAG).append(" pauseOthers() : ").append(other);
                    other.pause();
                }
            }
        }

        new StringBuilder().append(TAG).append(" pauseOthers() cost ")
                .append(System.currentTimeMillis() - startTime).append(" ms.");
    }

    // 毫秒转为 mm:ss 或 HH:mm:ss
    public static String formatTime(long millis, boolean withHours) {
        // Zero or negative input gives all zeros. Otherwise seconds are rounded: 3,725,400 ms
        // gives 3725 s, which is "01:02:05" with hours and "62:05" without, since minutes are not
        // capped at 59. 59,500 ms rounds to 60 s and gives "01:00".
        String result;
        if (millis <= 0L) {
            result = withHours ? "00:00:00" : "00:00";
        } else {
            int totalSeconds = Math.round(millis / 1000.0F);
            int hours;
            int minutes;
            int seconds;
            if (withHours) {
                hours = totalSeconds / 3600;
                minutes = totalSeconds % 3600 / 60;
                seconds = totalSeconds % 60;
            } else {
                hours = 0;
                minutes = totalSeconds / 60;
                seconds = totalSeconds % 60;
            }

            String hourText = hours < 10 ? "0".concat(String.valueOf(hours)) : String.valueOf(hours);
            String minuteText;
            if (minutes < 10) {
                minuteText = "0".concat(String.valueOf(minutes));
            } else {
                minuteText = String.valueOf(minutes);
            }
            String secondText;
            if (seconds < 10) {
                secondText = "0".concat(String.valueOf(seconds));
            } else {
                secondText = String.valueOf(seconds);
            }
            result = withHours ? hourText + ":" + minuteText + ":" + secondText : minuteText + ":" + secondText;
        }
        return result;
    }

    // 播放器状态
    public enum State {
        /**
         * Each value carries a distinct bit, with ERROR as zero; getState exposes it, but this
         * class compares states by enum identity.
         */
        ERROR(0x00000000),
        IDLE(0x00000001),
        INITIALIZED(0x00000002),
        PREPARING(0x00000004),
        PREPARED(0x00000008),
        STARTED(0x00000010),
        PAUSED(0x00000020),
        STOPPED(0x00000040),
        PLAYBACK_COMPLETED(0x00000080),
        END(0x00000100);

        private final int state;

        private State(int s) {
            this.state = s;
        }

        public final int getState() {
            return state;
        }

    }

    /**
     * Read by playNext: ONCE stops after one item, ONCE_REPEAT replays it, ORDER stops at the last
     * index, ALL_REPEAT wraps to 0, and SHUFFLE walks shuffleOrder with wrap-around.
     */
    public enum PlayMode {
        ONCE, ONCE_REPEAT, ORDER, ALL_REPEAT, SHUFFLE
    }

    /**
     * A typed source, with the type codes matching the switch in setDataSource. The public
     * factories build only URL and path sources; the other types come from code in this package.
     */
    public static final class MediaSource {

        static final int TYPE_URL = 0;
        static final int TYPE_PATH = 1;
        static final int TYPE_RAW_RES_ID = 2;
        static final int TYPE_RAW_RES_NAME = 3;
        static final int TYPE_ASSET_FILE_NAME = 4;

        int type;
        Object value;

        private MediaSource(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public static MediaSource url(String url) {
            return new MediaSource(TYPE_URL, url);
        }

        public static MediaSource path(String path) {
            return new MediaSource(TYPE_PATH, path);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }

            if (o instanceof MediaSource) {
                MediaSource m = (MediaSource) o;
                // Two sources are equal when they have the same type and equal values, with two
                // null values also equal; play() relies on this to resume rather than reload.
                return type == m.type && (value == null ? m.value == null : value.equals(m.value));
            } else {
                return false;
            }
        }

        @Override
        public final String toString() {
            // A raw resource id prints as its decimal number; every other type is printed by
            // casting its value to String.
            if (type == MediaSource.TYPE_RAW_RES_ID) {
                return "" + ((Integer) value);
            } else {
                return (String) value;
            }
        }
    }

}

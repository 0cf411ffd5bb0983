/*
 * Wraps one android.media.MediaPlayer and mirrors its lifecycle in the state field, so each
 * control method checks that field before calling the player; when a call is not allowed, or
 * throws, the method records the requested state in pendingState instead. play2 takes an item from
 * the playlist and runs reset, setDataSource2 and prepareAsync in that order. The prepared
 * listener then starts playback by itself, and the completion listener chooses the next item
 * according to playMode. Every successful start pauses all other live instances through a static
 * list of weak references. onPlayingChanged switches progress polling, the noisy-audio receiver
 * and the wake locks together. Video goes to a SurfaceView or TextureView, and videoMode decides
 * how that view is sized.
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

import com.fenmevia.belribex.NotificationHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * MediaPlayer wrapper for audio and video.<br>
 * Tracks the +MediaPlayer+ state machine and guards every call against invalid states.
 */
public class MediaPlayerEx {

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ======================================---- Const ----======================================
    // ///////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = MediaPlayerEx.class.getSimpleName();

    /**
     * Message code the progress Handler posts to itself. Each handled message queues one more
     * while the player is STARTED, and startProgressUpdates only posts when none is pending, so at
     * most one chain of updates runs.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 100;
    /**
     * Delay between two progress refreshes. At 100 ms the seek bar and time labels update about
     * ten times per second.
     */
    private static final long MESSAGE_DELAY_MS = 100L;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ===================================---- Interfaces ----====================================
    // ///////////////////////////////////////////////////////////////////////////////////////////
    public interface OnRenderStartListener {
        /**
         * Called when the first video frame renders. On API 17 and later it comes from
         * MEDIA_INFO_VIDEO_RENDERING_START. On older APIs start2 simulates it when starting from
         * PREPARED. play2 also simulates it after restarting a completed item.
         */
        void onRenderStart();
    }

    /**
     * Called after each successful start2, once the state has already become STARTED.
     */
    public interface OnStartListener {
        void onStart();
    }

    /**
     * Every instance ever constructed, held weakly so a collected player turns into a null entry.
     * Null entries stay in the list and pauseOthers2 skips them. Additions happen under the class
     * lock, the same lock the static synchronized pauseOthers2 takes.
     */
    private static List<WeakReference<MediaPlayerEx>> sInstances = new ArrayList<WeakReference<MediaPlayerEx>>();

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ==================================---- Properties ----====================================
    // ///////////////////////////////////////////////////////////////////////////////////////////
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * The TextureView last passed to setTextureViewDisplay. displayView refers to the same object
     * while it is the active output.
     */
    private TextureView textureView;
    /**
     * Surface built around the TextureView's SurfaceTexture and owned by this object. It is
     * released when a newer texture replaces it or when the texture is destroyed while this view
     * is active.
     */
    private Surface textureSurface;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    /**
     * Created on the first registration and then reused. unregisterNoisyReceiver leaves the field
     * set, so later registrations use the same receiver object.
     */
    private BroadcastReceiver noisyReceiver;
    private IntentFilter noisyIntentFilter;
    /**
     * Run when audio becomes noisy. While it is null, registerNoisyReceiver unregisters the
     * receiver instead of registering it.
     */
    private Runnable noisyListener;
    /**
     * True while playing, as set by stayAwake2. updateKeepScreenOn combines it with keepScreenOn,
     * and acquireWakeLocks only acquires its locks when it is true.
     */
    private boolean keepAwake;
    /**
     * Opt-in for keeping the screen on during playback. In the code shown, only keepScreenOn()
     * assigns it, and always to true.
     */
    private boolean keepScreenOn;
    /**
     * Set to null by a successful release2 and recreated by initPlayer. play2 checks it to decide
     * whether a rebuild is needed.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created by acquireWakeLocks. Until then it is null and stayAwake2 skips it. The same holds
     * for cpuWakeLock.
     */
    private WifiManager.WifiLock wifiLock;
    private MediaPlayer.OnPreparedListener preparedListener;
    private PowerManager.WakeLock cpuWakeLock;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Its primary progress is scaled from position against duration. Its secondary progress
     * receives the raw buffering percent.
     */
    private SeekBar seekBar;
    private MediaPlayer.OnErrorListener errorListener;
    private boolean showHours;
    private MediaPlayer.OnInfoListener infoListener;
    private Handler progressHandler;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private TextView durationView;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private TextView currentTimeView;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Survives player recreation, because initPlayer re-applies mute or unmute from this flag on
     * every new MediaPlayer.
     */
    private boolean muted;
    /**
     * Kept so that a later video size change can apply FIXED mode again with the same width, as
     * fixedHeight does for the height.
     */
    private int fixedWidth;
    /**
     * When it is non-null, onPrepared leaves the player in PREPARED instead of starting it.
     */
    private PrepareListener prepareCallback;
    private PowerManager.WakeLock screenWakeLock;
    /**
     * When it is non-null, onPlaybackCompleted2 does not move on to the next playlist item.
     */
    private OnPlaybackCompletedListener completedListener;
    /**
     * The active output view, either surfaceView or textureView. Surface callbacks compare against
     * it so that a view which is no longer active does not detach the player's output.
     */
    private View displayView;
    private OnRenderStartListener renderStartListener;
    private ProgressListener progressListener;
    private OnStartListener startListener;
    private int fixedHeight;
    private int ratioWidth;
    /**
     * The state requested by a call that was rejected or threw. Every setState clears it.
     * onPrepared reads it, so a pause or stop that arrived during PREPARING keeps the player in
     * PREPARED instead of starting it.
     */
    private State pendingState;
    private int ratioHeight;
    /**
     * Set when the media server dies. The next play2 then releases this MediaPlayer and builds a
     * new one instead of reusing it.
     */
    private boolean needsReset;
    private SurfaceView surfaceView;
    /**
     * A random permutation of playlist indexes, read by playNext2 in SHUFFLE mode. It is rebuilt
     * whenever the playlist or the mode changes while SHUFFLE is active.
     */
    private List<Integer> shufflePlaylist;
    /**
     * Stored volumes that unmute2 restores. mute2 sets the player to zero without changing these
     * two fields.
     */
    private float leftVolume = 1.0F;
    private float rightVolume = 1.0F;
    private PlayerTag playerTag = new PlayerTagHolder();
    /**
     * Starts at END until initPlayer moves it to IDLE. release2 returns it to END.
     */
    private State state = State.END;
    private final List<DataSource> playlist = new ArrayList<DataSource>();
    /**
     * Cached size of the playlist, updated only by setPlaylist2. play2 and playNext2 bound-check
     * against it.
     */
    private int playlistSize = 0;
    private DataSource currentSource = null;
    /**
     * Playlist index of currentSource. It stays -1 until the first setDataSource2. With -1,
     * nextIndex yields 0 and SHUFFLE starts at the first slot of the permutation.
     */
    private int currentPosition = -1;
    private PlayMode playMode = PlayMode.ORDER;
    /**
     * Integer.MIN_VALUE means the view size has not been read yet. resizeDisplayView2 refuses to
     * resize with that value.
     */
    private int displayWidth = Integer.MIN_VALUE;
    private int displayHeight = Integer.MIN_VALUE;
    /**
     * Video size from the last size callback, or Integer.MIN_VALUE before the first one. VIDEO and
     * RATIO modes only apply once both values are positive.
     */
    private int videoWidth = Integer.MIN_VALUE;
    private int videoHeight = Integer.MIN_VALUE;
    /**
     * The sizing rule applied again on every video size change. The four setVideoMode methods set
     * it.
     */
    private VideoMode videoMode = VideoMode.LAYOUT;
    /**
     * Holds the application context, so this object never keeps an Activity alive. Receiver
     * registration and system services use it.
     */
    private Context context;
    /**
     * Returned by toString and built once in the constructor.
     */
    private String description;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ===================================---- Constructors ----=================================
    // ///////////////////////////////////////////////////////////////////////////////////////////
    public MediaPlayerEx(Context context, String tag) {
        // Precondition: a null context fails fast, before the instance is registered or a player
        // is created.
        if (context == null)
            throw new IllegalArgumentException(TAG + " context can not be null.");

        // The application context outlives any screen, so storing it here keeps the instance from
        // holding an Activity.
        this.context = context.getApplicationContext();
        // Example: for the base class with tag "main", this gives "MediaPlayerEx[main]@" followed
        // by the hex identity hash code.
        description = getClass().getSimpleName() + "[" + tag + "]@" + Integer.toHexString(hashCode());

        Log.d(TAG, TAG + " new instance " + description);
        // Added under the class lock, the lock that pauseOthers2 also holds while it walks the
        // list.
        synchronized (MediaPlayerEx.class) {
            sInstances.add(new WeakReference<MediaPlayerEx>(this));
        }
        // A new instance therefore always ends construction in IDLE, with every listener attached.
        initPlayer();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ====================================---- Tasks ----=======================================
    // ///////////////////////////////////////////////////////////////////////////////////////////

    // //////////////////////////////////////////////////
    // //---- Init ----//
    // //////////////////////////////////////////////////
    private void initPlayer() {

        // The new MediaPlayer replaces any player whose server died, so the reset flag no longer
        // applies.
        needsReset = false;

        // Create MediaPlayer instance
        mediaPlayer = new MediaPlayer();
        // setState also clears pendingState, so requests recorded against the old player do not
        // affect the new one.
        setState(State.IDLE);

        // Play audio and video through the speaker. While in-call is excluded.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Re-applies the stored mute choice. setVolume2 is allowed in IDLE, so this works right
        // after creation.
        if (muted) {
            // Keep muted state
            mute2();
        } else {
            // Default is un-muted
            unmute2();
        }

        // With looping off, the completion callback fires at the end of each item and playMode
        // alone decides whether to repeat. ONCE_REPEAT repeats through play2.
        mediaPlayer.setLooping(false);

        // Bind listeners
        bindPreparedListener();
        // Each bind method creates its listener only once per instance, so a recreated MediaPlayer
        // gets the same handler objects as the previous one.
        bindCompletionListener();
        bindErrorListener();
        bindInfoListener();
        bindVideoSizeListener();
        bindBufferingListener();
        bindSeekCompleteListener();
    }

    /**
     * Decides what happens once prepareAsync finishes: stay prepared, or start at once.
     */
    private void bindPreparedListener() {
        if (preparedListener == null) {
            preparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A pause or stop requested while still PREPARING shows up here as
                    // pendingState. The player then stops at PREPARED, and a later play2 of the
                    // same source starts it through the PREPARED branch.
                    if (pendingState != null
                            && (pendingState == State.PAUSED || pendingState == State.STOPPED)) { // Pending pause
                        Log.e(TAG, TAG + " onPrepared() in TARGET state " + pendingState + " : " + currentSource);
                        setState(State.PREPARED);
                    } else {
                        setState(State.PREPARED);

                        // Auto start if no outside request.
                        if (prepareCallback == null) {
                            Log.d(TAG, TAG + " onPrepared() auto start : " + currentSource);
                            start2();
                        } else {
                            Log.d(TAG, TAG + " onPrepared() : " + currentSource);
                        }
                    }
                }
            };
        }

        // A failing setter is only logged, and the player keeps running without that callback. The
        // other bind methods behave the same way.
        try {
            mediaPlayer.setOnPreparedListener(preparedListener);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setOnPreparedListener() failed.", e);
        }
    }

    private void bindCompletionListener() {
        if (completionListener == null) {
            completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A completion that arrives after a pause or stop is ignored. The state does
                    // not change and the next item is not played.
                    if (state == State.PAUSED || state == State.STOPPED) {
                        Log.e(TAG, TAG + " onCompletion() in state " + state + " : " + currentSource);
                    } else {
                        Log.d(TAG, TAG + " onCompletion() in state " + state + " : " + currentSource);
                        setState(State.PLAYBACK_COMPLETED);
                        // false marks a clean end, which lets onPlaybackCompleted2 move on to the
                        // next item.
                        onPlaybackCompleted2(false);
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

    private void bindErrorListener() {
        if (errorListener == null) {
            errorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Log.e(TAG, TAG + " onError(), IO : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            Log.e(TAG, TAG + " onError(), MALFORMED : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            Log.e(TAG, TAG + " onError(), NOT_VALID_FOR_PROGRESSIVE_PLAYBACK : " + what + ", "
                                    + extra);
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.e(TAG, TAG + " onError(), SERVER_DIED : " + what + ", " + extra);
                            // After the server dies, this MediaPlayer cannot be reused. The flag
                            // makes the next play2 release it and build a new one.
                            needsReset = true;
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Log.e(TAG, TAG + " onError(), TIMED_OUT : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.e(TAG, TAG + " onError(), UNKNOWN : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            Log.e(TAG, TAG + " onError(), UNSUPPORTED : " + what + ", " + extra);
                            break;
                        default:
                            Log.e(TAG, TAG + " onError(" + what + ", " + extra + ").");
                            break;
                    }

                    // Every error ends in ERROR and goes through the completion path with isError
                    // true, which stops auto-advance. Returning true tells MediaPlayer the error
                    // was handled, so it does not also call the OnCompletionListener.
                    setState(State.ERROR);
                    onPlaybackCompleted2(true);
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

    private void bindInfoListener() {
        if (infoListener == null) {
            infoListener = new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Info events are only logged, except video rendering start, which notifies
                    // renderStartListener.
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Log.d(TAG, TAG + " onInfo(), BAD_INTERLEAVING : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d(TAG, TAG + " onInfo(), BUFFERING_END : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.d(TAG, TAG + " onInfo(), BUFFERING_START : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Log.d(TAG, TAG + " onInfo(), METADATA_UPDATE : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Log.d(TAG, TAG + " onInfo(), NOT_SEEKABLE : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                            Log.d(TAG, TAG + " onInfo(), SUBTITLE_TIMED_OUT : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_UNKNOWN:
                            Log.d(TAG, TAG + " onInfo(), UNKNOWN : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            Log.d(TAG, TAG + " onInfo(), UNSUPPORTED_SUBTITLE : " + what + ", " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.d(TAG, TAG + " onInfo(), VIDEO_RENDERING_START : " + what + ", " + extra);

                            // Playback began, render started.
                            if (Build.VERSION.SDK_INT >= 17) {
                                if (renderStartListener != null) {
                                    Log.d(TAG, TAG + " onPlaybackStartRendering() in state " + state);
                                    renderStartListener.onRenderStart();
                                }
                            }
                            break;
                        case 700:
                            // MEDIA_INFO_VIDEO_TRACK_LAGGING
                            Log.d(TAG, TAG + " onInfo(), VIDEO_TRACK_LAGGING : " + what + ", " + extra);
                            break;
                        default:
                            Log.d(TAG, TAG + " onInfo(" + what + ", " + extra + ").");
                    }
                    // Returning true marks the info event as handled.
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

    private void bindVideoSizeListener() {
        if (videoSizeListener == null) {
            videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // A 0 by 0 size means there is no video or the size is not known yet. It is
                    // logged as an error but still stored below.
                    if (width == 0 && height == 0) {
                        Log.e(TAG, TAG + " onVideoSizeChanged(" + width + ", " + height + ").");
                    } else {
                        Log.d(TAG, TAG + " onVideoSizeChanged(" + width + ", " + height + ").");
                    }
                    // Stored before the mode is applied, because updateTransform,
                    // setVideoModeVideo and computeRatioSize read these fields.
                    videoWidth = width;
                    videoHeight = height;

                    // Applies the current mode again for the new size. LAYOUT and FIXED resize to
                    // stored sizes whatever the video size is. VIDEO and RATIO wait until both
                    // dimensions are positive.
                    switch (videoMode) {
                        case LAYOUT:
                            setVideoModeLayout();
                            break;
                        case FIXED:
                            setVideoModeFixed(fixedWidth, fixedHeight);
                            break;
                        case VIDEO:
                            if (videoWidth > 0 && videoHeight > 0) {
                                setVideoModeVideo();
                            }
                            break;
                        case RATIO:
                            if (videoWidth > 0 && videoHeight > 0) {
                                setVideoModeRatio(ratioWidth, ratioHeight);
                            }
                            break;
                        default:
                            // Do nothing.
                            break;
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

    private void bindBufferingListener() {
        if (bufferingListener == null) {
            bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Update seek bar's secondary progress.
                    if (seekBar != null) {
                        // The buffered percentage, from 0 to 100, is written to the secondary
                        // progress without scaling.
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

    private void bindSeekCompleteListener() {
        if (seekCompleteListener == null) {
            seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Do nothing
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
     * Shared end-of-item path for both natural completion and errors. isError only decides whether
     * auto-advance may run.
     */
    private void onPlaybackCompleted2(boolean isError) {
        // Jumps the bar to its end, but not while the user is holding it, so a drag in progress is
        // not overridden.
        if (seekBar != null && !seekBar.isPressed()) {
            seekBar.setProgress(seekBar.getMax());
        }

        // Stops polling, unregisters the noisy receiver and releases the wake locks, because
        // nothing is playing now.
        onPlayingChanged(false);

        // Without an outside completion listener, the player advances itself, but only after a
        // clean completion. An error stops the playlist there.
        if (completedListener == null) {
            if (isError) {
                Log.e(TAG, TAG + " onPlaybackCompleted() failed, stop auto play next.");
            } else {
                Log.d(TAG, TAG + " onPlaybackCompleted() auto play next.");
                playNext2();
            }
        } else {
            Log.d(TAG, TAG + " OnPlaybackCompletedListener.onPlaybackCompleted() called.");
        }
    }

    // //////////////////////////////////////////////////
    // //---- State Machine ----//
    // //////////////////////////////////////////////////
    private synchronized void setState(State destState) {
        // Synchronized on the instance. Reaching any state makes the earlier request obsolete,
        // which is why pendingState is cleared here.
        this.state = destState;
        this.pendingState = null;
    }

    // //----                    1
    // //---- End ---------> Idle
    private void reset2() {
        // A released player cannot be reset. The request is recorded, and play2 recreates the
        // player through initPlayer instead.
        if (isInState(State.END)) {
            Log.e(TAG, TAG + " reset() in invalid state " + state);
            pendingState = State.IDLE;
            return;
        }

        Log.d(TAG, TAG + " reset() in state " + state);
        try {
            // MediaPlayer.reset is valid from every state except END and always returns to IDLE.
            // That is why play2 resets before each new source.
            mediaPlayer.reset();
            setState(State.IDLE);
        } catch (Exception e) {
            Log.e(TAG, TAG + " reset() failed.", e);
            pendingState = State.IDLE;
        }

        // Switches off the playing-related side effects even if the reset failed.
        onPlayingChanged(false);
    }

    // //----                                                2
    // //---- Idle ---------------------------------------->  Initialized
    private void setDataSource2(int position, DataSource source) {
        // A data source may only be set in IDLE. play2 therefore calls this only after reset2 has
        // reached IDLE.
        if (!isInState(State.IDLE)) {
            Log.e(TAG, TAG + " setDataSource() in invalid state " + state);
            pendingState = State.INITIALIZED;
            return;
        }

        Log.d(TAG, TAG + " setDataSource() in state " + state);

        // Fall back to the current application's context.
        if (context == null) {
            // Resolves the running Application through ActivityThread.currentApplication by
            // reflection. Any exception or error is logged and context stays null.
            try {
                String ACTIVITY_THREAD = "android.app.ActivityThread";
                Class<?> activityThreadClass = Class.forName(ACTIVITY_THREAD);
                Method method = activityThreadClass.getMethod("currentApplication");
                Application application = (Application) method.invoke(null, (Object[]) null);
                context = application.getApplicationContext();
            } catch (Exception e) {
                Log.e(TAG, "ActivityThread.currentApplication() failed.", e);
            } catch (Error err) {
                Log.e(TAG, "ActivityThread.currentApplication() error.", err);
            }
        }

        // Position and source are recorded before the set call. Even a failed set therefore leaves
        // currentPosition on the attempted item, and playNext2 advances from there.
        currentPosition = position;
        currentSource = source;

        try {
            // type decides how value is read: a String for URL, file path, raw resource name and
            // asset path, an Integer for a raw resource id. An unknown type sets nothing and still
            // reaches INITIALIZED.
            switch (source.type) {
                case DataSource.TYPE_URL: { // Uri
                    String url = (String) source.value;
                    Log.d(TAG, TAG + " setDataSource(url) : " + url);
                    mediaPlayer.setDataSource(url);
                }
                    break;
                case DataSource.TYPE_FILE: { // Path
                    String path = (String) source.value;
                    Log.d(TAG, TAG + " setDataSource(path) : " + path);
                    mediaPlayer.setDataSource(path);
                }
                    break;
                case DataSource.TYPE_RAW_RES_ID: { // Raw resource id
                    // A raw resource sits inside the package file, so the start offset and length
                    // limit playback to this entry. The descriptor may be closed as soon as
                    // setDataSource returns.
                    int resId = (Integer) source.value;
                    AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
                    if (afd != null) { // try force
                        Log.d(TAG, TAG + " setDataSource(rawResId) : " + resId);
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    } else { // Auto fix
                        String rawUrl = "android.resource://" + context.getPackageName() + "/" + resId;
                        Uri uri = Uri.parse(rawUrl);
                        Log.d(TAG, TAG + " setDataSource(rawResIdUri) : " + uri);
                        mediaPlayer.setDataSource(context, uri);
                    }
                }
                    break;
                case DataSource.TYPE_RAW_RES_NAME: {
                    String name = (String) source.value;
                    String rawUrl = "android.resource://" + context.getPackageName() + "/raw/" + name;
                    Uri uri = Uri.parse(rawUrl);
                    Log.d(TAG, TAG + " setDataSource(rawResNameUri) : " + uri);
                    mediaPlayer.setDataSource(context, uri);
                }
                    break;
                case DataSource.TYPE_ASSETS_FILE: { // Assets file
                    String assetsPath = (String) source.value;
                    // AssetManager.openFd throws for compressed assets. The exception reaches the
                    // catch below and records INITIALIZED as pending.
                    AssetFileDescriptor afd = context.getAssets().openFd(assetsPath);
                    if (afd != null) { // try force
                        Log.d(TAG, TAG + " setDataSource(afd) : " + assetsPath);
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    } else { // Auto fix
                        Log.e(TAG, TAG + " can not open " + assetsPath);
                        mediaPlayer.setDataSource("/android_asset/" + assetsPath);
                    }
                }
                    break;
                default:
                    break;
            }

            // Reached only when no set call threw. play2 checks for INITIALIZED before calling
            // prepare2.
            setState(State.INITIALIZED);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setDataSource() failed", e);
            pendingState = State.INITIALIZED;
        }
    }

    // //----                                    3
    // //---- Initialized --------->  Preparing
    private void prepare2() {
        // MediaPlayer accepts prepare from INITIALIZED and STOPPED, so a stopped item can be
        // prepared again without a new source.
        if (!isInState(State.INITIALIZED, State.STOPPED)) {
            Log.e(TAG, TAG + " prepare() in invalid state " + state);
            pendingState = State.PREPARING;
            return;
        }

        Log.d(TAG, TAG + " prepare() in state " + state);
        try {
            // Asynchronous. The state moves to PREPARED later, inside the prepared listener.
            mediaPlayer.prepareAsync();
            setState(State.PREPARING);
        } catch (Exception e) {
            Log.e(TAG, TAG + " prepare() failed", e);
            pendingState = State.PREPARING;
        }
    }

    // //----                    At any time
    // //---- * ---------> * [Sync]
    private void setDisplay2(SurfaceHolder holder) {
        // In END the player is released or null, so no display can be attached.
        if (isInState(State.END)) {
            Log.e(TAG, TAG + " setDisplay() in state " + state);
            return;
        }

        if (holder == null) {
            Log.d(TAG, TAG + " setDisplay(null) in state " + state);
        } else {
            Log.d(TAG, TAG + " setDisplay() in state " + state);
        }

        try {
            // Passing null detaches the video output from the player.
            mediaPlayer.setDisplay(holder);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setDisplay() failed.", e);
        }

        // The display target changed, so the keep-screen-on flag is applied to the new view.
        updateKeepScreenOn();
    }

    private void setSurface2(Surface surface) {
        if (isInState(State.END)) {
            Log.e(TAG, TAG + " setSurface() in state " + state);
            return;
        }

        if (surface == null) {
            Log.d(TAG, TAG + " setSurface(null) in state " + state);
        } else {
            Log.d(TAG, TAG + " setSurface() in state " + state);
        }

        try {
            mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setSurface() failed.", e);
        }

        updateKeepScreenOn();
    }

    /**
     * Prefers the layout size. A layout width or height of 0 falls back to the measured size.
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept as they are, so LAYOUT mode can later
     * restore them.
     */
    private void updateDisplaySize(View displayView) {
        if (displayView != null) {
            displayWidth = displayView.getLayoutParams().width;
            if (displayWidth == 0) {
                displayWidth = displayView.getWidth();
            }
            displayHeight = displayView.getLayoutParams().height;
            if (displayHeight == 0) {
                displayHeight = displayView.getHeight();
            }

            Log.d(TAG, TAG + " setDisplayViewSize(), width = " + displayWidth + ", height = " + displayHeight);
        }
    }

    /**
     * Only writes new layout params when the size really changes. Identical sizes return early and
     * do not cause another layout pass.
     */
    private static void resizeDisplayView2(View displayView, int width, int height) {
        if (displayView != null) {
            if (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE) {
                ViewGroup.LayoutParams params = displayView.getLayoutParams();
                if (params.width == width && params.height == height) {
                    Log.d(TAG, TAG + " no need to resizeDisplayView(" + width + ", " + height + ").");
                    return;
                }
                params.width = width;
                params.height = height;
                Log.d(TAG, TAG + " resizeDisplayView(" + width + ", " + height + ").");
                displayView.setLayoutParams(params);
            } else {
                Log.e(TAG, TAG + " resizeDisplayView() failed : video size not known.");
            }
        }
    }

    /**
     * Returns the largest size inside the box that keeps the video's shape. Example: video
     * 1920x1080 in box 1000x1000 gives height 1000*1080/1920 = 562, so 1000x562. A 1080x1920 video
     * gives 562x1000. Non-positive video sizes return the box unchanged.
     */
    private static int[] computeRatioSize(int videoWidth, int videoHeight, int maxWidth, int maxHeight) {
        int w = maxWidth;
        int h = maxHeight;

        // Compares the two aspect ratios by cross-multiplying integers instead of dividing. When
        // the ratios are equal, both branches are skipped.
        if (videoWidth > 0 && videoHeight > 0) {
            // Video is wider than the box: fit the width.
            if (videoWidth * h > w * videoHeight) {
                h = w * videoHeight / videoWidth;
            }
            // Video is taller than the box: fit the height.
            else if (videoWidth * h < w * videoHeight) {
                w = h * videoWidth / videoHeight;
            }
        }

        return new int[] { w, h };
    }

    /**
     * Returns true when the current state matches any of the given states. An empty argument list
     * or a null state yields false.
     */
    private boolean isInState(State... states) {
        if (state == null || states.length == 0) {
            return false;
        }

        boolean in = false;
        for (State state : states) {
            if (this.state == state) {
                in = true;
                break;
            }
        }
        return in;
    }

    /**
     * Limit the position to the range: [0, size - 1], and increase. - First invocation is from position 0 to 1. - The
     * position of the last item will be 0.
     */
    private static int nextIndex(int position, int size) {
        if (++position >= size)
            position = 0;
        return position;
    }

    /**
     * Builds a random permutation of 0 to size-1 with a Fisher-Yates shuffle. A size of 0 returns
     * an empty list.
     */
    private static List<Integer> createShuffleOrder(int size) {
        List<Integer> indexes = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++) {
            indexes.add(i);
        }

        Random random = new Random();
        for (int i = 0; i < size; i++) {
            // nextInt(size - i) lies in [0, size - i), so the swap partner is always between i and
            // size - 1. Every ordering is equally likely.
            Collections.swap(indexes, i, i + random.nextInt(size - i));
        }

        return indexes;
    }

    /**
     * Only rebuilds in SHUFFLE mode with a non-empty playlist. Otherwise the previous permutation
     * stays as it is.
     */
    private void createShufflePlaylist2() {
        if (playMode == PlayMode.SHUFFLE && playlistSize > 0) {
            Log.d(TAG, TAG + " createShufflePlaylist()");
            shufflePlaylist = createShuffleOrder(playlist.size());
        }
    }

    // //////////////////////////////////////////////////
    // //---- Progress Timer ----//
    // //////////////////////////////////////////////////
    private void startProgressUpdates() {
        // With neither a seek bar nor a progress listener there is nothing to update, so any
        // queued update is cancelled instead.
        if (seekBar == null && progressListener == null) {
            stopProgressUpdates();
            return;
        }

        if (progressHandler == null) {
            // Bound to the main looper, because the seek bar and text views may only be touched on
            // the UI thread.
            progressHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_UPDATE_PROGRESS:
                            // The chain ends on its own once the state leaves STARTED, because no
                            // further message is queued. onPlayingChanged(true) starts it again.
                            if (mediaPlayer != null && state == State.STARTED) {
                                try {
                                    int duration = getDuration2();
                                    // An unknown duration breaks out of the switch, which also
                                    // skips the reschedule below. Polling then stays off until
                                    // startProgressUpdates runs again.
                                    if (duration <= 0) {
                                        break;
                                    }

                                    int position = getCurrentPosition2();
                                    // Clamps to the duration so the bar never goes past its
                                    // maximum.
                                    if (position >= duration) {
                                        position = duration;
                                    }

                                    if (seekBar != null && !seekBar.isPressed()) {
                                        // Scales position to the bar's range. Example: max 1000,
                                        // position 30000 ms and duration 120000 ms give progress
                                        // 250.
                                        int progress = seekBar.getMax() * position / duration;
                                        seekBar.setProgress(progress);

                                        if (currentTimeView != null) {
                                            // Labels are only rewritten when the text changes,
                                            // which avoids relayouts on every tick.
                                            String strCurrent = formatTime(position, showHours);
                                            CharSequence text = currentTimeView.getText();
                                            if (text != null && !text.toString().equals(strCurrent)) {
                                                currentTimeView.setText(strCurrent);
                                            }
                                        }
                                        if (durationView != null) {
                                            String strDuration = formatTime(duration, showHours);
                                            CharSequence text = durationView.getText();
                                            if (text != null && !text.toString().equals(strDuration)) {
                                                durationView.setText(strDuration);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, TAG + " update progress failed.", e);
                                }
                                // Schedule the next update.
                                progressHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, MESSAGE_DELAY_MS);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        // Avoids starting a second chain when one is already queued.
        if (!progressHandler.hasMessages(MESSAGE_UPDATE_PROGRESS)) {
            progressHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        }
    }

    // //////////////////////////////////////////////////
    // //---- Broadcast Receivers ----//
    // //////////////////////////////////////////////////
    private void registerNoisyReceiver() {
        // Without a listener nothing needs notifying, so the receiver is removed instead of being
        // registered.
        if (noisyListener == null) {
            unregisterNoisyReceiver();
            return;
        }

        // Register receiver
        if (noisyReceiver == null) {
            noisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NotificationHelper.handleIntent(intent);

                    // ACTION_AUDIO_BECOMING_NOISY's action string is "android.media.AUDIO_BECOMING_NOISY".
                    String action = intent.getAction();
                    // Only the becoming-noisy action triggers the listener, for example when
                    // headphones are unplugged during playback.
                    if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                        Log.d(TAG, TAG + " receives ACTION_AUDIO_BECOMING_NOISY.");

                        if (noisyListener != null) {
                            noisyListener.run();
                        }
                    }
                }
            };
        }

        // Create intent filter
        if (noisyIntentFilter == null) {
            noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        }

        // Register
        try {
            // A failure to register is only logged. Playback goes on without the noisy callback.
            context.registerReceiver(noisyReceiver, noisyIntentFilter);
        } catch (Exception e) {
            Log.e(TAG, TAG + " registerReceiver failed : " + e);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * swallowed here because this runs on every pause, stop and reset.
     */
    private void unregisterNoisyReceiver() {
        if (noisyReceiver != null) {
            try {
                context.unregisterReceiver(noisyReceiver);
            } catch (Exception e) {
            }
        }
    }

    // //////////////////////////////////////////////////
    // //---- Wake Lock & Screen On ----//
    // //////////////////////////////////////////////////
    @SuppressLint("Wakelock")
    private void stayAwake2(boolean enabled) {
        // Takes or releases the CPU, WiFi and screen locks together as playback starts or stops.
        Log.d(TAG, TAG + " stayAwake(" + enabled + ")");

        // Keep CPU on.
        if (cpuWakeLock != null) {
            // Both locks are created with reference counting off, so the isHeld checks together
            // with a single acquire or release keep each lock in step with playback.
            if (enabled && !cpuWakeLock.isHeld()) {
                cpuWakeLock.acquire();
            } else if (!enabled && cpuWakeLock.isHeld()) {
                cpuWakeLock.release();
            }
        }

        // Keep WIFI on.
        if (wifiLock != null) {
            if (enabled && !wifiLock.isHeld()) { // Lock
                // WiFi is only kept on for URL sources. Local files, resources and assets need no
                // network.
                if (currentSource != null && currentSource.type == DataSource.TYPE_URL) {
                    wifiLock.acquire();
                }
            } else if (!enabled && wifiLock.isHeld()) { // Unlock
                wifiLock.release();
            }
        }

        // Keep screen on
        keepAwake = enabled;
        updateKeepScreenOn();
    }

    @SuppressLint("Wakelock")
    private void updateKeepScreenOn() {
        // The screen stays on only when the caller opted in and playback is active.
        boolean enabled = keepScreenOn && keepAwake;

        // Set surface view's
        if (displayView != null) {
            // A TextureView takes the plain view flag. A SurfaceView takes the flag on its holder.
            if (displayView instanceof TextureView) {
                displayView.setKeepScreenOn(enabled);
                Log.d(TAG, TAG + " TextureView.setKeepScreenOn(" + enabled + ").");
            } else {
                if (surfaceView != null) {
                    SurfaceHolder holder = surfaceView.getHolder();
                    if (holder != null) {
                        holder.setKeepScreenOn(enabled); // KEEP_SCREEN_ON
                        Log.d(TAG, TAG + " SurfaceView.getHolder().setKeepScreenOn(" + enabled + ").");
                    }
                }
            }
        }

        // WakeLock to work in background.
        if (screenWakeLock == null) {
            if (!enabled) {
                return;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG + "-ScreenLock");
        }
        if (enabled && !screenWakeLock.isHeld()) { // Lock
            screenWakeLock.acquire();
        } else if (!enabled && screenWakeLock.isHeld()) { // Unlock
            screenWakeLock.release();
            // Without the opt-in, the lock is dropped after release so that a fresh one is created
            // next time.
            if (!keepScreenOn) {
                screenWakeLock = null;
            }
        }
    }

    /**
     * The one switch for playing-related side effects: progress polling, the noisy receiver and
     * the CPU, WiFi and screen locks.
     */
    private void onPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            startProgressUpdates();

            registerNoisyReceiver();

            // Lock playing
            stayAwake2(true);
        } else {
            stopProgressUpdates();

            unregisterNoisyReceiver();

            // Unlock CPU & WIFI
            stayAwake2(false);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ====================================---- APIS ----========================================
    // ///////////////////////////////////////////////////////////////////////////////////////////

    // //////////////////////////////////////////////////
    // //---- change playlist & mode ----//
    // //////////////////////////////////////////////////

    public final synchronized void setPlayMode2(PlayMode playMode) {
        Log.d(TAG, TAG + " setPlayMode() : " + playMode);
        this.playMode = playMode;
        createShufflePlaylist2();
    }

    /**
     * Replaces the playlist with one item. Only the first argument is used. Calling it with no
     * argument throws ArrayIndexOutOfBoundsException.
     */
    public final synchronized void setSingleSource(DataSource... source) {
        DataSource[] sources = new DataSource[] { source[0] };
        List<DataSource> list = new ArrayList<MediaPlayerEx.DataSource>();
        for (int i = 0; i <= 0; i++) {
            list.add(sources[0]);
        }
        setPlaylist2(list);
    }

    /**
     * Copies the caller's entries into the owned list, so later changes to the caller's list do
     * not reach the player.
     */
    private synchronized void setPlaylist2(List<DataSource> sources) {
        Log.d(TAG, TAG + " setPlaylist(), list size is " + sources.size());

        // Clear old data
        this.playlist.clear();
        // Add items
        this.playlist.addAll(sources);
        this.playlistSize = playlist.size();

        createShufflePlaylist2();
    }

    // //////////////////////////////////////////////////
    // //---- For activity's lifecycle ----//
    // //////////////////////////////////////////////////
    public final synchronized void play2(int position) {
        if (position >= playlistSize) {
            Log.e(TAG, TAG + " play an invalid index " + position + " which out of size " + playlistSize);
            return;
        }

        if (displayView == null) {
            Log.d(TAG, TAG + " play(" + position + ") in " + state + ", " + playMode);
        } else {
            Log.d(TAG, TAG + " play(" + position + ") in " + state + ", " + playMode + ", " + videoMode);
        }

        // Rebuilds the MediaPlayer when it was released or never created, or when the server died.
        // A dead player is released first.
        if (mediaPlayer == null || state == State.END || needsReset) {
            if (needsReset) {
                Log.e(TAG, TAG + " release MediaPlayer because of un-resetable error.");
                release2();
            }
            Log.e(TAG, TAG + " recreate MediaPlayer.");
            initPlayer();

            // Reset display view.
            if (displayView != null) {
                if (displayView instanceof SurfaceView) {
                    setSurfaceViewDisplay(surfaceView);
                } else {
                    setTextureViewDisplay(textureView);
                }
            }
        }

        // The one you want to play.
        DataSource newSource = playlist.get(position);

        // Stop the current playing one before play the new one
        if (currentSource != null && currentSource.equals(newSource)) {
            if (state == State.STARTED) {
                Log.d(TAG, TAG + " play() does nothing to a playing media.");
                return;
            } else if (state == State.PAUSED) {
                Log.d(TAG, TAG + " play() start paused media.");
                start2();
                return;
            } else if (state == State.PREPARING) {
                Log.d(TAG, TAG + " play() does nothing to a preparing media.");
                return;
            } else if (state == State.PREPARED) {
                Log.d(TAG, TAG + " play() start a prepared media.");
                start2();
                return;
            } else if (state == State.PLAYBACK_COMPLETED) {
                start2();

                long duration = getDuration2();
                long position2 = getCurrentPosition2();
                if (duration <= 0 || position2 < 0 || position2 > 100 || position2 >= duration) {
                    Log.e(TAG, TAG + " play() restart a completed media not work : " + position2 + ", " + duration);
                } else {
                    Log.d(TAG, TAG + " play() restart a completed media : " + position2 + ", " + duration);

                    // Force notify
                    if (renderStartListener != null) {
                        Log.e(TAG, TAG + " simulate onPlaybackStartRendering() in state " + state);
                        renderStartListener.onRenderStart();
                    }
                    return;
                }
            }
        } else if (currentSource != null && state == State.STARTED) {
            Log.d(TAG, TAG + " stop the current playing one before playing a new one.");
            stop2();
        }

        // Reset
        reset2();

        if (isInState(State.IDLE)) {
            // Set data source
            setDataSource2(position, newSource);

            if (isInState(State.INITIALIZED)) {
                // Prepare async
                prepare2();
            }
        }
    }

    /**
     * Picks the next item after a clean completion. An empty playlist does nothing.
     */
    private void playNext2() {
        Log.d(TAG, TAG + " playNext(false)");
        if (playlistSize == 0) {
            return;
        }

        switch (playMode) {
            case ONCE: // #Stop# playing any more.
                Log.d(TAG, TAG + " playNext() finished in mode " + playMode);
                break;
            case ONCE_REPEAT:
                // Replays the same item. play2 sees the same source in PLAYBACK_COMPLETED and
                // tries the restart branch first.
                play2(currentPosition);
                break;
            case ORDER:
                // Play next item from first to last of the list.
                if (currentPosition + 1 < playlistSize) {
                    play2(currentPosition + 1);
                } else { // #Stop# big-loop.
                    Log.d(TAG, TAG + " playNext() finished in mode " + playMode);
                }
                break;
            case ALL_REPEAT:
                // Example: with size 3 and position 2, nextIndex wraps to 0 and the list starts
                // over.
                play2(nextIndex(currentPosition, playlistSize));
                break;
            case SHUFFLE:
                // Finds the current item's slot in the permutation and plays the item in the next
                // slot. Example: order [2, 0, 1] with current item 0 is slot 1, so item 1 plays
                // next. An item not in the permutation gives -1, which wraps to slot 0.
                int index = shufflePlaylist.indexOf(currentPosition); // [0 ~ size)
                index = nextIndex(index, playlistSize); // [0 ~ size)
                int position = shufflePlaylist.get(index); // play order
                Log.d(TAG, TAG + " playNext() shuffle " + index + " --> " + position);
                play2(position);
                break;
            default:
                break;
        }
    }

    // //////////////////////////////////////////////////
    // //---- Controls ----//
    // //////////////////////////////////////////////////
    public final void start2() {
        // Start is allowed from PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED. Any other state
        // only records STARTED as pending.
        if (!isInState(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED)) {
            Log.e(TAG, TAG + " start() in invalid state " + state);
            pendingState = State.STARTED;
            return;
        }

        Log.d(TAG, TAG + " start() in state " + state);
        try {
            mediaPlayer.start();

            // Only allow one playing at same time.
            pauseOthers2(this);

            // Before API 17 there is no render-start info event, so the first start after
            // preparation sends the notification here.
            if (state == State.PREPARED && renderStartListener != null && Build.VERSION.SDK_INT < 17) {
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

        onPlayingChanged(true);
    }

    public final void pause2() {
        // Pausing an already paused player is allowed. Any other state records PAUSED as pending,
        // which makes a preparing player stay at PREPARED.
        if (!isInState(State.STARTED, State.PAUSED)) {
            Log.e(TAG, TAG + " pause() in invalid state " + state);
            pendingState = State.PAUSED;
            return;
        }

        Log.d(TAG, TAG + " pause() in state " + state);
        try {
            mediaPlayer.pause();
            setState(State.PAUSED);
        } catch (Exception e) {
            Log.e(TAG, TAG + " pause() failed.", e);
            pendingState = State.PAUSED;
        }

        onPlayingChanged(false);
    }

    public final void stop2() {
        // MediaPlayer does not allow stop in these four states. From PREPARING or PREPARED it is
        // allowed, for example.
        if (isInState(State.IDLE, State.INITIALIZED, State.ERROR, State.END)) {
            Log.e(TAG, TAG + " stop() in invalid state " + state);
            pendingState = State.STOPPED;
            return;
        }

        Log.d(TAG, TAG + " stop() in state " + state);
        try {
            mediaPlayer.stop();
            setState(State.STOPPED);
        } catch (Exception e) {
            Log.e(TAG, TAG + " stop() failed.", e);
            pendingState = State.STOPPED;
        }

        onPlayingChanged(false);
    }

    public final void release2() {
        // Side effects are switched off first, even when the player is already released.
        onPlayingChanged(false);

        if (isInState(State.END)) {
            Log.e(TAG, TAG + " release() in invalid state " + state);
            pendingState = State.END;
            return;
        }

        Log.e(TAG, TAG + " release() in state " + state);
        try {
            // Remove listeners
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);

            mediaPlayer.reset();
            mediaPlayer.release();
            setState(State.END);

            // The view callbacks are removed so that later surface events do not reach this
            // released instance.
            if (surfaceView != null) {
                SurfaceHolder holder = surfaceView.getHolder();
                if (holder != null && surfaceCallback != null) {
                    holder.removeCallback(surfaceCallback);
                }
            }
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }

            // A null player marks a completed release. The next play2 recreates it through
            // initPlayer.
            mediaPlayer = null;
        } catch (Exception e) {
            Log.e(TAG, TAG + " release() failed.", e);
            pendingState = State.END;
        }
    }

    /**
     * True only in STARTED. PREPARING, PREPARED and PAUSED all count as not playing.
     */
    public final boolean isPlaying() {
        return state != null && state == State.STARTED;
    }

    /**
     * Volume may be set in any state except ERROR and END, including IDLE right after creation.
     */
    private void setVolume2(float left, float right) {
        if (isInState(State.ERROR, State.END)) {
            Log.e(TAG, TAG + " setVolume() in invalid state " + state);
            return;
        }

        try {
            mediaPlayer.setVolume(left, right);
        } catch (Exception e) {
            Log.e(TAG, TAG + " setVolume() failed.", e);
        }
    }

    public final void mute2() {
        // Sets zero volume without changing leftVolume and rightVolume, so unmute2 can restore the
        // previous levels.
        Log.d(TAG, TAG + " mute(" + 0f + ", " + 0f + ")");
        setVolume2(0f, 0f);
        muted = true;
    }

    public final void unmute2() {
        Log.d(TAG, TAG + " unmute(" + leftVolume + ", " + rightVolume + ")");
        setVolume2(leftVolume, rightVolume);
        muted = false;
    }

    public final boolean isMuted() {
        return muted;
    }

    /**
     * Returns 0 in ERROR or END, or when the player throws.
     */
    public final int getCurrentPosition2() {
        int pos = 0;

        if (isInState(State.ERROR, State.END)) {
            Log.e(TAG, TAG + " getCurrentPosition() in invalid state " + state);
            return pos;
        }

        try {
            pos = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            Log.e(TAG, TAG + " getCurrentPosition() failed.", e);
        }

        return pos;
    }

    /**
     * Returns -1 before preparation or on failure. Progress polling treats any non-positive value
     * as unknown.
     */
    public final int getDuration2() {
        int duration = -1;

        if (isInState(State.ERROR, State.IDLE, State.INITIALIZED, State.END)) {
            Log.e(TAG, TAG + " getDuration() in invalid state " + state);
            return duration;
        }

        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            Log.e(TAG, TAG + " getDuration() failed.", e);
        }

        return duration;
    }

    /** Keeps the screen on */
    public final void keepScreenOn() {
        if (!keepScreenOn) {
            keepScreenOn = true;
            updateKeepScreenOn();
        }
    }

    /** Enables CPU and WIFI Wake Lock */
    @SuppressLint("Wakelock")
    public final void acquireWakeLocks() {
        // Keep CPU on.
        if (cpuWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + "-CpuLock");
            cpuWakeLock.setReferenceCounted(false);
        }
        if (!cpuWakeLock.isHeld() && keepAwake) {
            cpuWakeLock.acquire();
        }

        // Keep WIFI on.
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A full-mode WiFi lock keeps the radio active for streaming.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + "-WifiLock");
            wifiLock.setReferenceCounted(false);
        }
        if (!wifiLock.isHeld() && keepAwake) {
            if (currentSource != null && currentSource.type == DataSource.TYPE_URL) {
                wifiLock.acquire();
            }
        }
    }

    public final void setRenderStartListener(OnRenderStartListener renderStartListener) {
        this.renderStartListener = renderStartListener;
    }

    public final void setStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

    // //////////////////////////////////////////////////
    // //---- Video Modes ----//
    // //////////////////////////////////////////////////
    private void updateTransform(int width, int height) {
        if (textureView == null) {
            return;
        }

        // Negative sizes such as MATCH_PARENT or WRAP_CONTENT are not pixel counts, so no
        // transform is applied.
        if (width < 0 || height < 0) {
            return;
        }

        float sx = (float) width / videoWidth;
        float sy = (float) height / videoHeight;

        // Transform SURFACE_VIDEO according to SURFACE_PARENT.
        float s = Math.max(sx, sy);

        Matrix matrix = new Matrix();
        matrix.setScale(s / sx, s / sy, width / 2f, height / 2f);
        textureView.setTransform(matrix);
    }

    /**
     * Restores the size read from the view's layout when the surface appeared, and crops the video
     * to fill it.
     */
    public final void setVideoModeLayout() {
        Log.d(TAG, TAG + " setVideoModeLayout from " + videoMode + " to " + VideoMode.LAYOUT);

        resizeDisplayView2(displayView, displayWidth, displayHeight);
        updateTransform(displayWidth, displayHeight);

        videoMode = VideoMode.LAYOUT;
    }

    /**
     * Sizes the view to the given box and crops the video to fill it. The box is stored so size
     * changes can apply it again.
     */
    public final void setVideoModeFixed(int width, int height) {
        Log.d(TAG, TAG + " setVideoModeFixed from " + videoMode + " to " + VideoMode.FIXED);

        this.fixedWidth = width;
        this.fixedHeight = height;

        resizeDisplayView2(displayView, fixedWidth, fixedHeight);
        updateTransform(fixedWidth, fixedHeight);

        videoMode = VideoMode.FIXED;
    }

    /**
     * Sizes the view to the video's own pixel size. No transform is set.
     */
    public final void setVideoModeVideo() {
        Log.d(TAG, TAG + " setVideoModeVideo from " + videoMode + " to " + VideoMode.VIDEO);

        resizeDisplayView2(displayView, videoWidth, videoHeight);

        videoMode = VideoMode.VIDEO;
    }

    /**
     * Sizes the view to the largest box within width by height that keeps the video's shape, as
     * computed by computeRatioSize.
     */
    public final void setVideoModeRatio(int width, int height) {
        Log.d(TAG, TAG + " setVideoModeRatio from " + videoMode + " to " + VideoMode.RATIO);

        this.ratioWidth = width;
        this.ratioHeight = height;

        int[] maxSize = computeRatioSize(videoWidth, videoHeight, ratioWidth, ratioHeight);

        resizeDisplayView2(displayView, maxSize[0], maxSize[1]);

        videoMode = VideoMode.RATIO;
    }

    // //////////////////////////////////////////////////
    // //---- As SurfaceView/TextureView display ----//
    // //////////////////////////////////////////////////
    public final synchronized View getDisplayView() {
        return displayView;
    }

    /**
     * Makes the SurfaceView the output. Its surface reaches the player through the holder
     * callback.
     */
    private synchronized void setSurfaceViewDisplay(SurfaceView view) {
        this.displayView = view;
        this.surfaceView = view;

        if (surfaceView == null) {
            Log.d(TAG, TAG + " setDisplayView(), SurfaceView is null.");
            setDisplay2((SurfaceHolder) null);
        } else {
            // Lazy create surface callback
            if (surfaceCallback == null) {
                surfaceCallback = new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d(TAG, TAG + " SurfaceView surfaceCreated().");
                        setDisplay2(holder);

                        updateDisplaySize(surfaceView);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        Log.d(TAG, TAG + " SurfaceView surfaceChanged(" + format + ", " + width + ", " + height
                                + ").");

                        updateDisplaySize(surfaceView);
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.e(TAG, TAG + " SurfaceView surfaceDestroyed().");

                        // The displayView may have been switched to another view already.
                        if (displayView == surfaceView) {
                            setDisplay2((SurfaceHolder) null);
                        }
                    }
                };
            }

            // Start to bind the surface-callback to SurfaceView.
            SurfaceHolder holder = surfaceView.getHolder();

            // Prevent the holder to be null
            if (holder == null) {
                Log.e(TAG, TAG + " SurfaceView.getHolder() returns null.");
                return;
            }

            // Maybe the surface is created, call surfaceCreated() immediately.
            boolean surfaceValid = holder.getSurface() != null && holder.getSurface().isValid();
            Log.d(TAG, TAG + " setDisplayView(), SurfaceView.getHolder().getSurface().isValid() : " + surfaceValid);

            // This surface is pushType, then it will not be managed by SurfaceFlinger, but by the source who sets it to
            // be.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Bind surface callback to view.
            holder.addCallback(surfaceCallback);

            // The surface already exists, so surfaceCreated() will not be called by the system.
            if (surfaceValid) {
                // The system only reports surfaceCreated once, and that has already happened, so
                // the callback is called directly to attach the existing surface.
                Log.d(TAG, TAG + " call SurfaceHolder.Callback.surfaceCreated() manually.");
                surfaceCallback.surfaceCreated(holder);
            }
        }
    }

    /**
     * Makes the TextureView the output. Passing null detaches the current surface from the player.
     */
    public final synchronized void setTextureViewDisplay(TextureView view) {
        this.displayView = view;
        this.textureView = view;

        if (textureView == null) {
            Log.d(TAG, TAG + " setDisplayView(), TextureView is null.");
            setSurface2((Surface) null);
        } else {

            // Lazy create surface listener
            if (surfaceTextureListener == null) {
                surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        Log.d(TAG, TAG + " TextureView onSurfaceTextureAvailable().");
                        // A new Surface wraps each available texture. The previous one is released.
                        Surface old = textureSurface;
                        // The new Surface is attached before the old one is released, so the
                        // player never holds a released surface.
                        textureSurface = new Surface(surface);
                        setSurface2(textureSurface);
                        if (old != null) {
                            old.release();
                        }

                        updateDisplaySize(textureView);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        Log.d(TAG, TAG + " TextureView onSurfaceTextureSizeChanged(" + width + ", " + height + ").");
                        updateDisplaySize(textureView);
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        Log.e(TAG, TAG + " TextureView onSurfaceTextureDestroyed().");
                        if (displayView == textureView) {
                            setSurface2((Surface) null);
                            if (textureSurface != null) {
                                textureSurface.release();
                                textureSurface = null;
                            }
                        }
                        // Returning true lets the TextureView release the SurfaceTexture itself
                        // once this method returns.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                };
            }

            // Start to bind the texture-listener to TextureView.
            Log.d(TAG, TAG + " setDisplayView(), TextureView.isAvailable() : " + textureView.isAvailable());
            // Replaces any listener already set on this view.
            textureView.setSurfaceTextureListener(surfaceTextureListener);

            // Maybe the surface is created, call onSurfaceTextureAvailable() immediately.
            if (textureView.isAvailable()) {
                Log.d(TAG, TAG + " call SurfaceTextureListener.onSurfaceTextureAvailable() manually.");
                SurfaceTexture surface = textureView.getSurfaceTexture();
                int width = textureView.getWidth();
                int height = textureView.getHeight();
                // The texture already exists and no availability callback will come, so the
                // listener is called with the view's current size.
                surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
            }
        }
    }

    // //////////////////////////////////////////////////
    // //---- Setters caring listeners ----//
    // //////////////////////////////////////////////////
    public final void setNoisyListener(Runnable noisyListener) {
        this.noisyListener = noisyListener;

        if (this.noisyListener != null) {
            if (isPlaying()) {
                registerNoisyReceiver();
            }
        } else {
            unregisterNoisyReceiver();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ========================================= UTIL ==========================================
    // ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        return description;
    }

    /**
     * Pauses every other live instance, but only if target is in the registry. A player that is
     * still PREPARING gets PAUSED recorded as pending, so it will not start by itself once
     * prepared.
     */
    private static synchronized void pauseOthers2(MediaPlayerEx target) {
        if (target == null) {
            return;
        }

        // Measures and logs how long the pass over all instances takes.
        long start = System.currentTimeMillis();

        boolean hasInstance = false;
        for (WeakReference<MediaPlayerEx> instance : sInstances) {
            MediaPlayerEx oldm = instance.get();
            if (oldm == target) {
                hasInstance = true;
                break;
            }
        }

        if (hasInstance) {
            for (WeakReference<MediaPlayerEx> instance : sInstances) {
                MediaPlayerEx oldm = instance.get();
                if (oldm != null && oldm != target) {
                    Log.d(TAG, TAG + " pauseOthers() : " + oldm);
                    oldm.pause2();
                }
            }
        }

        long delt = System.currentTimeMillis() - start;
        Log.d(TAG, TAG + " pauseOthers() cost " + delt + " ms.");
    }

    /**
     * Rounds to whole seconds. Example: 3725400 ms is 3725 s, which shows as "01:02:05" with hours
     * and "62:05" without. Zero or negative input gives all-zero text.
     */
    public static String formatTime(long millis, boolean showHour) {
        String formattedTime = "";

        if (millis <= 0) {
            formattedTime = showHour ? "00:00:00" : "00:00";
        } else {
            int seconds = Math.round(1f * millis / 1000);

            int h = 0;
            int m = 0;
            int s = 0;
            if (showHour) {
                h = seconds / 3600;
                m = seconds % 3600 / 60;
                s = seconds % 60;
            } else {
                m = seconds / 60;
                s = seconds % 60;
            }

            String sh = h < 10 ? "0" + h : String.valueOf(h);
            String sm = m < 10 ? "0" + m : String.valueOf(m);
            String ss = s < 10 ? "0" + s : String.valueOf(s);

            formattedTime = showHour ? sh + ":" + sm + ":" + ss : sm + ":" + ss;
        }

        return formattedTime;
    }

    /**
     * Each lifecycle state carries a distinct bit value. ERROR is 0, and getState exposes the
     * value.
     */
    public enum State {
        ERROR(0),

        IDLE(1 << 0),

        INITIALIZED(1 << 1),

        PREPARING(1 << 2),

        PREPARED(1 << 3),

        STARTED(1 << 4),

        PAUSED(1 << 5),

        STOPPED(1 << 6),

        PLAYBACK_COMPLETED(1 << 7),

        END(1 << 8);

        private final int state;

        private State(int state) {
            this.state = state;
        }

        public final int getState() {
            return state;
        }
    }

    /**
     * A source is a type code plus an untyped value. Two sources are equal when both type and
     * value match, which play2 uses to recognize the item already loaded.
     */
    public static final class DataSource {

        public final static int TYPE_URL = 0;
        public final static int TYPE_FILE = 1;
        public final static int TYPE_RAW_RES_ID = 2;
        public final static int TYPE_RAW_RES_NAME = 3;
        public final static int TYPE_ASSETS_FILE = 4;

        int type;
        Object value;

        /**
         * For url data source.
         */
        public static DataSource ofUrl(String url) {
            return new DataSource(TYPE_URL, url);
        }

        /**
         * For external storage file data source.
         */
        public static DataSource ofPath(String path) {
            return new DataSource(TYPE_FILE, path);
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (null == obj) {
                return false;
            }

            if (obj instanceof DataSource) {
                DataSource source = (DataSource) obj;
                if (this.type != source.type
                        || (this.value == null ? source.value != null : !this.value.equals(source.value))) {
                    return false;
                } else {
                    return true;
                }
            }

            return false;
        }

        @Override
        public final String toString() {
            // Raw resource ids print as numbers. Every other type is cast to String.
            return type == TYPE_RAW_RES_ID ? (Integer) value + "" : (String) value;
        }

        private DataSource(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Empty default implementation, assigned to playerTag when the instance is created.
     */
    public static final class PlayerTagHolder implements PlayerTag {

    }

    /**
     * Read by playNext2 after each clean completion. SHUFFLE also makes the playlist and mode
     * setters rebuild the permutation.
     */
    public enum PlayMode {
        /** Play once and stop. */
        ONCE,

        /** Repeat playing the current one. */
        ONCE_REPEAT,

        /** Play the next one, until it is the last one, then stop. */
        ORDER,

        /** Play the next one, until it is the last one, then replay from the first one. */
        ALL_REPEAT,

        /** Play one randomly, but promise to play all of them. */
        SHUFFLE
    }

    /**
     * Read by the video size listener to choose which setVideoMode method runs again when the
     * video size changes.
     */
    public enum VideoMode {
        LAYOUT, FIXED, VIDEO, RATIO
    }

    public interface ProgressListener {
    }

    public interface PlayerTag {
    }

    public interface PrepareListener {
    }

    public interface OnPlaybackCompletedListener {
    }

}

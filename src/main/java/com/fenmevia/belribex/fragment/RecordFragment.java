/*
 * Runs a camera screen that previews through a filter and a beauty adjustment, then either saves
 * still photos or records short clips, depending on the "mode" argument. onCreateView calls
 * onViewClick to bind views and the preview, and then initView to set defaults and wire the
 * shutter for the chosen mode. Resuming asks for the camera permission and starts the preview;
 * onCameraOpened configures CameraEngine; onPause releases it. A photo goes through takePhoto,
 * then bitmapCallback, a crop to the masked area, and a saved file. A clip goes through touch
 * events and then the RecordCallback methods, which read the shared recordTracker; clips that are
 * too short are discarded and longer ones are handed to SaveActivity. CountdownHandler delays
 * photos and also runs the post-recording delay, and lastTapTime debounces both photo and video
 * starts.
 */
package com.fenmevia.belribex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SaveActivity;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.image.ImageCopier;
import com.fenmevia.belribex.image.ImageStore;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.PermissionPrefs;
import com.fenmevia.belribex.widget.PermissionDialog;
import com.fenmevia.belribex.widget.ProgressView;
import com.fenmevia.belribex.pins.widget.RoundImageView;
import com.fenmevia.belribex.widget.ToastHelper;
import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;
import com.belribex.camera.CameraEngine;
import com.belribex.camera.CameraPreview;
import com.belribex.camera.CameraSwitchForwarder;
import com.belribex.commons.base.PermissionHelper;
import com.belribex.commons.base.SafeHandler;
import com.belribex.commons.util.ImageValidator;
import com.belribex.commons.util.MediaUtils;
import com.belribex.commons.util.DrawableBuilder.StateListBuilder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.DrawableBuilder.TextColorBuilder;
import com.belribex.record.RecordHandler;
import com.belribex.record.RecordTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera screen: takes photos in mode 0 and records videos in mode 1.
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener, RecordHandler.RecordCallback, CameraPreview.CompletionCallback, CameraEngine.CameraListener {
    /**
     * Shared with RecordFragmentListener; null means no filter is applied. adjustment is created
     * in initFilter and holds the beauty intensity as a percentage.
     */
    ExtraData filter;
    AdjustmentData adjustment;
    CameraPreview cameraPreview;
    AdjustBar adjustBar;
    /**
     * The four public listeners are optional hooks set by the host; each is null-checked before
     * use.
     */
    public CaptureListener captureListener;
    public FilterListFragment cameraFragment;
    public PathCallback photoCallback;
    public BackListener backListener;
    private TextView adjustValueText;
    private View adjustPanel;
    private ImageButton videoShutterButton;
    private ImageButton modeToggleButton;
    /**
     * Toggled by the R.id.da button. When true, a saved photo is imported into the gallery and a
     * toast is shown; otherwise the path goes to photoCallback.
     */
    private boolean saveToGallery;
    /**
     * Toggled by the R.id.db button. When true, the shutter starts a three-second CountdownHandler
     * run instead of shooting at once.
     */
    private boolean countdownEnabled;
    private ImageButton backButton;
    private ImageButton ratioButton;
    /**
     * Visible-area mode from 0 to 5. The ratio button cycles only 0 to 2; mode 5 is set by
     * showEditFragment for a template.
     */
    private int ratioMode = 0;
    private ImageButton captureButton;
    private View controlPanel;
    private ImageButton panelToggleButton;
    private TextView beautyTextView;
    private TextView flashTextView;
    private TextView filterTextView;
    private RoundImageView thumbnailView;
    private View thumbnailContainer;
    private ImageButton shutterButton;
    private TextView timerLabel;
    private ImageButton morePanelButton;
    /**
     * Starts at 0, so the first selectAdjustLevel call with a non-zero level always applies.
     */
    private float adjustLevel;
    private TextView selectedLevelText;
    private TextView zeroLevelText;
    private TextView smallLevelText;
    private TextView mediumLevelText;
    private TextView highLevelText;
    private TextView maxLevelText;
    private TextView countdownText;
    /**
     * Template aspect ratio (width divided by height), parsed in initView. It stays 0 when no
     * MediaItem is passed, and setControlsVisible checks for that 0.
     */
    private float ratio;
    private View topMask;
    private View bottomMask;
    private int previewWidth;
    private int previewHeight;
    private DisplayMetrics displayMetrics;
    private CountdownHandler countdownHandler;
    private Dialog processingDialog;
    private RecordTracker recordTracker;
    /**
     * 0 is off and 3 is on; these values are passed to CameraEngine.setFlashMode.
     */
    private int flashMode;
    /**
     * Set by onCameraOpened and cleared by onCameraOpenFailed. Flash changes, recording start and
     * recording stop are ignored while it is false.
     */
    private boolean cameraReady;
    private String outputVideoPath;
    private FilterListFragment.FilterSelectListener filterListener;
    /**
     * True from onCreateView, so the first onResume goes through the permission request. The
     * permission dialog's confirm button sets it again.
     */
    private boolean pendingStart;
    private int recordMode;
    private File outputDir;
    private MediaItem videoData;
    private ProgressView progressView;
    /**
     * Timestamp of the last photo or recording start. Both paths require a 2000 ms gap since this
     * value.
     */
    private long lastTapTime;
    private TemplatePreviewFragment editFragment;
    /**
     * Set by the on-screen back button, so the handleBackPressed call caused by
     * activity.onBackPressed passes the event through once.
     */
    private boolean handledBack;
    FilterItem selectedFilterItem;
    private View effectContainer;
    private ImageButton modeButton;
    /**
     * Remembers the slider value per filter tag, so returning to a filter restores its last
     * intensity.
     */
    Map<String, Float> filterIntensities = new HashMap<>();

    /**
     * mode 0 gives photo mode and any other value gives video mode. mediaItem is only stored when
     * non-null; with a zip path it turns photo mode into template mode.
     */
    public static RecordFragment newInstance(int mode, MediaItem mediaItem) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        if (mediaItem != null) {
            args.putParcelable("data", mediaItem);
        }
        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_, container, false);
        displayMetrics = getResources().getDisplayMetrics();
        // Makes the first onResume request permission instead of starting the camera directly.
        pendingStart = true;
        // Views must be bound before initView runs, because initView reads many of them.
        onViewClick(view);
        initView();
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        setKeepScreenOn(true);
        // The first resume only asks for permission, and the grant callback starts the camera.
        // Later resumes start the camera only if CAMERA is already granted; otherwise they do
        // nothing.
        if (pendingStart) {
            requestCameraPermission();
            pendingStart = false;
            return;
        }
        if (PermissionHelper.getDeniedPermissions(getActivity(), "android.permission.CAMERA").isEmpty()) {
            startCamera();
        }
    }

    public final void startCamera() {
        // Resumes the preview and re-applies the filter and adjustment that onPause cleared.
        if (cameraPreview != null) {
            cameraPreview.onResume();
            cameraPreview.setFilterAndAdjustment(filter, adjustment);
            // Camera 1 is used until a camera has been chosen. After that the previous choice is
            // reused.
            // -1 means no camera has been chosen yet
            int nCameraId = cameraPreview.cameraId == -1 ? 1 : cameraPreview.cameraId;
            cameraPreview.startPreview(nCameraId, this);
        }
    }

    @Override
    public final void onPause() {
        // Clears the preview's filter and releases the engine. Nulling camera makes the next
        // startCamera open it again.
        super.onPause();
        setKeepScreenOn(false);
        if (cameraPreview != null) {
            cameraPreview.onPause();
            cameraPreview.setFilterAndAdjustment(null, null);
            if (cameraPreview.camera != null) {
                CameraEngine.release();
                cameraPreview.camera = null;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and the delayed post-recording runnable, because both are
        // posted on this handler.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again goes through the permission check, and a grant restarts the
        // camera.
        if (!hidden) {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        PermissionHelper helper = PermissionHelper.from(this);
        // Asks only for CAMERA with request code 10003. onGranted starts the camera only if the
        // granted list is non-empty.
        helper.requestCode = (short) 10003;
        helper.permissions = new String[]{"android.permission.CAMERA"};
        helper.request(new PermissionHelper.PermissionListener() {

            @Override
            public final void onGranted(List<String> grantedPermissions) {
                if (!grantedPermissions.isEmpty()) {
                    RecordFragment.this.startCamera();
                }
            }

            @Override
            public final void onDenied(List<Pair<String, Boolean>> permissions) {
                RecordFragment.this.handlePermissionResult(permissions);
            }
        });
    }

    /**
     * Each Pair's second value marks a permission as always denied. If any are marked, the
     * preference is recorded and a non-cancelable dialog names the first one; confirm waits for
     * the next resume and cancel closes the screen. If none are marked, the screen closes at once.
     */
    private void handlePermissionResult(List<Pair<String, Boolean>> permissions) {
        List<String> alwaysDenied = new ArrayList<>();
        for (Pair<String, Boolean> result : permissions) {
            if (((Boolean) result.second).booleanValue()) {
                alwaysDenied.add(result.first);
            }
        }
        if (!alwaysDenied.isEmpty()) {
            PermissionPrefs.getInstance(getActivity()).setCameraAlwaysDenied();
            PermissionDialog dialog = new PermissionDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setPermission(alwaysDenied.get(0)).setCallback(new PermissionDialog.PermissionCallback() {

                @Override
                public final void onConfirm() {
                    // ask again once the fragment resumes
                    RecordFragment.this.pendingStart = true;
                }

                @Override
                public final void onCancel() {
                    RecordFragment.this.finishHost();
                }
            }).show();
            com.growingio.android.sdk.b.g.ʿ();
            return;
        }
        finishHost();
    }

    /**
     * backListener takes priority. Otherwise the activity is finished only while the fragment is
     * attached and the activity is not already finishing.
     */
    public final void finishHost() {
        Activity activity;
        if (backListener != null) {
            backListener.onBack();
            return;
        }
        if (getHost() == null) {
            activity = null;
        } else {
            activity = getActivity();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }


    /**
     * Receives the saved photo path on the UI thread when saveToGallery is off.
     */
    public interface PathCallback {
        void onPath(String path);
    }

    @SuppressLint("StaticFieldLeak")
    final class ThumbnailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(String... values) {
            return loadLastImagePath();
        }

        @Override
        protected final void onPostExecute(String path) {
            showThumbnail(path);
        }

        private String loadLastImagePath() {
            String path = null;
            // A detached fragment yields a null path, which showThumbnail ignores.
            if ((getActivity()) != null) {
                path = ImageValidator.getLatestImagePath(getActivity());
            }
            return path;
        }

        private void showThumbnail(String path) {
            FragmentActivity context = getActivity();
            // Null or empty paths and missing or zero-length files are skipped, so nothing is
            // loaded and the view keeps its current image.
            if (context != null && path != null && !"".equals(path)) {
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    final String s = "file://".concat(String.valueOf(path));
                    ((GlideRequests) Glide.with(getActivity()))
                            .load(s)
                            .circleCrop()
                            .placeholder(R.color.e3)
                            .into(thumbnailView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity;
        com.growingio.android.sdk.b.g.ʻ(this, v);
        switch (v.getId()) {
            // The five level buttons map to 0, 0.05, 0.35, 0.6 and 0.8; selectAdjustLevel turns
            // these into intensities of 0, 5, 35, 60 and 80.
            case R.id.b6:
                selectAdjustLevel(zeroLevelText, 0.0f);
                return;
            case R.id.b7:
                selectAdjustLevel(smallLevelText, 0.05f);
                return;
            case R.id.b8:
                selectAdjustLevel(mediumLevelText, 0.35f);
                return;
            case R.id.b9:
                selectAdjustLevel(highLevelText, 0.6f);
                return;
            case R.id.b_:
                selectAdjustLevel(maxLevelText, 0.8f);
                return;
            // Shows the level buttons and hides the effect list.
            case R.id.bt:
                setModeVisibility(1);
                return;
            case R.id.c9:
                // Lets the next handleBackPressed return false, so the activity's own back
                // handling runs for this tap.
                handledBack = true;
                if (backListener != null) {
                    backListener.onBack();
                    return;
                } else {
                    if (getHost() == null) {
                        activity = null;
                    } else {
                        activity = getActivity();
                    }
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                        return;
                    }
                    return;
                }
            // Both shutter buttons only get click listeners in photo mode; in video mode they use
            // the touch listener set in initView.
            case R.id.c_:
            case R.id.cb:
                onShutterClick();
                return;
            // Opens the adjust panel on the effect list. The first tap creates the filter list
            // fragment; later taps hide the intensity bar so the mode buttons show.
            case R.id.ce:
                setControlsVisible(true);
                setModeVisibility(0);
                if (cameraFragment == null) {
                    initCameraFragment();
                    return;
                } else {
                    setAdjustBarVisible(false);
                    return;
                }
            case R.id.cf:
                setModeVisibility(0);
                return;
            case R.id.cg:
                if (captureListener != null) {
                    captureListener.onCapture();
                }
                return;
            case R.id.cv:
                controlPanel.setVisibility(controlPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                return;
            case R.id.d3:
                // Cycles 0, 1, 2 and back to 0; for example, ratioMode 2 gives 3, which wraps to
                // 0. Modes 3 to 5 are not reachable here.
                int nextRatio = ratioMode + 1;
                if (nextRatio > 2) {
                    nextRatio = 0;
                }
                setRatio(nextRatio);
                return;
            case R.id.d6:
                // The switch button stays unclickable until onComplete, the completion callback,
                // makes it clickable again.
                captureButton.setClickable(false);
                cameraPreview.switchCamera(new CameraSwitchForwarder(cameraPreview, this));
                return;
            case R.id.da:
                saveToGallery = !saveToGallery;
                setFilterIcon(saveToGallery);
                return;
            case R.id.db:
                countdownEnabled = !countdownEnabled;
                setBeautyIcon(countdownEnabled);
                return;
            case R.id.dc:
                toggleFlash();
                return;

            case R.id.dd:
                // A tap on the preview closes both panels and triggers auto focus; the focus
                // result is ignored.
                setControlsVisible(false);
                controlPanel.setVisibility(View.INVISIBLE);
                CameraEngine.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public final void onAutoFocus(boolean success, Camera camera) {
                    }
                });
                return;
            default:
                return;
        }
    }

    private void selectAdjustLevel(TextView selectedText, float level) {
        // Selecting the level already active does nothing. Otherwise the selected state moves to
        // the new button and the intensity becomes level × 100; for example, 0.35 gives 35.
        if (adjustLevel != level) {
            if (selectedLevelText != null) {
                selectedLevelText.setSelected(false);
            }
            selectedText.setSelected(true);
            adjustLevel = level;
            selectedLevelText = selectedText;
            adjustment.beatifyIntensity = adjustLevel * 100.0f;
            cameraPreview.setAdjustment(adjustment);
        }
    }

    private void setRatio(int mode) {
        ratioMode = mode;
        ratioButton.setImageLevel(ratioMode);
        // A preview that is not laid out yet reports 0, so the inherited screen size is used
        // instead.
        previewHeight = cameraPreview.getHeight();
        if (previewHeight == 0) {
            previewHeight = screenHeight;
        }
        previewWidth = cameraPreview.getWidth();
        if (previewWidth == 0) {
            previewWidth = screenWidth;
        }
        layoutPreview();
        updateRatioIcons();
    }

    /**
     * Sizes the top and bottom masks so that the visible preview matches the selected aspect ratio.
     */
    private void layoutPreview() {
        int fHeight;
        int row1Top;
        int row1Height;
        int cameraEditHeight;
        switch (ratioMode) {
            // Mode 0 shows the full preview with no masks.
            case 0:
                fHeight = 0;
                row1Top = 0;
                break;
            // Mode 1 shows a top-aligned area with height = width × 4 / 3. For example, width 720
            // and height 1280 give 960 visible rows and a 320-pixel bottom mask.
            case 1:

                row1Height = ((previewWidth << 2) / 3);
                fHeight = previewHeight - row1Height;
                row1Top = 0;
                break;
            // Mode 2 shows a square below a 54 dp top mask. For example, at density 3 with a
            // 1080×1920 preview, the top is 162 and the bottom is 1920 − 1080 − 162 = 678.
            case 2:

                row1Height = previewWidth;
                row1Top = (int) ((getActivity()).getResources().getDisplayMetrics().density * 54.0f + 0.5f);
                fHeight = previewHeight - row1Height - row1Top;
                break;
            // Modes 3 and 4 center an area of width × 3/4 or width × 9/16. For example, 1080 × 9 /
            // 16 = 607, with a top of (1920 − 607) / 2 = 656 and a bottom of 657; odd leftover
            // pixels go to the bottom mask.
            case 3:
                row1Height = ((previewWidth * 3) / 4);
                row1Top = (previewHeight - row1Height) / 2;
                fHeight = previewHeight - row1Height - row1Top;
                break;
            case 4:
                row1Height = ((previewWidth * 9) / 16);
                row1Top = (previewHeight - row1Height) / 2;
                fHeight = previewHeight - row1Height - row1Top;
                break;
            // Mode 5 uses the template ratio. At or below 0.7692 the area is top-aligned; above
            // it, the area is centered in the space left after reserving 226 dp, but with a top of
            // at least 54 dp.
            case 5:
                if (ratio <= 0.7692f) {
                    row1Height = (int) (((float) previewWidth) / ratio);
                    fHeight = previewHeight - row1Height;
                    row1Top = 0;
                    break;
                } else {
                    row1Height = (int) (((float) previewWidth) / ratio);
                    row1Top = (int) ((getActivity()).getResources().getDisplayMetrics().density * 54.0f + 0.5f);
                    // Example: ratio 1, 1080×1920, density 3: (1920 − 1080 − 678) / 2 = 81, which
                    // is below the 162-pixel minimum, so the top is 162 and the bottom is 678.
                    cameraEditHeight = (previewHeight - row1Height - ((int) ((getActivity()).getResources().getDisplayMetrics().density * 226.0f + 0.5f))) / 2;
                    if (cameraEditHeight >= row1Top) {
                        row1Top = cameraEditHeight;
                    }
                    fHeight = previewHeight - row1Height - row1Top;
                    break;
                }
            default:
                fHeight = 0;
                row1Top = 0;
                break;
        }
        // The gap between the two masks is the region that cropForPreview later cuts out of each
        // photo.
        ViewGroup.LayoutParams params = topMask.getLayoutParams();
        params.height = row1Top;
        topMask.setLayoutParams(params);
        ViewGroup.LayoutParams bottomParams = bottomMask.getLayoutParams();
        bottomParams.height = fHeight;
        bottomMask.setLayoutParams(bottomParams);
    }

    private void updateRatioIcons() {
        boolean fullRatio;
        boolean bottomControls = false;
        // Icon level 0 is used when the visible area starts at the top (modes 0 and 1, or mode 5
        // at ratio ≤ 0.7692); level 1 is used otherwise.
        if (ratioMode == 0 || ratioMode == 1 || (ratioMode == 5 && ratio <= 0.7692f)) {
            fullRatio = true;
        } else {
            fullRatio = false;
        }
        backButton.setImageLevel(fullRatio ? 0 : 1);
        captureButton.setImageLevel(fullRatio ? 0 : 1);
        panelToggleButton.setImageLevel(fullRatio ? 0 : 1);
        // The bottom buttons use level 0 only for the full preview, or for a template with ratio ≤
        // 0.6667.
        if (ratioMode == 0 || (ratioMode == 5 && ratio <= 0.6667f)) {
            bottomControls = true;
        }
        shutterButton.setImageLevel(bottomControls ? 0 : 1);
        morePanelButton.setImageLevel(bottomControls ? 0 : 1);
    }

    private void toggleFlash() {
        // Alternates between 0 and 3, and is ignored until the camera has opened.
        if (cameraReady) {
            flashMode = flashMode == 0 ? 3 : 0;
            setFlashMode(flashMode);
        }
    }

    private void setFlashMode(int mode) {
        int flashIconRes;
        int textColor;
        if (cameraReady) {
            flashMode = mode;
            CameraEngine.setFlashMode(flashMode);
            if (flashMode == 0) {
                flashIconRes = R.drawable.fd;
                // half-transparent white for the inactive state
                textColor = Integer.MAX_VALUE;
            } else {
                flashIconRes = R.drawable.fe;
                // -1 is 0xFFFFFFFF, opaque white, used for the active state.
                textColor = -1;
            }
            flashTextView.setCompoundDrawablesWithIntrinsicBounds(0, flashIconRes, 0, 0);
            flashTextView.setTextColor(textColor);
        }
    }

    private void setBeautyIcon(boolean active) {
        int iconRes;
        int textColor;
        if (!active) {
            iconRes = R.drawable.f_;
            // Same color scheme as the flash label: Integer.MAX_VALUE when inactive and -1 when
            // active.
            textColor = Integer.MAX_VALUE;
        } else {
            iconRes = R.drawable.fa;
            textColor = -1;
        }
        beautyTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        beautyTextView.setTextColor(textColor);
    }

    private void setFilterIcon(boolean active) {
        int iconRes;
        int textColor;
        if (!active) {
            iconRes = R.drawable.f5;
            // Same inactive and active colors as setBeautyIcon.
            textColor = Integer.MAX_VALUE;
        } else {
            iconRes = R.drawable.f6;
            textColor = -1;
        }
        filterTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        filterTextView.setTextColor(textColor);
    }

    /**
     * Nothing changes when the panel is already in the requested state (VISIBLE or INVISIBLE).
     * The thumbnail swaps only in photo mode with a template ratio, and the timer label only in
     * video mode.
     */
    private void setControlsVisible(boolean visible) {
        // Compares the current state to the request, so repeated calls with the same value are
        // no-ops.
        if ((adjustPanel.getVisibility() == View.VISIBLE) != visible) {
            int moreVisibility = View.INVISIBLE;
            adjustPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (!(ratio == 0.0f || recordMode != 0)) {
                thumbnailView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
                thumbnailContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            }
            shutterButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            if (recordMode == 1) {
                timerLabel.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            }
            if (!visible) {
                moreVisibility = View.VISIBLE;
            }
            // The more-panel button is always the opposite of the adjust panel.
            morePanelButton.setVisibility(moreVisibility);
        }
    }

    private void setModeVisibility(int mode) {
        // Mode 0 shows the effect list and hides the five level buttons; any other mode does the
        // reverse. The two toggle icons switch levels in opposite directions.
        modeToggleButton.setImageLevel(mode == 0 ? 1 : 0);
        effectContainer.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
        modeButton.setImageLevel(mode == 0 ? 0 : 1);
        zeroLevelText.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        smallLevelText.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        mediumLevelText.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        highLevelText.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
        maxLevelText.setVisibility(mode == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public final boolean handleBackPressed() {
        // Consumes the flag set by the on-screen back button and returns false once, so the
        // activity handles that press.
        if (handledBack) {
            handledBack = false;
            return false;
        }
        boolean result = false;
        // One press closes both the adjust panel and the control panel. It returns true if either
        // one was open.
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            setControlsVisible(false);
            result = true;
        }
        if (controlPanel.getVisibility() == View.VISIBLE) {
            controlPanel.setVisibility(View.INVISIBLE);
            return true;
        }
        return result;
    }

    @Override
    public final void onCameraOpened(boolean isFrontCamera) {
        // Set even when the view is gone, but the engine is configured and the preview started
        // only while attached with a view.
        cameraReady = true;
        if (!((getActivity()) == null || getView() == null)) {
            CameraEngine.setDisplayOrientation(getActivity());
            CameraEngine.configurePreviewFps();
            CameraEngine.setPreviewSize(CameraEngine.getPreviewSize());
            CameraEngine.setFocusMode("auto");
            // The flash label is hidden for the front camera. Every open resets the flash to off.
            if (isFrontCamera) {
                flashTextView.setVisibility(View.GONE);
            } else {
                flashTextView.setVisibility(View.VISIBLE);
            }
            setFlashMode(0);
            // The surface texture is bound before startPreview, which comes last.
            CameraEngine.setPreviewTexture(cameraPreview.surfaceTexture);
            CameraEngine.startPreview();
        }
    }

    @Override
    public final void onCameraOpenFailed() {
        // Blocks flash toggling and recording until a later open succeeds.
        cameraReady = false;
    }

    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            (getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            (getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void initFilter() {
        adjustment = new AdjustmentData();
        // 35 matches the medium level button (0.35) that initView clicks next.
        adjustment.beatifyIntensity = 35.0f;
        cameraPreview.setFilterAndAdjustment(filter, adjustment);
    }

    @Override
    public final void initView() {
        int iconRes;
        initFilter();
        // Must follow initFilter, because selectAdjustLevel writes into adjustment. This click
        // marks the medium button as selected.
        mediumLevelText.performClick();
        recordMode = getArguments().getInt("mode");
        if (recordMode == 0) {
            iconRes = R.drawable.fs;
            outputDir = CacheDirs.newTuleDir(getActivity());
            videoData = (MediaItem) getArguments().getParcelable("data");
            if (videoData != null) {
                String scaleStr = videoData.getScale();
                // An empty, missing or unparseable scale falls back to 1.0; for example, "0.75"
                // gives 0.75.
                if (scaleStr == null || scaleStr.equals("")) {
                    ratio = 1.0f;
                } else {
                    try {
                        ratio = Float.valueOf(scaleStr);
                    } catch (Exception e) {
                        ratio = 1.0f;
                    }
                }
            }
            // Without a template zip, photo mode uses the full preview. With one, showEditFragment
            // switches to mode 5 using the ratio parsed above.
            if (videoData == null || videoData.getZipPath() == null) {
                setRatio(0);
            } else {
                String zipPath = videoData.getZipPath();
                videoData.getScale();
                showEditFragment(zipPath);
            }
            shutterButton.setOnClickListener(this);
            videoShutterButton.setOnClickListener(this);
        } else {
            // Video mode always uses the full preview and hides the ratio and panel buttons. The
            // progress bar runs in milliseconds.
            iconRes = R.drawable.ft;
            outputDir = CacheDirs.newVideoDir(getActivity());
            setRatio(0);
            ratioButton.setVisibility(View.INVISIBLE);
            panelToggleButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.VISIBLE);
            // durations in milliseconds: at most 10 s, at least 3 s
            progressView.setMaxProgress(10000.0f);
            progressView.setMinMark(3000.0f);
            View.OnTouchListener videoTouchListener = new View.OnTouchListener() {

                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        // A new recording starts only if two seconds have passed since the last
                        // start or photo, because lastTapTime is shared with takePhoto.
                        case MotionEvent.ACTION_DOWN:
                            if (System.currentTimeMillis() - lastTapTime >= 2000L) {
                                lastTapTime = System.currentTimeMillis();
                                startRecording();
                            }
                            break;
                        // ACTION_UP keeps the clip. ACTION_CANCEL stops and discards it.
                        case MotionEvent.ACTION_UP:
                            stopRecording(true);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            stopRecording(false);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            };
            shutterButton.setOnTouchListener(videoTouchListener);
            videoShutterButton.setOnTouchListener(videoTouchListener);
        }
        // The shutter image combines the photo or video icon with the shared R.drawable.f7
        // drawable.
        StateListBuilder bl = new StateListBuilder().addDrawable(getContext().getResources().getDrawable(iconRes));
        bl.addDrawable(getContext().getResources().getDrawable(R.drawable.f7));
        shutterButton.setImageDrawable(bl.build());
        adjustBar.setOnChangeListener(new AdjustBar.OnChangeListener() {

            @Override
            public final void onProgressChanged(AdjustBar bar, float progress, boolean fromUser) {
                if (fromUser) {
                    adjustValueText.setText(String.valueOf((int) (100.0f * progress)));
                }
                if (filter != null && selectedFilterItem != null) {
                    String tag = selectedFilterItem.getTag();
                    filterIntensities.put(tag, progress);
                    filter.ratio = progress;
                    cameraPreview.setFilterIntensity(filter.ratio);
                }
            }

            @Override
            public final void onStartTrackingTouch(AdjustBar bar) {
                adjustValueText.setText(String.valueOf((int) (bar.getProgress() * 100.0f)));
            }

            @Override
            public final void onStopTrackingTouch() {
            }
        });
        // Re-attaches the listener to a filter list fragment that already exists under this tag,
        // which is the same tag initCameraFragment uses.
        String tag = FilterListFragment.class.getName() + "_camera";
        cameraFragment = (FilterListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (cameraFragment != null) {
            filterListener = new RecordFragmentListener(this);
            cameraFragment.listener = filterListener;
        }
    }

    @Override
    public final void onViewClick(View view) {
        // initCameraPreview uses displayMetrics, which onCreateView sets before calling this
        // method.
        initCameraPreview(view);
        progressView = (ProgressView) view.findViewById(R.id.tf);
        backButton = (ImageButton) view.findViewById(R.id.c9);
        // Each StateListBuilder gets one drawable per image level, in order; updateRatioIcons and
        // setModeVisibility later pick among them with setImageLevel.
        StateListBuilder backIcons = new StateListBuilder()
                .addDrawable(getContext().getResources().getDrawable(R.drawable.f8))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.f9));
        backButton.setImageDrawable(backIcons.build());
        backButton.setOnClickListener(this);
        ratioButton = (ImageButton) view.findViewById(R.id.d3);
        StateListBuilder ratioIcons = new StateListBuilder()
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fm))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fl))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fk));
        ratioButton.setImageDrawable(ratioIcons.build());
        ratioButton.setOnClickListener(this);
        topMask = view.findViewById(R.id.ti);
        bottomMask = view.findViewById(R.id.th);
        captureButton = (ImageButton) view.findViewById(R.id.d6);
        StateListBuilder captureIcons = new StateListBuilder()
                .addDrawable(getContext().getResources().getDrawable(R.drawable.ff))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fg));
        captureButton.setImageDrawable(captureIcons.build());
        captureButton.setOnClickListener(this);
        panelToggleButton = (ImageButton) view.findViewById(R.id.cv);
        StateListBuilder panelIcons = new StateListBuilder()
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fh))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fj));
        panelToggleButton.setImageDrawable(panelIcons.build());
        panelToggleButton.setOnClickListener(this);
        controlPanel = view.findViewById(R.id.q_);
        flashTextView = (TextView) view.findViewById(R.id.dc);
        flashTextView.setOnClickListener(this);
        beautyTextView = (TextView) view.findViewById(R.id.db);
        beautyTextView.setOnClickListener(this);
        filterTextView = (TextView) view.findViewById(R.id.da);
        filterTextView.setOnClickListener(this);
        thumbnailView = (RoundImageView) view.findViewById(R.id.cg);
        thumbnailView.setOnClickListener(this);
        thumbnailContainer = view.findViewById(R.id.ch);
        DrawableBuilder ring = new DrawableBuilder();
        // A solid white oval behind the thumbnail.
        ring.shape = GradientDrawable.OVAL;
        ring.solidColor = Color.parseColor("#ffffff");
        ring.gradientColors = null;
        GradientDrawable ringDrawable = ring.build();
        // setBackground exists from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            thumbnailContainer.setBackground(ringDrawable);
        } else {
            thumbnailContainer.setBackgroundDrawable(ringDrawable);
        }
        shutterButton = (ImageButton) view.findViewById(R.id.c_);
        timerLabel = (TextView) view.findViewById(R.id.ca);
        morePanelButton = (ImageButton) view.findViewById(R.id.ce);
        StateListBuilder moreIcons = new StateListBuilder()
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fb))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fc));
        morePanelButton.setImageDrawable(moreIcons.build());
        morePanelButton.setOnClickListener(this);
        adjustBar = (AdjustBar) view.findViewById(R.id.af);
        adjustValueText = (TextView) view.findViewById(R.id.a3o);
        // The adjust bar drives this label during drags.
        adjustBar.setIndicatorView(adjustValueText);
        adjustPanel = view.findViewById(R.id.pa);
        videoShutterButton = (ImageButton) view.findViewById(R.id.cb);
        modeToggleButton = (ImageButton) view.findViewById(R.id.cf);
        StateListBuilder modeToggleIcons = new StateListBuilder()
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fp))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fq));
        modeToggleButton.setImageDrawable(modeToggleIcons.build());
        modeToggleButton.setOnClickListener(this);
        effectContainer = view.findViewById(R.id.hf);
        modeButton = (ImageButton) view.findViewById(R.id.bt);
        StateListBuilder modeIcons = new StateListBuilder()
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fn))
                .addDrawable(getContext().getResources().getDrawable(R.drawable.fo));
        modeButton.setImageDrawable(modeIcons.build());
        modeButton.setOnClickListener(this);
        // The five level buttons share one style and the same click handler.
        zeroLevelText = (TextView) view.findViewById(R.id.b6);
        styleLevelText(zeroLevelText);
        zeroLevelText.setOnClickListener(this);
        smallLevelText = (TextView) view.findViewById(R.id.b7);
        styleLevelText(smallLevelText);
        smallLevelText.setOnClickListener(this);
        mediumLevelText = (TextView) view.findViewById(R.id.b8);
        styleLevelText(mediumLevelText);
        mediumLevelText.setOnClickListener(this);
        highLevelText = (TextView) view.findViewById(R.id.b9);
        styleLevelText(highLevelText);
        highLevelText.setOnClickListener(this);
        maxLevelText = (TextView) view.findViewById(R.id.b_);
        styleLevelText(maxLevelText);
        maxLevelText.setOnClickListener(this);
        countdownText = (TextView) view.findViewById(R.id.a31);
    }

    /**
     * Gives a level button a gradient background when selected and a thin outline otherwise.
     */
    private void styleLevelText(TextView view) {
        StateListBuilder states = new StateListBuilder();
        DrawableBuilder selected = new DrawableBuilder();
        selected.shape = GradientDrawable.OVAL;
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        int startColor = Color.parseColor("#ff5d78");
        int endColor = Color.parseColor("#ff59a7");
        selected.orientation = orientation;
        selected.gradientColors = new int[]{startColor, endColor};
        GradientDrawable selectedDrawable = selected.build();
        // The gradient oval is used only in the selected state, which selectAdjustLevel toggles.
        states.states.add(new int[]{android.R.attr.state_selected});
        states.drawables.add(selectedDrawable);
        DrawableBuilder normal = new DrawableBuilder();
        normal.shape = GradientDrawable.OVAL;
        // A one-pixel-per-dp outline, rounded; for example, density 2.75 gives (int) 3.25 = 3.
        normal.strokeWidth = (int) ((getActivity()).getResources().getDisplayMetrics().density + 0.5f);
        normal.strokeColor = Color.parseColor("#4cff5d79");
        normal.solidColor = Color.parseColor("#00ffffff");
        normal.gradientColors = null;
        states.defaultDrawable = normal.build();
        StateListDrawable background = states.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
        // White text normally and a separate color when selected.
        TextColorBuilder textColors = new TextColorBuilder().setNormalColor(Color.parseColor("#ffffff"));
        textColors.selectedColor = Color.parseColor("#febcc7");
        view.setTextColor(textColors.build());
    }

    private void initCameraPreview(View view) {
        // The focus view spans the screen width at a 1280:720 height; for example, a width of 1080
        // gives a height of 1920.
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.widthPixels * 1280 / 720;
        cameraPreview = (CameraPreview) view.findViewById(R.id.de);
        // The render surface is fixed at 720×1280 regardless of the screen.
        cameraPreview.getHolder().setFixedSize(720, 1280);
        cameraPreview.useDefaultSize();
        View focusView = view.findViewById(R.id.dd);
        focusView.setOnClickListener(this);
        ViewGroup.LayoutParams params = focusView.getLayoutParams();
        params.width = width;
        params.height = height;
        focusView.setLayoutParams(params);
        // The same tracker is read by the record callbacks and cleared by resetRecorder and
        // startRecording.
        recordTracker = cameraPreview.getRecordTracker();
    }

    private void stopRecording(boolean save) {
        if (cameraReady) {
            // Restarting the preview ends the current recording. With save false, the recorded
            // segments are dropped and the bar resets.
            cameraPreview.restartPreview();
            if (!save) {
                resetRecorder();
            }
        }
    }

    @Override
    public final void onRecordStart() {
        // The bar starts at whatever duration the tracker already holds. Back and switch are
        // hidden while recording.
        progressView.setProgress((int) recordTracker.duration);
        backButton.setVisibility(View.INVISIBLE);
        captureButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onRecordProgress(long millis) {
        // Total time = stored duration + elapsed time. For example, 0 + 10012 reaches the 10 s
        // limit, so the bar is filled and the clip stops and is kept.
        int progress = (int) (recordTracker.duration + millis);
        if (progress >= 10000) {
            progressView.setProgress(10000.0f);
            stopRecording(true);
            return;
        }
        progressView.setProgress(progress);
    }

    @Override
    public final void onRecordStop() {
        int duration = (int) recordTracker.duration;
        // A stop within 200 ms of the limit still fills the bar; for example, 9850 + 200 ≥ 10000.
        if (duration + 200 >= 10000) {
            progressView.setProgress(10000.0f);
        }
        backButton.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.VISIBLE);
        // Clips under 3000 ms are discarded with a warning toast, and no processing dialog is
        // shown.
        if (duration < 3000) {
            resetRecorder();
            String warning = getResources().getString(R.string.bh);
            if ((getActivity()) != null) {
                Toast toast = Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT);
                toast.show();
                com.growingio.android.sdk.b.g.ʻ((Toast) toast);
            }
            return;
        }
        if (countdownHandler == null) {
            countdownHandler = new CountdownHandler(this);
        }
        showProcessingDialog();
    }

    /**
     * Shows a non-cancelable dialog. Two seconds later it imports the video into the gallery,
     * opens SaveActivity with the path and resets the recorder.
     */
    private void showProcessingDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dp);
        processingDialog = dialog;
        dialog.setContentView(R.layout.jt);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        com.growingio.android.sdk.b.g.ʿ();
        if (countdownHandler == null) {
            countdownHandler = new CountdownHandler(this);
        }
        // Posting on countdownHandler lets onDestroy cancel this runnable.
        countdownHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                dialog.dismiss();
                MediaUtils.importFile(getActivity(), outputVideoPath);
                MediaItem mediaItem = new MediaItem();
                mediaItem.setVideoPath(outputVideoPath);
                SaveActivity.Companion.start(getActivity(), mediaItem);
                resetRecorder();
            }
        }, 2000L);
    }

    private void resetRecorder() {
        // Only a non-empty tracker is cleared, but the bar is always reset to zero.
        if (recordTracker.segments.size() > 0) {
            recordTracker.segments.clear();
            recordTracker.reset();
        }
        progressView.setProgress(0.0f);
    }

    public final void initCameraFragment() {
        String tag = FilterListFragment.class.getName() + "_camera";
        cameraFragment = (FilterListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        // Reuses the fragment found by tag; otherwise it creates one in the effect container. A
        // fresh listener is attached in both cases.
        if (cameraFragment == null) {
            cameraFragment = FilterListFragment.newInstance();
            addFragment(cameraFragment, R.id.hf, tag);
        }
        filterListener = new RecordFragmentListener(this);
        cameraFragment.listener = filterListener;
    }

    public final void setAdjustBarVisible(boolean visible) {
        int toggleVisibility;
        // The intensity bar and the two mode buttons are shown in turn, never together.
        adjustBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (!visible) {
            toggleVisibility = View.VISIBLE;
        } else {
            toggleVisibility = View.INVISIBLE;
        }
        modeToggleButton.setVisibility(toggleVisibility);
        modeButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    private void showEditFragment(String zipPath) {
        // Mode 5 relies on the ratio that initView has already parsed.
        setRatio(5);
        ratioButton.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        thumbnailContainer.setVisibility(View.VISIBLE);
        panelToggleButton.setVisibility(View.GONE);
        new ThumbnailTask().execute();
        String canonicalName = TemplatePreviewFragment.class.getName();
        editFragment = (TemplatePreviewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(canonicalName);
        // The template preview is added only once, into R.id.ql, and reused after recreation.
        if (editFragment == null) {
            editFragment = TemplatePreviewFragment.newInstance(zipPath);
            addFragment(editFragment, R.id.ql, canonicalName);
        }
    }

    private void onShutterClick() {
        // With the countdown on, both shutters are disabled and message 100 starts the
        // three-second run that ends in takePhoto.
        controlPanel.setVisibility(View.INVISIBLE);
        if (countdownEnabled) {
            shutterButton.setEnabled(false);
            videoShutterButton.setEnabled(false);
            if (countdownHandler == null) {
                countdownHandler = new CountdownHandler(this);
            }
            countdownHandler.sendEmptyMessage(100);
            return;
        }
        takePhoto();
    }

    private void takePhoto() {
        // Taps within 2000 ms of the last photo or recording start are ignored entirely, including
        // re-enabling the shutters.
        if (System.currentTimeMillis() - lastTapTime >= 2000L) {
            shutterButton.setEnabled(true);
            videoShutterButton.setEnabled(true);
            lastTapTime = System.currentTimeMillis();
            cameraPreview.bitmapCallback = new CameraPreview.BitmapCallback() {

                @Override
                public final void onBitmap(Bitmap bitmap) {
                    // The frame is processed only while the activity exists and is not finishing.
                    // UI work is posted with runOnUiThread.
                    if ((getActivity()) != null) {
                        if (!(getActivity()).isFinishing()) {
                            // Any mode other than 0 crops the frame to the area between the masks.
                            if (ratioMode != 0) {
                                bitmap = cropForPreview(bitmap);
                            }
                            final String savedPath = CameraPreview.saveBitmap(outputDir.getAbsolutePath(), bitmap);
                            File savedFile = new File(savedPath);
                            // Only a non-empty saved file continues.
                            if (savedFile.exists() && savedFile.length() != 0) {
                                if (saveToGallery) {
                                    (getActivity()).runOnUiThread(new Runnable() {

                                        @Override
                                        public final void run() {
                                            Context context = null;
                                            MediaUtils.importFile(getActivity(), savedPath);
                                            if (getHost() != null) {
                                                context = getActivity();
                                            }
                                            if (context == null) {
                                                return;
                                            }
                                            CharSequence text = context.getResources().getText(R.string.bc);
                                            ToastHelper toastHelper = new ToastHelper();
                                            toastHelper.toast = Toast.makeText(context, text, 1500);
                                            if (toastHelper.toast != null) {
                                                Toast toast = toastHelper.toast;
                                                toast.show();
                                                com.growingio.android.sdk.b.g.ʻ((Toast) toast);
                                            }
                                        }
                                    });
                                } else {
                                    // The callback is captured now, so the posted runnable uses
                                    // the listener that was set when the frame arrived.
                                    final PathCallback callback = photoCallback;
                                    if (callback != null) {
                                        (getActivity()).runOnUiThread(new Runnable() {

                                            @Override
                                            public final void run() {
                                                callback.onPath(savedPath);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // asks the preview to deliver the next frame to bitmapCallback
            cameraPreview.swapSize = true;
        }
    }

    public static String copyFileTo(String source, String dir) {
        // The file name comes from System.nanoTime() with a .jpg suffix under dir.
        new ImageCopier();
        String target = dir + "/" + System.nanoTime() + ".jpg";
        ImageCopier.copy(source, target);
        return target;
    }

    public static String saveImage(String source, String dir) {
        return ImageStore.save(source, dir);
    }

    @Override
    public final void onComplete() {
        Activity activity;
        if (getHost() == null) {
            activity = null;
        } else {
            activity = getActivity();
        }
        // The switch button is re-enabled only while the activity is alive, not finishing and not
        // destroyed.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    captureButton.setClickable(true);
                }
            });
        }
    }

    private Bitmap cropForPreview(Bitmap src) {
        // Crops the band between the bottom of the top mask and the top of the bottom mask, in
        // view pixels, using previewWidth as the width.
        return cropBitmap(src, topMask.getLeft(), topMask.getBottom(), previewWidth, bottomMask.getTop() - topMask.getBottom());
    }

    /**
     * Crops the given region, scaled to the bitmap's width and clamped to its bounds, and recycles the source.
     */
    private static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        Bitmap crop = null;
        // A null bitmap returns null. Otherwise the source is recycled, so callers must not use it
        // afterwards.
        if (bitmap != null) {
            if (bitmap.getWidth() != width) {
                // Scales view coordinates to bitmap pixels. For example, a 720-pixel bitmap with a
                // 1080-pixel view gives a scale of 0.667, so y = 162 becomes 108 and height = 1080
                // becomes 720.
                float scaleRatio = ((float) bitmap.getWidth()) / ((float) width);
                x = (int) (((float) x) * scaleRatio);
                y = (int) (((float) y) * scaleRatio);
                width = (int) (((float) width) * scaleRatio);
                height = (int) (scaleRatio * ((float) height));
            }
            // An overflowing region is moved back inside the bitmap, or shrunk to the full width
            // if it is wider than the bitmap; height is handled the same way.
            if (x + width > bitmap.getWidth()) {
                if (bitmap.getWidth() > width) {
                    x = bitmap.getWidth() - width;
                } else {
                    x = 0;
                    width = bitmap.getWidth();
                }
            }
            if (y + height > bitmap.getHeight()) {
                if (bitmap.getHeight() > height) {
                    y = bitmap.getHeight() - height;
                } else {
                    y = 0;
                    height = bitmap.getHeight();
                }
            }
            crop = Bitmap.createBitmap(bitmap, x, y, width, height, null, false);
            bitmap.recycle();
        }
        return crop;
    }

    @SuppressLint("DefaultLocale")
    private void startRecording() {
        if (cameraReady) {
            // Each press starts a fresh clip, because earlier segments are cleared first.
            if (recordTracker.segments.size() > 0) {
                recordTracker.segments.clear();
                recordTracker.reset();
            }
            progressView.setProgress(0.0f);
            // Each clip gets a new .mp4 name from System.nanoTime() inside outputDir.
            outputVideoPath = new File(outputDir.getAbsolutePath(), System.nanoTime() + ".mp4").getAbsolutePath();
            cameraPreview.startRecording(outputVideoPath, this);
        }
    }

    private void updateCountdown(int seconds) {
        // Positive values show the number; 0 or a negative value hides the label.
        if (seconds > 0) {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(String.valueOf(seconds));
            return;
        }
        countdownText.setVisibility(View.INVISIBLE);
    }

    /**
     * Counts down from three seconds (message 100 ticks, message 200 cancels) and then takes the photo.
     */
    static final class CountdownHandler extends SafeHandler<RecordFragment> {
        /**
         * -1 means no countdown is running.
         */
        private int remainingSeconds = -1;

        public CountdownHandler(RecordFragment target) {
            super(target);
        }

        @Override
        public final void handleTargetMessage(RecordFragment target, Message msg) {
            switch (msg.what) {
                case 100:
                    tickCountdown(target);
                    return;
                case 200:
                    // Resets the count and drops queued tick messages.
                    remainingSeconds = -1;
                    removeMessages(100);
                    return;
                default:
                    return;
            }
        }

        private void tickCountdown(final RecordFragment target) {
            // Trace: -1 becomes 4, then 3 is shown, then 2, then 1. The tick after 1 sets the
            // count back to -1, hides the label and takes the photo, about three seconds after the
            // start.
            if (remainingSeconds < 0) {
                remainingSeconds = 4;
            }
            if (remainingSeconds > 0) {
                remainingSeconds--;
                if (remainingSeconds == 0) {
                    remainingSeconds = -1;
                    if (target != null) {
                        target.updateCountdown(remainingSeconds);
                        target.takePhoto();
                        return;
                    }
                    return;
                }
                if (target != null) {
                    target.updateCountdown(remainingSeconds);
                }
                // The next tick is queued as message 100 one second later, through a posted
                // runnable.
                postDelayed(new Runnable() {

                    @Override
                    public final void run() {
                        sendEmptyMessage(100);
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Called when the thumbnail is tapped.
     */
    public interface CaptureListener {
        void onCapture();
    }

    /**
     * When set, it replaces closing the activity in finishHost and on the back button.
     */
    public interface BackListener {
        void onBack();
    }
}

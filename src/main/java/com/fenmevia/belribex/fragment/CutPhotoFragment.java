/*
 * Runs a photo editing screen built around one decoded source photo. The photo is decoded off the
 * main thread, shown in a background image view and sent through a GL filter pipeline whose
 * rendered result comes back through a listener. A nested TemplatePreviewFragment holds template
 * stickers, a mask shape and background images, and its events are turned into local state changes
 * and host callbacks. The shared aspectRatio field drives the letterbox masks, the crop presets,
 * the output canvas size and the exported sticker layout, so the crop, mask and save paths all
 * read the same value. Saving goes through buildSaveRequest, which can first write a zipped
 * meta.json archive whose path consumePendingPath hands out once, and then returns a Scene listing
 * every layer to render.
 */
package com.fenmevia.belribex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.EffectParams;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.entity.PhotoArchive;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.entity.StickerConfig;
import com.fenmevia.belribex.entity.StickerElement;
import com.fenmevia.belribex.entity.StickerTag;
import com.fenmevia.belribex.util.AppPreferences;
import com.fenmevia.belribex.util.BitmapUtils;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.CrashReporter;
import com.fenmevia.belribex.util.FileUtils;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.ZipUtils;
import com.fenmevia.belribex.widget.MaskImageView;
import com.fenmevia.belribex.widget.StickerView;
import com.fenmevia.belribex.widget.cropper.BgImageView;
import com.fenmevia.belribex.widget.cropper.CropImageView;
import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.ImageLayer;
import com.belribex.adjust.Scene;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.commons.util.HttpUtil;
import com.belribex.commons.util.ImageUtil;
import com.belribex.commons.util.MainThreadHttp;
import com.belribex.filter.PhotoFilter;
import com.belribex.filter.SetLutImageTask;
import com.belribex.filter.SetScaleBlendImageTask;
import com.belribex.filter.SetIntensityTask;
import com.belribex.filter.ApplyAdjustmentsTask;
import com.belribex.gl.GlRenderEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment on top of BaseFragment, whose screenWidth and screenHeight fields size every layout
 * here; the editing frame is always the screen height minus the bottom bar height.
 */
public class CutPhotoFragment extends BaseFragment {
    private static final String TAG = CutPhotoFragment.class.getSimpleName();
    /**
     * Optional host hook; every call site checks it for null, so leaving it unset only silences
     * the notifications.
     */
    public CutPhotoFragment.EditCallback editCallback;
    /**
     * Latest filtered render delivered by the PhotoFilter result listener; it stays null until the
     * first render, and toggleBackground does nothing while it is null.
     */
    public Bitmap bitmap;
    /**
     * Optional launch data read from the "data" argument; a zip path here makes the decode
     * callback load a template and stops refreshRatio from redrawing the masks, and a sticker path
     * makes it call loadSticker.
     */
    MediaItem templateUrl;
    /**
     * Screen height minus the bottom bar, set in onViewClick; used to size background images and
     * the exported frame in writeMeta.
     */
    int viewHeight;
    /**
     * Directory for the meta archive, mirrored sticker copies, downloaded stickers and the output
     * JPEG name; it must be set before bindTemplateView, which passes it to a newly created
     * template fragment.
     */
    private String savePath;
    private RelativeLayout imageLayout;
    private ImageView maskStart;
    private ImageView maskEnd;
    private ImageView guideView;
    private FrameLayout stickerContainer;
    RelativeLayout controlLayout;
    /**
     * Sticker whose selection frame and buttons are laid out; this is separate from
     * selectedSticker, which is the sticker under alpha editing.
     */
    StickerView currentSticker;
    private ImageView deleteButton;
    private ImageView flipButton;
    private ImageView confirmButton;
    private ImageView zoomButton;
    private View borderTop;
    private View borderRight;
    private View borderBottom;
    private View borderLeft;
    /**
     * Gap between a sticker's content and its frame lines, 5sp, set in initSizes;
     * layoutStickerControls adds it on both sides when sizing the frame lines.
     */
    private int borderPadding;
    private LinearLayout alphaBar;
    private TextView alphaTitle;
    private ImageView alphaCancelButton;
    private ImageView alphaConfirmButton;
    private ImageView alphaLightDot;
    private ImageView alphaDarkDot;
    private SeekBar alphaSeekBar;
    /**
     * Sticker whose opacity the alpha bar is editing; it is non-null only between
     * onAlphaVisibleShow and the confirm or cancel action.
     */
    private StickerView selectedSticker;
    private CropImageView cropImageView;
    private RelativeLayout rootLayout;
    FrameLayout backgroundContainer;
    /**
     * Follows the latest ratio only while trackScale is true, and trackScale starts out false.
     */
    private float lastScale;
    /**
     * Downsampled source photo decoded in initReceiver; the filter pipeline is built from it and
     * toggleBackground shows it as the unfiltered original.
     */
    Bitmap photoBitmap;
    private CutPhotoFragment.TemplateReceiver templateReceiver;
    private IntentFilter receiverFilter;
    /**
     * File name of the last .wf archive written by writeMeta, kept until consumePendingPath finds
     * the file on disk.
     */
    private String pendingFileName;
    TemplatePreviewFragment templateView;
    /**
     * Filter configuration loaded for filterInfo; applyFilter treats a null value as no lookup
     * filter.
     */
    public ExtraData filterParams;
    public TextSpanStyle filterInfo;
    /**
     * GL filter pipeline; null until the decode callback builds it, and replaced on every
     * loadRenderer call.
     */
    public PhotoFilter renderer;
    public RelativeLayout cropContainer;
    public BgImageView bgImageView;
    private int bottomBarHeight = 0;
    public String photoPath = "";
    /**
     * Gates the guide overlay in initMaskViews and updateMasks and the watermark layer in
     * buildSaveRequest; it starts false.
     */
    private boolean hasGuide = false;
    /**
     * Bounds used to clamp the sticker buttons; initSizes sets them to the screen width and the
     * frame height.
     */
    private double viewWidth = 0.0D;
    private double cropHeight = 0.0D;
    /**
     * Working opacity percent for the alpha bar, held between 10 and 100 once the seek bar has
     * moved; only confirmAlpha writes it to the sticker.
     */
    private int alphaValue = 100;
    /**
     * One shared adjustment set; setFilterValue changes a field and returns this same instance,
     * and applyFilter sends it again after each filter change.
     */
    private AdjustmentData adjustment = new AdjustmentData();
    /**
     * Set by the crop entry points and cleared when the template starts loading; while it is set,
     * refreshPreview leaves the masks visible.
     */
    public boolean isCropping = false;
    /**
     * Width over height of the output frame; 0 until a ratio comes from the photo, a preset, a
     * crop or a template. Example: preset 3 stores 0.75.
     */
    private float aspectRatio = 0.0F;
    private boolean trackScale = false;
    public String templateId = "";

    /**
     * Stores the photo path under "photoPath" and, only when one is given, the MediaItem under
     * "data"; onViewClick reads both keys back.
     */
    public static CutPhotoFragment newInstance(String path, MediaItem url) {
        CutPhotoFragment fragment = new CutPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("photoPath", path);
        if (url != null) {
            bundle.putParcelable("data", url);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The call order matters: onViewClick sets photoPath and bottomBarHeight and finds the alpha
     * bar views, initReceiver captures photoPath and creates the receiver that onResume registers,
     * and initSizes needs bottomBarHeight and those alpha bar views.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dh, container, false);
        this.onViewClick(view);
        this.initReceiver();
        this.initSizes();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Broadcasts from other apps are not delivered to the receiver: from API 33 it is
        // registered as not exported, below that it takes only senders holding this app's
        // signature permission (the manifest's).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(this.templateReceiver, this.receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(this.templateReceiver, this.receiverFilter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The renderer only exists after the decode thread has delivered the photo, so an early
        // resume skips this step.
        if (this.renderer != null) {
            this.renderer.engine.onResume();
        }
    }

    @Override
    public final void onPause() {
        if (this.renderer != null) {
            this.renderer.engine.onPause();
        }
        // Removes the registration that onResume made, so each resume and pause pair registers and
        // unregisters exactly once.
        getActivity().unregisterReceiver(this.templateReceiver);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // The engine's renderer is released only when the engine is not backed by a GLSurfaceView;
        // loadRenderer applies the same test before it replaces the pipeline.
        if (this.renderer != null) {
            GlRenderEngine engine = this.renderer.engine;
            if (!(engine.view instanceof GLSurfaceView) && engine.renderer != null) {
                engine.renderer.release();
            }
        }
        super.onDestroy();
    }

    /**
     * Called from onCreateView with the inflated layout to read the arguments, size the frame and
     * set up the child views.
     */
    @Override
    public final void onViewClick(View view) {
        this.photoPath = getArguments().getString("photoPath");
        String path = this.photoPath;
        // Session photos keep their output next to the source file, others go to the cache directory
        this.savePath = (path.contains("/session/tule") ? new File(path).getParentFile() : CacheDirs.getCacheDir(getActivity())).getPath();
        // Without this argument templateUrl stays null, and the decode callback loads no template
        // and no sticker.
        if (getArguments().getParcelable("data") != null) {
            this.templateUrl = (MediaItem) getArguments().getParcelable("data");
        }
        // TypedValue.COMPLEX_UNIT_SP makes this and the other applyDimension sizes in this
        // class scale with the user's font size setting.
        this.bottomBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 195.0F, getActivity().getResources().getDisplayMetrics());
        // Example: a 2000 px tall screen with a 600 px bottom bar leaves a 1400 px editing frame;
        // the bar is 195sp, so it grows with the font scale.
        this.viewHeight = this.screenHeight - this.bottomBarHeight;
        // Must come after savePath is set, since a newly created template fragment receives
        // savePath at creation.
        this.bindTemplateView();
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.ui);
        this.backgroundContainer = (FrameLayout) view.findViewById(R.id.gk);
        // initStickerButtons also finds the alpha bar views through initBottomBar, and
        // setListeners in initSizes relies on them being found already.
        this.initMaskViews(view);
        this.initStickerButtons(view);
        this.initCropViews(view);
    }

    @Override
    public final void initView() {
        this.initReceiver();
        this.initSizes();
    }

    private void initMaskViews(View view) {
        this.imageLayout = (RelativeLayout) view.findViewById(R.id.uj);
        ViewGroup.LayoutParams imageLayoutParams = this.imageLayout.getLayoutParams();
        // The photo area spans the full screen width and the whole frame height above the bottom
        // bar.
        imageLayoutParams.width = this.screenWidth;
        imageLayoutParams.height = this.screenHeight - this.bottomBarHeight;
        this.imageLayout.setLayoutParams(imageLayoutParams);
        this.maskStart = (ImageView) view.findViewById(R.id.js);
        this.maskEnd = (ImageView) view.findViewById(R.id.jt);
        this.guideView = (ImageView) view.findViewById(R.id.k0);
        this.guideView.setVisibility(View.GONE);
        AppPreferences.getInstance(getActivity());
        // The guide appears only when the watermark preference is on and hasGuide is set;
        // otherwise it stays gone.
        if (AppPreferences.isWatermark() && this.hasGuide) {
            this.guideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes two bars that cover the frame area outside the chosen ratio: bars across the full
     * width when the ratio is wider than the frame, bars across the full height otherwise. Nothing
     * happens while the activity is gone or finishing, and the ratio is also stored in
     * aspectRatio.
     */
    private void updateMasks(float ratio) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            this.aspectRatio = ratio;
            int frameWidth = this.screenWidth;
            int frameHeight = this.screenHeight - this.bottomBarHeight;
            RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) this.maskStart.getLayoutParams();
            RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) this.maskEnd.getLayoutParams();
            // Example: a 1080x1400 frame has a ratio of about 0.771; a ratio of 1.3333 is wider,
            // so each bar is (1400 - 1080 / 1.3333) / 2 = 295 px tall.
            if (ratio > (float) frameWidth / frameHeight) {
                startParams.width = frameWidth;
                startParams.height = (int) ((frameHeight - frameWidth / ratio) / 2.0F);
                endParams.width = frameWidth;
                endParams.height = (int) ((frameHeight - frameWidth / ratio) / 2.0F);
            } else if (ratio == 1.0F) {
                // This square case is reached only when the frame ratio is at least 1, because a
                // ratio of 1 against a narrower frame is taken by the first branch.
                startParams.width = frameWidth;
                startParams.height = (frameHeight - frameWidth) / 2;
                endParams.width = frameWidth;
                endParams.height = (frameHeight - frameWidth) / 2;
            } else {
                // Example: a ratio of 0.5625 in a 1080x1400 frame gives side bars (1080 - 1400 *
                // 0.5625) / 2 = 146 px wide.
                startParams.width = (int) ((frameWidth - frameHeight * ratio) / 2.0F);
                startParams.height = frameHeight;
                endParams.width = (int) ((frameWidth - frameHeight * ratio) / 2.0F);
                endParams.height = frameHeight;
            }

            this.maskStart.setVisibility(View.VISIBLE);
            this.maskStart.setLayoutParams(startParams);
            this.maskEnd.setVisibility(View.VISIBLE);
            this.maskEnd.setLayoutParams(endParams);
            this.maskStart.setBackgroundColor(this.getResources().getColor(R.color.ax));
            this.maskEnd.setBackgroundColor(this.getResources().getColor(R.color.ax));
            // The guide is kept inside the visible area with a 10sp inset: for ratios of 1 or more
            // it is pushed down by the end bar's height, otherwise pushed in from the right by the
            // end bar's width.
            if (this.hasGuide) {
                int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0F, getActivity().getResources().getDisplayMetrics());
                int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0F, getActivity().getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams guideParams = (RelativeLayout.LayoutParams) this.guideView.getLayoutParams();
                new StringBuilder().append(endParams.width).append(",").append(endParams.height);
                if (this.aspectRatio >= 1.0F) {
                    guideParams.topMargin = endParams.height + topMargin;
                    guideParams.rightMargin = sideMargin;
                } else {
                    guideParams.topMargin = topMargin;
                    guideParams.rightMargin = endParams.width + sideMargin;
                }
                this.guideView.setLayoutParams(guideParams);
            }
        }
    }

    /**
     * The four frame lines and four action buttons are created in code, not taken from the layout,
     * and they are attached to a parent only in layoutStickerControls.
     */
    private void initStickerButtons(View view) {
        this.stickerContainer = (FrameLayout) view.findViewById(R.id.gw);
        this.controlLayout = (RelativeLayout) view.findViewById(R.id.uw);
        this.borderTop = new View(getActivity());
        this.borderTop.setBackgroundColor(getActivity().getResources().getColor(2131034275));
        this.borderRight = new View(getActivity());
        this.borderRight.setBackgroundColor(getActivity().getResources().getColor(2131034275));
        this.borderBottom = new View(getActivity());
        this.borderBottom.setBackgroundColor(getActivity().getResources().getColor(2131034275));
        this.borderLeft = new View(getActivity());
        this.borderLeft.setBackgroundColor(getActivity().getResources().getColor(2131034275));
        this.deleteButton = new ImageView(getActivity());
        this.deleteButton.setBackgroundResource(R.drawable.mu);
        this.flipButton = new ImageView(getActivity());
        this.flipButton.setBackgroundResource(R.drawable.hq);
        this.confirmButton = new ImageView(getActivity());
        this.confirmButton.setBackgroundResource(R.drawable.mt);
        this.zoomButton = new ImageView(getActivity());
        this.zoomButton.setBackgroundResource(R.drawable.mw);
        // Finds the alpha bar views that setListeners later wires up.
        this.initBottomBar(view);
    }

    private void initSizes() {
        this.viewWidth = this.screenWidth;
        this.cropHeight = this.screenHeight - this.bottomBarHeight;
        this.borderPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5.0F, getActivity().getResources().getDisplayMetrics());
        // Must run after initBottomBar has found the alpha bar views, which the order in
        // onCreateView ensures.
        this.setListeners();
    }

    /**
     * Colors the frame lines orange when the template reports that loading has finished;
     * resetBorders restores the starting color.
     */
    final void highlightBorders() {
        this.borderTop.setBackgroundColor(Color.parseColor("#ffae11"));
        this.borderRight.setBackgroundColor(Color.parseColor("#ffae11"));
        this.borderBottom.setBackgroundColor(Color.parseColor("#ffae11"));
        this.borderLeft.setBackgroundColor(Color.parseColor("#ffae11"));
    }

    final void resetBorders() {
        this.borderTop.setBackgroundColor(getActivity().getResources().getColor(2131034275));
        this.borderRight.setBackgroundColor(getActivity().getResources().getColor(2131034275));
        this.borderBottom.setBackgroundColor(getActivity().getResources().getColor(2131034275));
        this.borderLeft.setBackgroundColor(getActivity().getResources().getColor(2131034275));
    }

    /**
     * The null checks cover calls made before initStickerButtons has run, and any exception is
     * swallowed so the caller is not interrupted.
     */
    private void showStickerButtons() {
        try {
            if (this.deleteButton != null) {
                this.deleteButton.setVisibility(View.VISIBLE);
            }

            if (this.flipButton != null) {
                this.flipButton.setVisibility(View.VISIBLE);
            }

            if (this.confirmButton != null) {
                this.confirmButton.setVisibility(View.VISIBLE);
            }

            if (this.zoomButton != null) {
                this.zoomButton.setVisibility(View.VISIBLE);
            }

            if (this.borderTop != null) {
                this.borderTop.setVisibility(View.VISIBLE);
            }

            if (this.borderRight != null) {
                this.borderRight.setVisibility(View.VISIBLE);
            }

            if (this.borderBottom != null) {
                this.borderBottom.setVisibility(View.VISIBLE);
            }

            if (this.borderLeft != null) {
                this.borderLeft.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the frame and the buttons without detaching them; the next layoutStickerControls call
     * removes, re-adds and shows them again.
     */
    public final void hideSelectionControls() {
        try {
            if (this.deleteButton != null) {
                this.deleteButton.setVisibility(View.GONE);
            }

            if (this.flipButton != null) {
                this.flipButton.setVisibility(View.GONE);
            }

            if (this.confirmButton != null) {
                this.confirmButton.setVisibility(View.GONE);
            }

            if (this.zoomButton != null) {
                this.zoomButton.setVisibility(View.GONE);
            }

            if (this.borderTop != null) {
                this.borderTop.setVisibility(View.GONE);
            }

            if (this.borderRight != null) {
                this.borderRight.setVisibility(View.GONE);
            }

            if (this.borderBottom != null) {
                this.borderBottom.setVisibility(View.GONE);
            }

            if (this.borderLeft != null) {
                this.borderLeft.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Detaches the frame lines and buttons, then re-adds them around currentSticker using margins
     * inside the given RelativeLayout. The delete, flip and confirm buttons are clamped so they
     * stay near the visible edges, while the zoom button is placed without clamping. With no
     * current sticker the views are only removed.
     */
    private void layoutStickerControls(RelativeLayout layout) {
        int containerHeight = (int) this.cropHeight;
        int containerWidth = (int) this.viewWidth;
        // Zero once initSizes has run, since viewWidth is set to the screen width there.
        int screenMargin = (int) (this.screenWidth - this.viewWidth);
        int borderOffset = this.borderPadding;

        // Removing first avoids the exception addView throws for a view that already has a parent,
        // and drops the positions used for the previous sticker.
        layout.removeView(this.borderTop);
        layout.removeView(this.borderRight);
        layout.removeView(this.borderBottom);
        layout.removeView(this.borderLeft);
        layout.removeView(this.deleteButton);
        layout.removeView(this.flipButton);
        layout.removeView(this.confirmButton);
        layout.removeView(this.zoomButton);

        if (this.currentSticker != null) {
            this.showStickerButtons();
            RelativeLayout.LayoutParams deleteBtnParams = new RelativeLayout.LayoutParams(-2, -2);
            RelativeLayout.LayoutParams flipBtnParams = new RelativeLayout.LayoutParams(-2, -2);
            RelativeLayout.LayoutParams confirmBtnParams = new RelativeLayout.LayoutParams(-2, -2);
            RelativeLayout.LayoutParams sizeBtnParams = new RelativeLayout.LayoutParams(-2, -2);
            if (this.currentSticker != null) {
                // Horizontal lines are the content width plus the padding on both sides and 2sp
                // thick; the vertical lines swap the two dimensions.
                RelativeLayout.LayoutParams topBorderParams = new RelativeLayout.LayoutParams((borderOffset << 1) + this.currentSticker.contentWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()));
                RelativeLayout.LayoutParams rightBorderParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()), this.currentSticker.contentHeight + (borderOffset << 1));
                RelativeLayout.LayoutParams bottomBorderParams = new RelativeLayout.LayoutParams((borderOffset << 1) + this.currentSticker.contentWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()));
                RelativeLayout.LayoutParams leftBorderParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()), this.currentSticker.contentHeight + (borderOffset << 1));
                // Each line starts from the sticker view's top-left position, moved by half the
                // size of one of its child views, then pushed outward by the padding.
                topBorderParams.topMargin = this.currentSticker.getTop() + this.currentSticker.contentView.getHeight() / 2 - borderOffset;
                topBorderParams.leftMargin = this.currentSticker.getLeft() + this.currentSticker.contentView.getWidth() / 2 - borderOffset;
                layout.addView(this.borderTop, topBorderParams);
                rightBorderParams.topMargin = this.currentSticker.getTop() + this.currentSticker.topRightHandle.getHeight() / 2 - borderOffset;
                rightBorderParams.leftMargin = this.currentSticker.getLeft() + this.currentSticker.contentWidth + this.currentSticker.topRightHandle.getWidth() / 2 + borderOffset;
                layout.addView(this.borderRight, rightBorderParams);
                bottomBorderParams.topMargin = this.currentSticker.getTop() + this.currentSticker.contentHeight + this.currentSticker.topLeftHandle.getHeight() / 2 + borderOffset;
                bottomBorderParams.leftMargin = this.currentSticker.getLeft() + this.currentSticker.topLeftHandle.getWidth() / 2 - borderOffset;
                layout.addView(this.borderBottom, bottomBorderParams);
                leftBorderParams.topMargin = this.currentSticker.getTop() + this.currentSticker.bottomRightHandle.getHeight() / 2 - borderOffset;
                leftBorderParams.leftMargin = this.currentSticker.getLeft() + this.currentSticker.bottomRightHandle.getWidth() / 2 - borderOffset;
                layout.addView(this.borderLeft, leftBorderParams);
                // Sends message 5 to the sticker's handler, turns off its controls and drops it
                // from the template's extra views when it is listed there; the listener reads
                // currentSticker when clicked, not when laid out.
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        StickerView sticker = CutPhotoFragment.this.currentSticker;
                        sticker.handler.sendEmptyMessage(5);
                        sticker.showControls = false;
                        if (CutPhotoFragment.this.templateView != null) {
                            TemplatePreviewFragment template = CutPhotoFragment.this.templateView;
                            StickerView removed = CutPhotoFragment.this.currentSticker;
                            if (template.extraViews.contains(removed)) {
                                template.extraViews.remove(removed);
                            }
                        }
                    }
                });
                int top = this.currentSticker.getTop();
                int left = this.currentSticker.getLeft();
                // The delete button sits at the sticker's top-left. Near the top it is pinned 2sp
                // down; within about three handle heights of the bottom it is pulled up. Example:
                // with a 60 px handle and a 1400 px container, top 1300 gives 60 + 1300 >= 1280,
                // so the top margin becomes 1400 - 180 - padding.
                if (top <= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics())) {
                    deleteBtnParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()) - borderOffset;
                } else if (this.currentSticker.topLeftHandle.getHeight() + top >= containerHeight - (this.currentSticker.topLeftHandle.getHeight() << 1)) {
                    deleteBtnParams.topMargin = containerHeight - this.currentSticker.topLeftHandle.getHeight() * 3 - borderOffset;
                } else {
                    deleteBtnParams.topMargin = top - borderOffset;
                }

                // The same clamping is applied horizontally against the container width.
                if (left <= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics())) {
                    deleteBtnParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()) - borderOffset;
                } else if (this.currentSticker.topLeftHandle.getWidth() + left >= containerWidth - (this.currentSticker.topLeftHandle.getWidth() << 1)) {
                    deleteBtnParams.leftMargin = containerWidth - this.currentSticker.topLeftHandle.getWidth() * 3 - borderOffset;
                } else {
                    deleteBtnParams.leftMargin = left - borderOffset;
                }

                layout.addView(this.deleteButton, deleteBtnParams);
                // Sends message 71 and clears flipLocked on whichever sticker is current at the
                // moment of the click.
                this.flipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        StickerView sticker = CutPhotoFragment.this.currentSticker;
                        sticker.handler.sendEmptyMessage(71);
                        sticker.flipLocked = false;
                    }
                });
                int edgeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics());
                if (top <= edgeMargin) {
                    flipBtnParams.topMargin = edgeMargin - borderOffset;
                } else if (this.currentSticker.topRightHandle.getHeight() + top >= containerHeight - (this.currentSticker.topRightHandle.getHeight() << 1)) {
                    flipBtnParams.topMargin = containerHeight - this.currentSticker.topRightHandle.getHeight() * 3 - borderOffset;
                } else {
                    flipBtnParams.topMargin = top - borderOffset;
                }

                // The flip button goes to the right of the content. If that would pass the right
                // edge it is pinned one handle width in from the edge, and if the content's right
                // edge is within three handle widths of the left it is pinned two handle widths
                // in.
                if (this.currentSticker.contentWidth + left + this.currentSticker.topRightHandle.getWidth() >= this.screenWidth - screenMargin) {
                    flipBtnParams.leftMargin = this.screenWidth - this.currentSticker.topRightHandle.getWidth() - screenMargin + borderOffset;
                } else if (this.currentSticker.contentWidth + left + this.currentSticker.topRightHandle.getWidth() <= this.currentSticker.topRightHandle.getWidth() * 3) {
                    flipBtnParams.leftMargin = (this.currentSticker.topRightHandle.getWidth() << 1) + borderOffset;
                } else {
                    flipBtnParams.leftMargin = this.currentSticker.contentWidth + left + borderOffset;
                }

                layout.addView(this.flipButton, flipBtnParams);
                this.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        CutPhotoFragment.this.currentSticker.setFinish();
                    }
                });
                int bottom = this.currentSticker.contentHeight + top;
                // The confirm button goes below the content, pinned above the bottom edge when the
                // sticker is low and two handle heights down when the whole sticker sits near the
                // top.
                if (this.currentSticker.topLeftHandle.getHeight() + bottom >= containerHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics())) {
                    confirmBtnParams.topMargin = containerHeight - this.currentSticker.topLeftHandle.getHeight() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()) + borderOffset;
                } else if (this.currentSticker.contentHeight + top + this.currentSticker.topLeftHandle.getHeight() <= this.currentSticker.topLeftHandle.getHeight() * 3) {
                    confirmBtnParams.topMargin = (this.currentSticker.topLeftHandle.getHeight() << 1) + borderOffset;
                } else {
                    confirmBtnParams.topMargin = this.currentSticker.contentHeight + top + borderOffset;
                }

                // Horizontally it follows the sticker's left edge, pinned at 2sp near the left and
                // three handle widths in from the right when the sticker starts close to that
                // side.
                if (left <= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics())) {
                    confirmBtnParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0F, getActivity().getResources().getDisplayMetrics()) - borderOffset;
                } else if (left >= containerWidth - this.currentSticker.topLeftHandle.getWidth() * 3) {
                    confirmBtnParams.leftMargin = containerWidth - this.currentSticker.topLeftHandle.getWidth() * 3 - borderOffset;
                } else {
                    confirmBtnParams.leftMargin = left - borderOffset;
                }

                layout.addView(this.confirmButton, confirmBtnParams);
                // The zoom button takes the content's bottom-right corner with no clamping.
                sizeBtnParams.topMargin = this.currentSticker.contentHeight + top + borderOffset;
                sizeBtnParams.leftMargin = this.currentSticker.contentWidth + left + borderOffset;
                layout.addView(this.zoomButton, sizeBtnParams);
                // The sticker container is made visible whenever a frame has been laid out.
                this.stickerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses a TemplatePreviewFragment already registered under its class name; only a newly
     * created one gets the listener below, and only then is savePath handed to it.
     */
    private void bindTemplateView() {
        String tag = TemplatePreviewFragment.class.getName();
        this.templateView = (TemplatePreviewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (this.templateView == null) {
            this.templateView = TemplatePreviewFragment.newInstance(null, null, this.savePath);
            this.addFragmentWithAnim(this.templateView, R.id.hv, 0, 0, tag, true);
            // Turns template events into local state changes and host callbacks; each host
            // callback is skipped when editCallback is null.
            this.templateView.listener = new TemplatePreviewFragment.TemplateListener() {
                @Override
                public final void onLoadingShow() {
                    CutPhotoFragment.this.isCropping = false;
                }

                @Override
                public final void onTemplateApplied(String value) {
                    if (CutPhotoFragment.this.editCallback != null) {
                        CutPhotoFragment.this.editCallback.onStickerRemoved(value);
                    }
                }

                @Override
                public final void onLoadFinished() {
                    CutPhotoFragment.this.highlightBorders();
                }

                @Override
                public final void onTemplateReady(String value) {
                    if (CutPhotoFragment.this.editCallback != null) {
                        CutPhotoFragment.this.editCallback.onStickerSelected(value);
                    }
                }

                @Override
                public final void onFilterChanged(String value) {
                    if (CutPhotoFragment.this.editCallback != null) {
                        CutPhotoFragment.this.editCallback.onStickerPath(value);
                    }
                }

                @Override
                public final void onPreviewRefresh() {
                    // Any open alpha edit is committed before the frame is hidden, so a refresh
                    // keeps the value shown on the slider.
                    CutPhotoFragment.this.confirmAlpha();
                    CutPhotoFragment.this.hideSelectionControls();
                }

                @Override
                public final void onStickerSelected(StickerView sticker) {
                    // Layout errors are swallowed so a failed placement cannot crash the
                    // selection.
                    CutPhotoFragment.this.currentSticker = sticker;
                    if (CutPhotoFragment.this.currentSticker != null) {
                        try {
                            CutPhotoFragment.this.layoutStickerControls(CutPhotoFragment.this.controlLayout);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public final void onStickerRemoved() {
                    CutPhotoFragment.this.resetBorders();
                }

                @Override
                public final void onBackgroundSet(String path, float ratio) {
                    if ((path.startsWith("file://") || path.startsWith("/")) && new File(path).exists()
                            && CutPhotoFragment.this.backgroundContainer != null) {
                        ImageView imageView = new ImageView(CutPhotoFragment.this.getActivity());
                        int bgWidth = CutPhotoFragment.this.screenWidth;
                        int bgHeight = CutPhotoFragment.this.viewHeight;
                        // The image is fitted inside the frame by its ratio: 1.5 on a 1080 px wide
                        // screen gives 1080x720, and 0.5 with a 1400 px frame gives 700x1400.
                        if (ratio >= 1.0F) {
                            bgHeight = (int) (bgWidth / ratio);
                        } else {
                            bgWidth = (int) (bgHeight * ratio);
                        }

                        CutPhotoFragment.this.backgroundContainer.addView(imageView);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = bgWidth;
                        layoutParams.height = bgHeight;
                        layoutParams.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(layoutParams);
                        String uri = "file://".concat(String.valueOf(path));
                        ((GlideRequests) Glide.with(CutPhotoFragment.this.getActivity())).load(uri).fitCenter().placeholder(R.color.bn).into(imageView);
                    }
                }

                @Override
                public final void onBgAreaChanged(float degrees, float scale, float left, float top, float right, float bottom) {
                    if (CutPhotoFragment.this.editCallback != null) {
                        CutPhotoFragment.this.editCallback.onBgAreaChanged(degrees, scale, left, top, right, bottom);
                    }
                }

                @Override
                public final void onStickerAdded(StickerView sticker) {
                    // A newly added sticker opens the alpha bar for itself straight away.
                    CutPhotoFragment.this.onAlphaVisibleShow(sticker);
                }

                @Override
                public final void onLoadStart() {
                    CutPhotoFragment.this.confirmAlpha();
                }

                @Override
                public final void onScaleChanged(float scale) {
                    // Skipped when the activity is gone, since changeShadeScale resizes views and
                    // reads resources.
                    if (CutPhotoFragment.this.getActivity() != null && !CutPhotoFragment.this.getActivity().isFinishing()) {
                        CutPhotoFragment.this.changeShadeScale(scale);
                    }
                }
            };
        }
    }

    private void initBottomBar(View view) {
        this.alphaTitle = (TextView) view.findViewById(R.id.a5m);
        this.alphaBar = (LinearLayout) view.findViewById(R.id.at);
        this.alphaCancelButton = (ImageView) view.findViewById(R.id.es);
        this.alphaConfirmButton = (ImageView) view.findViewById(R.id.et);
        this.alphaLightDot = (ImageView) view.findViewById(R.id.as);
        this.alphaDarkDot = (ImageView) view.findViewById(R.id.au);
        // The two end dots get a light and a dark rounded fill.
        this.setRoundedBackground(this.alphaLightDot, "#d5d2d2");
        this.setRoundedBackground(this.alphaDarkDot, "#3f4140");
        this.alphaSeekBar = (SeekBar) view.findViewById(R.id.av);
    }

    private void setListeners() {
        this.alphaCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public final void onClick(View v) {
                if (CutPhotoFragment.this.editCallback != null) {
                    CutPhotoFragment.this.editCallback.onAlphaVisible(false);
                }

                // Restore the alpha the sticker had before editing
                if (CutPhotoFragment.this.selectedSticker != null) {
                    try {
                        CutPhotoFragment.this.selectedSticker.setAlpha(CutPhotoFragment.this.selectedSticker.alphaPercent / 100.0F);
                    } catch (Exception ignored) {
                    }
                }

                // Clearing the selection makes further seek bar moves do nothing until the bar is
                // opened again.
                CutPhotoFragment.this.selectedSticker = null;
                CutPhotoFragment.this.alphaBar.setVisibility(View.GONE);
            }
        });
        this.alphaConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CutPhotoFragment.this.confirmAlpha();
            }
        });
        this.alphaSeekBar.setOnSeekBarChangeListener(new CutPhotoFragment.AlphaSeekListener());
    }

    /**
     * Loads the sticker's stored percent into the seek bar; if setProgress fires
     * onProgressChanged, the same value, clamped to at least 10, is shown on the sticker.
     */
    public final void onAlphaVisibleShow(StickerView sticker) {
        if (this.editCallback != null) {
            this.editCallback.onAlphaVisible(true);
        }

        this.alphaBar.setVisibility(View.VISIBLE);
        this.selectedSticker = sticker;
        this.alphaValue = this.selectedSticker.alphaPercent;
        this.alphaSeekBar.setProgress(this.alphaValue);
    }

    /**
     * Stores alphaValue in the sticker's percent and its view, then ends the edit. With no sticker
     * selected it only hides the bar and tells the host. Saving, refreshing and disabling editing
     * all call it first.
     */
    @SuppressLint("NewApi")
    public final void confirmAlpha() {
        if (this.editCallback != null) {
            this.editCallback.onAlphaVisible(false);
        }

        this.alphaBar.setVisibility(View.GONE);
        if (this.selectedSticker != null) {
            this.selectedSticker.alphaPercent = this.alphaValue;

            try {
                this.selectedSticker.setViewAlpht(this.alphaValue);
            } catch (Exception ignored) {
            }
        }

        this.selectedSticker = null;
    }

    /**
     * A 60sp corner radius together with a zero-width transparent stroke gives the view a rounded
     * fill of the given color.
     */
    private void setRoundedBackground(View view, String color) {
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60.0F, getActivity().getResources().getDisplayMetrics());
        int strokeColor = Color.parseColor("#00000000");
        int fillColor = Color.parseColor(color);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(0, strokeColor);
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Puts value into the field picked by the params' mode, then queues the whole adjustment set
     * on the render engine and requests a frame. Modes outside 2, 3 and 5 to 11 change no field
     * but still cause a render. renderer must exist, and the same AdjustmentData instance is
     * returned on every call.
     */
    public final AdjustmentData setFilterValue(EffectParams params, int value) {
        switch (params.getMode()) {
            case 2:
                this.adjustment.brightnessIntensity = value;
                break;
            case 3:
                this.adjustment.contrastIntensity = value;
                break;
            case 5:
                this.adjustment.temperatureIntensity = value;
                break;
            case 6:
                this.adjustment.saturationIntensity = value;
                break;
            case 7:
                this.adjustment.sharpenIntensity = value;
                break;
            case 8:
                this.adjustment.shadowIntensity = value;
                break;
            case 9:
                this.adjustment.vignetteIntensity = value;
                break;
            case 10:
                this.adjustment.aberrationIntensity = value;
                break;
            case 11:
                this.adjustment.beatifyIntensity = value;
                break;
            default:
                break;
        }

        // The change is handed to the engine's queue rather than applied here.
        PhotoFilter filter = this.renderer;
        AdjustmentData data = this.adjustment;
        ApplyAdjustmentsTask adjustTask = new ApplyAdjustmentsTask(filter, data);
        filter.engine.queueEvent(adjustTask);
        this.renderer.engine.requestRender();
        return this.adjustment;
    }

    /**
     * Does nothing before the renderer exists, leaving filterInfo unchanged; the filter
     * configuration is looked up by the info's fontFamily.
     */
    public final void setFilterInfo(TextSpanStyle info) {
        if (this.renderer != null) {
            this.filterInfo = info;
            this.filterParams = FilterManager.loadFilterConfig(getActivity(), this.filterInfo.fontFamily);
            this.applyFilter(this.filterParams, this.adjustment);
        }
    }

    /**
     * A null configuration clears the lookup image, sets intensity to 0 and removes the blend
     * image. In both cases the current adjustments are queued after the filter tasks and one
     * render is requested.
     */
    public final void applyFilter(ExtraData params, AdjustmentData data) {
        if (params != null) {
            PhotoFilter filter = this.renderer;
            SetLutImageTask lookupTask = new SetLutImageTask(filter, params.payload);
            filter.engine.queueEvent(lookupTask);
            SetIntensityTask ratioTask = new SetIntensityTask(filter, params.ratio);
            filter.engine.queueEvent(ratioTask);
            SetScaleBlendImageTask textureTask = new SetScaleBlendImageTask(filter, params.thumbnail, params.sourceName, params.targetName);
            filter.engine.queueEvent(textureTask);
        } else {
            PhotoFilter filter = this.renderer;
            SetLutImageTask lookupTask = new SetLutImageTask(filter, null);
            filter.engine.queueEvent(lookupTask);
            SetIntensityTask ratioTask = new SetIntensityTask(filter, 0.0F);
            filter.engine.queueEvent(ratioTask);
            SetScaleBlendImageTask textureTask = new SetScaleBlendImageTask(filter, null, null, null);
            filter.engine.queueEvent(textureTask);
        }

        PhotoFilter filter = this.renderer;
        ApplyAdjustmentsTask adjustTask = new ApplyAdjustmentsTask(filter, data);
        filter.engine.queueEvent(adjustTask);
        this.renderer.engine.requestRender();
    }

    /**
     * true shows the unfiltered photoBitmap and false the filtered bitmap. Both branches need a
     * filtered bitmap to exist, so nothing changes before the first render result arrives.
     */
    public final void toggleBackground(boolean original) {
        if (original) {
            if (this.bitmap != null) {
                Bitmap source = this.photoBitmap;
                BgImageView view = this.bgImageView;
                view.setBitmap(source);
                view.setOnTouchListener(view.touchListener);
                view.setImageMatrix(view.imageMatrix);
            }
        } else if (this.bitmap != null) {
            Bitmap filtered = this.bitmap;
            BgImageView view = this.bgImageView;
            view.setBitmap(filtered);
            view.setOnTouchListener(view.touchListener);
            view.setImageMatrix(view.imageMatrix);
        }
    }

    /**
     * Replaces the filter pipeline with one built from source and blocks the calling thread until
     * the renderer reports ready. The decode callback calls it on the UI thread, so that thread
     * waits during setup.
     */
    private void loadRenderer(Bitmap source) {
        if (this.renderer != null) {
            GlRenderEngine engine = this.renderer.engine;
            if (!(engine.view instanceof GLSurfaceView) && engine.renderer != null) {
                engine.renderer.release();
            }
        }

        this.renderer = new PhotoFilter(getActivity(), source, "filter|brightness|contrast|structure|temperature|saturation|sharpen|shadow|vignette|aberration|beauty|grain");
        PhotoFilter filter = this.renderer;
        PhotoFilter.ResultListener resultListener = new PhotoFilter.ResultListener() {
            @Override
            public final void onResult(final Bitmap result) {
                // The result is posted to the UI thread before it is stored and shown, since the
                // view can only be touched there.
                CutPhotoFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        CutPhotoFragment.this.bitmap = result;
                        CutPhotoFragment.this.showBitmap(result);
                    }
                });
            }
        };
        filter.renderer.resultListener = resultListener;
        // The empty byte array serves only as a monitor, and the one-element int array lets the
        // listener set a flag that the waiting code reads.
        final byte[] lock = new byte[0];
        final int[] state = {0};
        PhotoFilter readyFilter = this.renderer;
        PhotoFilter.ReadyListener readyListener = new PhotoFilter.ReadyListener() {
            @Override
            public final void onReady() {
                // Because the flag is set while the lock is held, the woken waiter sees state 1 as
                // soon as it takes the lock back.
                synchronized (lock) {
                    lock.notify();
                    state[0] = 1;
                }
            }
        };
        readyFilter.renderer.readyListener = readyListener;
        // The engine is resumed before the wait, since the wait only ends once onReady runs.
        this.renderer.engine.onResume();
        // Block until the renderer reports that it is ready
        synchronized (lock) {
            try {
                // The loop checks the flag first, so a ready signal sent before the wait starts,
                // or a spurious wakeup, is handled; an interrupt ends the wait without the ready
                // flag.
                while (state[0] != 1) {
                    lock.wait();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Builds the render description of the final image. It writes the meta archive when the
     * template holds photos, commits pending alpha and hides the frame, sizes the canvas to
     * aspectRatio inside the frame, then appends the layers. templateView must be set, since the
     * sticker loop reads its list.
     */
    public final Scene buildSaveRequest() {
        List<PhotoProduct> templatePhotos = null;
        if (this.templateView != null) {
            templatePhotos = this.templateView.templatePhotos;
        }

        List<PhotoProduct> photoItems = null;
        if (this.templateView != null) {
            photoItems = this.templateView.photoItems;
        }

        if (templatePhotos != null && !templatePhotos.isEmpty() || photoItems != null && !photoItems.isEmpty()) {
            this.writeMeta();
        }

        if (this.templateId != null) {
            this.templateId.equals("");
        }

        // Committing here makes the saved opacity match what the slider shows.
        this.confirmAlpha();
        this.hideSelectionControls();
        Scene scene = new Scene();
        scene.bounds = new Rect(0, 0, 0, 0);
        scene.depth = 2000;
        int frameWidth = this.screenWidth;
        int frameHeight = this.screenHeight - this.bottomBarHeight;
        // Example: a 1080x1400 frame and ratio 1.0 give a 1080x1080 canvas with offsetY 160; ratio
        // 0.5625 gives 787x1400 with offsetX 146.
        if (this.aspectRatio >= (float) frameWidth / frameHeight) {
            frameHeight = (int) (frameWidth / this.aspectRatio);
        } else {
            frameWidth = (int) (frameHeight * this.aspectRatio);
        }

        // The subtraction and halving are integer operations before widening to float, so an odd
        // difference drops half a pixel.
        float offsetX = (this.screenWidth - frameWidth) / 2;
        float offsetY = (this.screenHeight - this.bottomBarHeight - frameHeight) / 2;
        scene.width = frameWidth;
        scene.height = frameHeight;
        // The output name is the current time in milliseconds plus .jpg, inside savePath.
        scene.name = this.savePath + "/" + System.currentTimeMillis() + ".jpg";
        List<ImageLayer> layers = new ArrayList<>();
        // In the layers below, rotation is given 1.0 or a sticker's opacity fraction, and alpha is
        // given 0 or a rotation value.
        ImageLayer baseLayer = new ImageLayer();
        baseLayer.cropRect = new Rect(0, 0, frameWidth, frameHeight);
        baseLayer.paddingRect = new Rect(0, 0, 0, 0);
        baseLayer.displayRect = new RectF(0.0F, 0.0F, frameWidth, frameHeight);
        baseLayer.alpha = 0.0F;
        baseLayer.rotation = 1.0F;
        baseLayer.shaderColor = 0;
        // This layer is added first and covers the whole canvas with shaderColor 0.
        baseLayer.colors = new int[]{Color.parseColor("#ffffff")};
        // baseLayer.solidFill = true: ImageLayer has no such flag; its colors alone make ImageRenderer fill it
        layers.add(baseLayer);
        String bgImagePath;
        if (this.templateView != null) {
            bgImagePath = this.templateView.bgImagePath;
        } else {
            bgImagePath = null;
        }

        // The background image layer is added only when the template has a background path; it
        // spans the canvas with shaderColor 1, like the photo layer.
        if (bgImagePath != null) {
            ImageLayer bgLayer = new ImageLayer();
            bgLayer.cropRect = new Rect(0, 0, frameWidth, frameHeight);
            bgLayer.paddingRect = new Rect(0, 0, 0, 0);
            bgLayer.displayRect = new RectF(0.0F, 0.0F, frameWidth, frameHeight);
            bgLayer.alpha = 0.0F;
            bgLayer.rotation = 1.0F;
            String layerPath;
            if (this.templateView != null) {
                layerPath = this.templateView.bgImagePath;
            } else {
                layerPath = null;
            }
            bgLayer.sourcePath = layerPath;
            bgLayer.shaderColor = 1;
            layers.add(bgLayer);
        }

        ImageLayer photoLayer = new ImageLayer();
        photoLayer.cropRect = new Rect(0, 0, frameWidth, frameHeight);
        photoLayer.paddingRect = new Rect(0, 0, 0, 0);
        // The photo's on-screen rectangle is shifted by the canvas offsets into canvas
        // coordinates, and its rotation is read from the view.
        RectF imageRect = ImageLayer.getDisplayedImageRect(this.bgImageView);
        photoLayer.displayRect = new RectF(imageRect.left - offsetX, imageRect.top - offsetY, imageRect.right - offsetX, imageRect.bottom - offsetY);
        photoLayer.alpha = ImageLayer.getImageRotation(this.bgImageView);
        photoLayer.rotation = 1.0F;
        photoLayer.sourcePath = this.photoPath;
        photoLayer.shaderColor = 1;
        layers.add(photoLayer);
        if (this.templateUrl != null && this.templateUrl.getZipPath() != null) {
            CrashReporter.logInfo("stickerZip", "zipUrl: " + this.templateUrl.getZipPath());
        }

        CrashReporter.logInfo("stickerZip", "canvas: " + frameWidth + "\uff0c" + frameHeight);
        // The mask shape layer is added only when the template has an svg view, whose tag must be
        // a StickerTag.SvgInfo.
        if ((this.templateView != null ? this.templateView.svgView : null) != null) {
            MaskImageView svgView;
            if (this.templateView != null) {
                svgView = this.templateView.svgView;
            } else {
                svgView = null;
            }

            StickerTag.SvgInfo tag = (StickerTag.SvgInfo) svgView.getTag();
            ImageLayer svgLayer = new ImageLayer();
            int svgWidth = svgView.getWidth();
            int svgHeight = svgView.getHeight();
            svgLayer.label = tag.getSvg();
            svgLayer.clipRect = new RectF(0.0F, 0.0F, frameWidth, frameHeight);
            svgLayer.shadowRadius = tag.getWidth();
            svgLayer.shadowOffset = tag.getHeight();
            // Modes other than tile and stretch leave the scale type at its default.
            if ("tile".equals(tag.getMode())) {
                svgLayer.scaleType = ImageLayer.ImageScaleType.REPEAT;
            } else if ("stretch".equals(tag.getMode())) {
                svgLayer.scaleType = ImageLayer.ImageScaleType.FITXY;
            }

            // DST_IN keeps the layers below only where the shape is drawn; DST_OUT keeps them only
            // outside it.
            if (tag.isDragSvg()) {
                svgLayer.porterDuffMode = PorterDuff.Mode.DST_IN;
            } else {
                svgLayer.porterDuffMode = PorterDuff.Mode.DST_OUT;
            }

            // The fill is read without a leading hash sign, and Color.parseColor throws
            // IllegalArgumentException if the result is not a valid color.
            svgLayer.colors = new int[]{Color.parseColor("#" + tag.getFill())};
            svgLayer.cropRect = new Rect(0, 0, svgWidth, svgHeight);
            svgLayer.paddingRect = new Rect(0, 0, 0, 0);
            svgLayer.displayRect = new RectF(0.0F, 0.0F, svgWidth, svgHeight);
            svgLayer.rotation = 1.0F;
            svgLayer.sourcePath = tag.getFile();
            svgLayer.shaderColor = 0;
            CrashReporter.logInfo("stickerZip", "stickerTemplate : " + svgLayer.cropRect.toString() + ", " + svgLayer.displayRect.toString());
            layers.add(svgLayer);
        }

        List<StickerView> stickers;
        if (this.templateView != null) {
            stickers = this.templateView.getStickerViews();
        } else {
            stickers = null;
        }

        // Stickers are appended in the template's list order, after the mask shape layer.
        for (int index = 0; index < stickers.size(); index++) {
            StickerView sticker = stickers.get(index);
            ImageLayer stickerLayer = new ImageLayer();
            // The crop rectangle starts from the sticker view's position plus half its content
            // view's size, minus the canvas offset, and spans the sticker's box size.
            int left = (int) (sticker.contentView.getWidth() / 2 + sticker.getLeft() - offsetX);
            int top = (int) (sticker.contentView.getHeight() / 2 + sticker.getTop() - offsetY);
            int right = sticker.boxWidth + left;
            int bottom = sticker.boxHeight + top;
            stickerLayer.cropRect = new Rect(left, top, right, bottom);
            stickerLayer.paddingRect = new Rect(0, 0, 0, 0);
            // The visible image is centred inside its box. Example: a 200x200 box holding a
            // 150x100 view gives insets of 25 and 50 and a display rectangle of (25, 50, 175,
            // 150).
            float insetX = (sticker.boxWidth - sticker.getReallyViewWith()) / 2.0F;
            float insetY = (sticker.boxHeight - sticker.getReallyViewHight()) / 2.0F;
            stickerLayer.displayRect = new RectF(insetX, insetY, sticker.getReallyViewWith() + insetX, sticker.getReallyViewHight() + insetY);
            // The pivot is the box centre, halved in integer arithmetic.
            stickerLayer.pivot = new PointF(sticker.boxWidth / 2, sticker.boxHeight / 2);
            stickerLayer.alpha = sticker.rotation;
            stickerLayer.rotation = sticker.alphaPercent / 100.0F;
            stickerLayer.sourcePath = sticker.filePath;
            // Flipped stickers set the layer's visible flag, while others leave it at its default.
            if (sticker.flipped) {
                stickerLayer.visible = true;
            }

            stickerLayer.shaderColor = 0;
            CrashReporter.logInfo("stickerZip", "sticker : " + stickerLayer.cropRect.toString() + ", " + stickerLayer.displayRect.toString());
            layers.add(stickerLayer);
        }

        AppPreferences.getInstance(getActivity());
        // The watermark layer uses the same gate as the guide view and takes the guide's on-screen
        // bounds.
        if (AppPreferences.isWatermark() && this.hasGuide) {
            View view = this.guideView;
            ImageLayer watermarkLayer = new ImageLayer();
            int left = view.getLeft();
            int top = view.getTop();
            // The guide's position is moved into canvas coordinates by taking away the start bar:
            // its height for ratios of 1 or more, its width otherwise.
            if (this.aspectRatio >= 1.0F) {
                top -= this.maskStart.getHeight();
            } else {
                left -= this.maskStart.getWidth();
            }

            int right = view.getWidth() + left;
            int bottom = view.getHeight() + top;
            watermarkLayer.cropRect = new Rect(left, top, right, bottom);
            watermarkLayer.paddingRect = new Rect(0, 0, 0, 0);
            watermarkLayer.displayRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getHeight());
            watermarkLayer.alpha = 0.0F;
            watermarkLayer.rotation = 1.0F;
            watermarkLayer.shaderColor = 0;
            // The watermark is decoded from resources and encoded again as PNG bytes for maskData;
            // PNG ignores the quality value.
            Bitmap watermark = BitmapFactory.decodeResource(this.getResources(), R.drawable.wf);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            watermark.compress(Bitmap.CompressFormat.PNG, 100, stream);
            watermarkLayer.maskData = stream.toByteArray();
            layers.add(watermarkLayer);
        }

        scene.layers = layers;
        return scene;
    }

    /**
     * Links the crop overlay and the background image view to each other and routes their
     * callbacks here. The crop container starts hidden and the background view starts disabled
     * until setBackgroundEditable turns it on.
     */
    private void initCropViews(View view) {
        this.cropContainer = (RelativeLayout) view.findViewById(R.id.pm);
        this.cropImageView = (CropImageView) view.findViewById(R.id.f);
        this.bgImageView = (BgImageView) view.findViewById(R.id.iy);
        ViewGroup.LayoutParams bgViewParams = this.bgImageView.getLayoutParams();
        bgViewParams.width = this.screenWidth;
        bgViewParams.height = this.screenHeight - this.bottomBarHeight;
        this.bgImageView.setLayoutParams(bgViewParams);
        this.bgImageView.setEnabled(false);
        this.bgImageView.setCropIgv(this.cropImageView);
        this.cropImageView.setBgImageView(this.bgImageView);
        this.cropImageView.setCallBack(new CropImageView.CropCallback() {
            @Override
            public final void onCropModeChanged(boolean cropping) {
                // The flag is passed straight through, so the sticker layers hide while cropping.
                CutPhotoFragment.this.setStickerContainerVisible(cropping);
            }

            @Override
            public final void onRatioChanged(float ratio) {
                if (CutPhotoFragment.this.getActivity() != null && !CutPhotoFragment.this.getActivity().isFinishing()) {
                    CutPhotoFragment.this.onScaleChanged(ratio);
                }
            }
        });
        this.bgImageView.setCallBack(new BgImageView.Callback() {
            @Override
            public final void onImageChanged() {
                // Any change to the background image brings the stickers back.
                CutPhotoFragment.this.setStickerContainerVisible(false);
            }
        });
        this.cropContainer.setVisibility(View.GONE);
    }

    // Sticker layers are shown only while not cropping
    private void setStickerContainerVisible(boolean cropping) {
        if (!cropping) {
            this.stickerContainer.setVisibility(View.VISIBLE);
        } else {
            this.stickerContainer.setVisibility(View.GONE);
        }

        // The template's own container follows the same rule whenever it exists.
        if (this.templateView != null) {
            TemplatePreviewFragment template = this.templateView;
            if (template.container != null) {
                if (!cropping) {
                    template.container.setVisibility(View.VISIBLE);
                } else {
                    template.container.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A scale of zero or less is recorded as crash-report user data but is still applied to the
     * masks.
     */
    public final void onScaleChanged(float scale) {
        if (scale <= 0.0F) {
            CrashReporter.putUserData(getActivity(), "scaleIsLlegal", "cutphotoChangeScale");
        }

        this.updateMasks(scale);
        if (this.trackScale && this.lastScale != scale) {
            this.lastScale = scale;
        }
    }

    /**
     * Editing mode hides the mask layout and lets the background view take input; leaving it shows
     * the masks again and disables input.
     */
    public final void setBackgroundEditable(boolean editable) {
        if (editable) {
            this.imageLayout.setVisibility(View.GONE);
            this.bgImageView.setEnabled(true);
        } else {
            this.imageLayout.setVisibility(View.VISIBLE);
            this.bgImageView.setEnabled(false);
        }
    }

    /**
     * The touch listener and the current matrix are applied again after the bitmap changes, the
     * same steps toggleBackground uses.
     */
    public final void showBitmap(Bitmap source) {
        BgImageView view = this.bgImageView;
        view.setBitmap(source);
        view.setOnTouchListener(view.touchListener);
        view.setImageMatrix(view.imageMatrix);
    }

    /**
     * Fits the background view to the template's ratio and resizes the masks to match; values of
     * zero or less are reported but still applied.
     */
    private void changeShadeScale(float scale) {
        if (scale <= 0.0F) {
            CrashReporter.putUserData(getActivity(), "scaleIsLlegal", "tempalteChangeShadeScale");
        }

        this.bgImageView.fitToRatio(scale);
        this.updateMasks(scale);
    }

    /**
     * Enters free cropping: the ratio is read from the current selection using float division,
     * falls back to 1.0 only if reading it throws, and the crop ratio is then unlocked.
     */
    public final void startFreeCrop() {
        this.isCropping = true;
        this.cropImageView.setAlpha(1.0F);
        this.cropImageView.getCropSize();

        try {
            this.aspectRatio = (float) this.cropImageView.selectionWidth / this.cropImageView.selectionHeight;
        } catch (Exception e) {
            this.aspectRatio = 1.0F;
        }

        this.cropImageView.ratioFixed = false;
    }

    /**
     * Codes 1, 3, 4, 9 and 16 lock the crop to 1:1, 3:4, 4:3, 9:16 and 16:9 and store the matching
     * ratio; any other code keeps the current ratio. isCropping is set in every case.
     */
    public final void setRatioPreset(int ratio) {
        this.isCropping = true;
        switch (ratio) {
            case 1:
                this.cropImageView.setAlpha(1.0F);
                this.aspectRatio = 1.0F;
                this.cropImageView.setFixedAspectRatio(true);
                this.cropImageView.setAspectRatio(50, 50);
                this.cropImageView.invalidate();
                break;
            case 3:
                this.cropImageView.setAlpha(1.0F);
                this.aspectRatio = 0.75F;
                this.cropImageView.setFixedAspectRatio(true);
                this.cropImageView.setAspectRatio(30, 40);
                this.cropImageView.invalidate();
                break;
            case 4:
                this.cropImageView.setAlpha(1.0F);
                this.aspectRatio = 1.3333F;
                this.cropImageView.setFixedAspectRatio(true);
                this.cropImageView.setAspectRatio(40, 30);
                this.cropImageView.invalidate();
                break;
            case 9:
                this.cropImageView.setAlpha(1.0F);
                this.aspectRatio = 0.5625F;
                this.cropImageView.setFixedAspectRatio(true);
                this.cropImageView.setAspectRatio(18, 32);
                this.cropImageView.invalidate();
                break;
            case 16:
                this.cropImageView.setAlpha(1.0F);
                this.aspectRatio = 1.7777F;
                this.cropImageView.setFixedAspectRatio(true);
                this.cropImageView.setAspectRatio(32, 18);
                this.cropImageView.invalidate();
                break;
            default:
                break;
        }

        // The masks are redrawn for whatever ratio is now stored, so an unknown code redraws the
        // current one.
        this.updateMasks(this.aspectRatio);
        float scale = this.aspectRatio;
        if (this.trackScale && this.lastScale != scale) {
            this.lastScale = scale;
        }
    }

    /**
     * Reloads the alpha bar title after a language change.
     */
    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        this.alphaTitle.setText(getActivity().getResources().getString(R.string.ol));
    }

    /**
     * Takes the ratio from the decoded photo; for example a 1024x768 bitmap gives 1.3333. Nothing
     * happens before the photo is decoded.
     */
    final void refreshRatio() {
        if (this.photoBitmap != null) {
            this.aspectRatio = (float) this.photoBitmap.getWidth() / this.photoBitmap.getHeight();
            // With a template zip set, the masks are left to the template's scale callback
            // instead.
            if (this.templateUrl == null || this.templateUrl.getZipPath() == null) {
                this.updateMasks(this.aspectRatio);
            }
        }
    }

    /**
     * Turns the template's stickers, the four buttons and the current sticker on or off together.
     */
    public final void setEditingEnabled(boolean enabled) {
        if (this.templateView != null) {
            this.templateView.setStickersEnabled(enabled);
        }

        if (enabled) {
            this.deleteButton.setEnabled(true);
            this.flipButton.setEnabled(true);
            this.confirmButton.setEnabled(true);
            this.zoomButton.setEnabled(true);
            if (this.currentSticker != null) {
                this.currentSticker.setEnabled(true);
            }
        } else {
            this.deleteButton.setEnabled(false);
            this.flipButton.setEnabled(false);
            this.confirmButton.setEnabled(false);
            this.zoomButton.setEnabled(false);
            if (this.currentSticker != null) {
                this.currentSticker.setEnabled(false);
            }
        }

        // Disabling also commits any open alpha edit and hides the frame.
        if (!enabled) {
            this.confirmAlpha();
            this.hideSelectionControls();
        }
    }

    /**
     * Starts a background decode of photoPath, then creates the receiver and its filter at once,
     * before the decode finishes. photoPath is captured first, so it must already be set.
     */
    public final void initReceiver() {
        final String imagePath = this.photoPath;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The decode target depends on the heap limit in MB: 64 or less targets 512 px,
                // anything above targets 1024 px, so a 256 MB limit targets 1024.
                long maxMemory = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
                Log.e("Memory", "maxMemory: ".concat(String.valueOf(maxMemory)));
                int maxSize = maxMemory <= 64L ? 512 : 1024;
                // Reads the bounds only, picks a sample size for the target, then decodes the
                // pixels.
                BitmapFactory.Options options = ImageUtil.decodeBounds(imagePath);
                options.inSampleSize = ImageUtil.calculateInSampleSize(options, maxSize, true);
                options.inJustDecodeBounds = false;
                final Bitmap decoded = BitmapUtils.decodeBitmap(CutPhotoFragment.this.getActivity(), imagePath, options);
                Activity activity = CutPhotoFragment.this.getActivity();
                // If the fragment has been detached by now, the decoded bitmap is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The activity is checked again on the UI thread, since it may have
                        // finished between the post and this run.
                        if (CutPhotoFragment.this.getActivity() != null && !CutPhotoFragment.this.getActivity().isFinishing()) {
                            CutPhotoFragment.this.photoBitmap = decoded;
                            // The ratio and masks come first, then the bitmap is shown and fitted,
                            // then the pipeline is built from the same bitmap, which blocks until
                            // ready.
                            CutPhotoFragment.this.refreshRatio();
                            BgImageView view = CutPhotoFragment.this.bgImageView;
                            view.setBitmap(CutPhotoFragment.this.photoBitmap);
                            view.setOnTouchListener(view.touchListener);
                            view.setImageMatrix(view.imageMatrix);
                            BgImageView resetView = CutPhotoFragment.this.bgImageView;
                            resetView.imageMatrix.reset();
                            resetView.fitCenter();
                            CutPhotoFragment.this.loadRenderer(CutPhotoFragment.this.photoBitmap);
                            if (CutPhotoFragment.this.templateUrl != null && CutPhotoFragment.this.templateUrl.getZipPath() != null
                                    && CutPhotoFragment.this.templateView != null) {
                                float scale = 1.0F;
                                try {
                                    // The template scale arrives as text; if it cannot be parsed
                                    // the scale stays 1.0.
                                    scale = Float.valueOf(CutPhotoFragment.this.templateUrl.getScale());
                                } catch (Exception ignored) {
                                }

                                TemplatePreviewFragment template = CutPhotoFragment.this.templateView;
                                template.loadFromUrl(CutPhotoFragment.this.templateUrl.getZipPath(), null);
                                template.scale = scale;
                            }

                            // A very tall or very wide photo then replaces the ratio with the 9:16
                            // or 16:9 preset.
                            CutPhotoFragment.this.updateRatio(imagePath);
                            if (CutPhotoFragment.this.templateUrl != null && CutPhotoFragment.this.templateUrl.getStickerPath() != null
                                    && CutPhotoFragment.this.templateView != null) {
                                CutPhotoFragment.this.loadSticker(CutPhotoFragment.this.templateUrl.getStickerPath());
                            }
                        }
                    }
                });
            }
        }).start();
        this.templateReceiver = new CutPhotoFragment.TemplateReceiver();
        this.receiverFilter = new IntentFilter("cutpaststicker.android.USER_ACTION");
    }

    /**
     * The ratio is the first size entry divided by the second, and the background view is refitted
     * after a preset is chosen.
     */
    private void updateRatio(String path) {
        List<Integer> size = BitmapUtils.getImageSize(path);
        float ratio = (float) size.get(0).intValue() / size.get(1).intValue();
        // Example: a 1000x3000 image gives 0.333, below 0.5625, so preset 9 is chosen; above about
        // 1.7778 preset 16 is used, and anything in between leaves the ratio alone.
        if (ratio < 0.5625F) {
            setRatioPreset(9);
            if (this.bgImageView != null) {
                this.bgImageView.fitToRatio(this.aspectRatio);
            }
        } else if (ratio > 1.7777778F) {
            setRatioPreset(16);
            if (this.bgImageView != null) {
                this.bgImageView.fitToRatio(this.aspectRatio);
            }
        }
    }

    private void loadSticker(String url) {
        String stickerPath = StickerFileHelper.buildStickerPath(this.savePath, url);
        // A copy already at the computed path under savePath is shown without downloading.
        if (new File(stickerPath).exists()) {
            if (this.templateView != null) {
                this.templateView.showBackground(stickerPath);
            }
        } else {
            this.showLoading();
            // Otherwise the file is downloaded to that same path while a loading indicator shows;
            // results are dropped if the fragment has been detached.
            MainThreadHttp.getAsync(url, new HttpUtil.FileResponseHandler(stickerPath) {
                @Override
                public final void onResponse(int code, Object result) {
                    onResponse(code, (File) result);
                }

                private void onResponse(int code, File file) {
                    if (CutPhotoFragment.this.getActivity() != null) {
                        CutPhotoFragment.this.dismissLoading();
                        // A 2xx code shows the downloaded file as the background; any other code
                        // shows an error toast.
                        if (code >= 200 && code < 300) {
                            if (file != null && CutPhotoFragment.this.templateView != null) {
                                CutPhotoFragment.this.templateView.showBackground(file.getPath());
                            }
                        } else {
                            String message = CutPhotoFragment.this.getActivity().getString(R.string.nn);
                            // Non-2xx responses show the status code.
                            Toast toast = Toast.makeText(CutPhotoFragment.this.getActivity(), message + ": " + code, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

                @Override
                public final void onError(IOException e) {
                    if (CutPhotoFragment.this.getActivity() != null) {
                        CutPhotoFragment.this.dismissLoading();
                        // Timeouts get their own message, and any other IO failure shows a general
                        // one.
                        if (e instanceof SocketTimeoutException) {
                            Toast toast = Toast.makeText(CutPhotoFragment.this.getActivity(), R.string.g8, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(CutPhotoFragment.this.getActivity(), R.string.gh, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Records the archive id and clears the template's urlHash before its zip is loaded.
     */
    public final void onTemplateSelected(PhotoArchive archive) {
        this.templateId = archive.getId();
        if (this.templateView != null) {
            this.templateView.urlHash = null;
            this.templateView.loadZip(archive.getZipPath());
        }
    }

    /**
     * The masks are hidden unless cropping is in progress.
     */
    public final void refreshPreview() {
        if (!this.isCropping) {
            this.maskStart.setVisibility(View.GONE);
            this.maskEnd.setVisibility(View.GONE);
        }

        // refreshRatio can show the masks again when no template zip is set; the background view
        // is then refitted from a reset matrix.
        this.refreshRatio();
        if (this.bgImageView != null) {
            BgImageView view = this.bgImageView;
            view.imageMatrix.reset();
            view.fitCenter();
        }
    }

    /**
     * Forgets the template id and removes the background images and the template's views.
     */
    public final void clearStickers() {
        this.templateId = "";
        if (this.backgroundContainer != null) {
            this.backgroundContainer.removeAllViews();
        }

        if (this.templateView != null) {
            this.templateView.clearTemplateViews();
        }
    }

    /**
     * Hands out the archive written by writeMeta once. The name is cleared only when the file
     * exists, so a missing file returns null and leaves the name for a later call; null is also
     * returned when nothing was written.
     */
    public final String consumePendingPath() {
        String path = null;
        if (this.pendingFileName != null && !this.pendingFileName.isEmpty()) {
            String candidate = this.savePath + "/" + this.pendingFileName;
            if (new File(candidate).exists()) {
                this.pendingFileName = null;
                path = candidate;
            }
        }

        return path;
    }

    // Writes meta.json for the sticker layout and zips it into a ".wf" archive
    private void writeMeta() {
        int index = 0;
        String stamp = "" + System.currentTimeMillis();
        // Math.random returns a value in [0, 1), so the suffix lies between 10,000,000 and
        // 69,999,999. Example: 0.5 gives 40,000,000, and the name is the millisecond time followed
        // by 40000000.
        int random = (int) ((Math.random() * 6.0D + 1.0D) * 1.0E7D);
        String name = stamp + (random < 0 ? -random : random);
        this.pendingFileName = name + ".wf";
        // Files are collected in a directory with the bare name, and it is zipped to the .wf file
        // beside it.
        String dir = this.savePath + "/" + name;
        String zipPath = this.savePath + "/" + this.pendingFileName;
        File saveDir = new File(this.savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        File metaDir = new File(dir);
        if (!metaDir.exists()) {
            metaDir.mkdirs();
        }

        StickerConfig config = new StickerConfig();
        // The scale field holds the aspect ratio as text, while platform, screen sizes and version
        // are fixed strings.
        config.setScale("" + this.aspectRatio);
        config.setPlatform("ANDROID");
        config.setScreen("320");
        config.setAndscreen("320");
        config.setVersion("4");
        float frameWidth;
        float frameHeight;
        float offsetY;
        float offsetX;
        // The frame is fitted to the width for ratios of 1 or more, else to the height. Example:
        // width 1080 and viewHeight 1200 with ratio 1.5 give 1080x720 and offsetY 240; ratio 0.75
        // gives 900x1200 and offsetX 90.
        if (this.aspectRatio >= 1.0F) {
            frameWidth = this.screenWidth;
            frameHeight = frameWidth / this.aspectRatio;
            offsetY = (this.viewHeight - frameHeight) / 2.0F;
            offsetX = 0.0F;
        } else {
            frameHeight = this.viewHeight;
            frameWidth = this.aspectRatio * frameHeight;
            offsetX = (this.screenWidth - frameWidth) / 2.0F;
            offsetY = 0.0F;
        }

        // Positions are expressed as fractions of the frame, and sizes are rescaled to a 320-unit
        // width based on the screen width for wide frames and the frame width for tall ones; a 900
        // px tall frame gives 320 / 900 = 0.356.
        float scaleX = 1.0F / frameWidth;
        float scaleY = 1.0F / frameHeight;
        float screenScale = 320.0F / this.screenWidth;
        if (this.aspectRatio < 1.0F) {
            screenScale = 320.0F / frameWidth;
        }

        List<StickerElement> elements = new ArrayList<>();
        List<PhotoProduct> templatePhotos;
        if (this.templateView != null) {
            templatePhotos = this.templateView.templatePhotos;
        } else {
            templatePhotos = null;
        }

        // Template photos are listed first, followed by the photo items.
        if (templatePhotos != null && !templatePhotos.isEmpty()) {
            for (int i = 0; i < templatePhotos.size(); i++) {
                elements.add(buildElement(templatePhotos.get(i), dir, scaleX, scaleY, screenScale, offsetX, offsetY));
            }
        }

        List<PhotoProduct> photoItems;
        if (this.templateView != null) {
            photoItems = this.templateView.photoItems;
        } else {
            photoItems = null;
        }

        if (photoItems != null && !photoItems.isEmpty()) {
            for (; index < photoItems.size(); index++) {
                elements.add(buildElement(photoItems.get(index), dir, scaleX, scaleY, screenScale, offsetX, offsetY));
            }
        }

        config.setStickers(elements);
        // Gson serialises the config into meta.json inside the directory.
        FileUtils.WriteTextToSDCardFile("meta.json", dir, new Gson().toJson(config).toString(), true);

        // Zip failures are swallowed, so the .wf file may not exist, and consumePendingPath then
        // returns null.
        try {
            ZipUtils.zipDirectory(dir, zipPath);
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the item's image into the archive directory, mirrored first when the sticker is
     * flipped, and records the sticker's position, size, opacity, rotation and anchor in the
     * archive's units.
     */
    private StickerElement buildElement(PhotoProduct item, String dir, float scaleX, float scaleY, float screenScale, float offsetX, float offsetY) {
        StickerElement element = new StickerElement();
        StickerView sticker = item.gethSuperImageView();
        String target = dir + "/" + new File(item.getPhotoPath()).getName();
        // A flipped image gets a "cle" prefix on its file name, so its archive name differs from
        // that of a plain copy.
        if (sticker.flipped) {
            target = dir + "/cle" + new File(item.getPhotoPath()).getName();
            saveMirrored(dir, target, item);
        } else {
            FileUtils.copyFile(getActivity(), item.getPhotoPath(), target);
        }

        // Sizes use the 320-unit scale, so a 450 px wide sticker with a scale of 0.356 becomes 160
        // units.
        double frameWidth = sticker.getWidth() * screenScale;
        double frameHeight = sticker.getHeight() * screenScale;
        element.setIndex(String.valueOf(indexOf(sticker)));
        element.setFile("/" + new File(target).getName());
        element.setAlpha("" + sticker.alphaPercent / 100.0F);
        element.setBounds(sticker.getBounds(screenScale));
        // The frame text has the form {{x, y}, {w, h}}, with x and y as fractions of the frame and
        // w and h in 320 units.
        element.setFrame("{{" + new Float((sticker.getLeft() - offsetX) * scaleX) + ", " + new Float((sticker.getTop() - offsetY) * scaleY) + "}, {"
                + new Float(frameWidth) + ", " + new Float(frameHeight) + "}}");
        // The angle is written in radians and jd in degrees; 90 degrees gives 1.5707963267948966.
        element.setAngle("" + sticker.rotation * 3.141592653589793D / 180.0D);
        element.setJd("" + sticker.rotation);

        try {
            // The anchor is turned into a fraction like the frame origin; if reading it throws,
            // such as for a null anchorPoint, the centre 0.5, 0.5 is written.
            element.setPointx("" + (sticker.anchorPoint.x - offsetX) * scaleX);
            element.setPointy("" + (sticker.anchorPoint.y - offsetY) * scaleY);
        } catch (Exception e) {
            element.setPointx("0.5");
            element.setPointy("0.5");
        }

        element.setScreenwidth("320");
        element.setSfxs("" + sticker.effectIndex);
        return element;
    }

    /**
     * Returns the view's position in the combined order of extra views followed by template
     * stickers. Example: found at position 2 among the stickers with 3 extra views gives 5.
     * Otherwise its position among the extra views is returned, or 0 when it appears in neither
     * list. Both lists come from templateView, which must be set.
     */
    private int indexOf(View view) {
        List<View> stickerViews = null;
        int index = 0;
        List<View> extraViews;
        if (this.templateView != null) {
            extraViews = this.templateView.extraViews;
        } else {
            extraViews = null;
        }

        int extraIndex = 0;
        while (true) {
            if (extraIndex >= extraViews.size()) {
                extraIndex = 0;
                break;
            }
            if (extraViews.get(extraIndex).equals(view)) {
                break;
            }
            extraIndex++;
        }

        if (this.templateView != null) {
            stickerViews = this.templateView.stickerViews;
        }

        // A sticker match returns at once, shifted past all extra views.
        while (index < stickerViews.size()) {
            if (!stickerViews.get(index).equals(view)) {
                index++;
                continue;
            }
            // Template stickers come after the extra views
            if (extraViews != null && !extraViews.isEmpty()) {
                index += extraViews.size();
            }
            return index;
        }

        // Reached only when the view is not among the template stickers.
        index = extraIndex;
        return index;
    }

    /**
     * Mirrors the source bitmap horizontally, writes it as a PNG named by the millisecond time in
     * dir, then copies that file to target.
     */
    private void saveMirrored(String dir, String target, PhotoProduct item) {
        Bitmap source = item.gethSuperImageView().sourceBitmap;
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0F, 1.0F);
        Bitmap mirrored = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);

        try {
            try {
                File file = new File(dir + "/", System.currentTimeMillis() + ".png");
                file.createNewFile();
                FileOutputStream stream = new FileOutputStream(file);
                mirrored.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
                FileUtils.copyFile(getActivity(), file.getPath(), target);
            } catch (Exception e) {
                // If any step fails, the unmirrored original is copied to target instead.
                FileUtils.copyFile(getActivity(), item.getPhotoPath(), target);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles the template broadcast and acts on only the first extra present, checked in this
     * order: templateUrl, templateZipPath, stickerUrl, stickerPath. Broadcasts that arrive after
     * the activity is gone or finishing are ignored.
     */
    final class TemplateReceiver extends BroadcastReceiver {
        private TemplateReceiver() {
        }

        @Override
        @SuppressLint("NewApi")
        public final void onReceive(Context context, Intent intent) {
            String coverUrl = null;
            if (CutPhotoFragment.this.getActivity() != null && !CutPhotoFragment.this.getActivity().isFinishing()) {
                if (intent.hasExtra("templateUrl")) {
                    String templateUrl = intent.getStringExtra("templateUrl");
                    if (intent.hasExtra("templateId")) {
                        CutPhotoFragment.this.templateId = intent.getStringExtra("templateId");
                    }

                    // A missing templateScale gives 0.0; the 1.0 default applies only when the
                    // extra is present but not a float.
                    float scale = intent.hasExtra("templateScale") ? intent.getFloatExtra("templateScale", 1.0F) : 0.0F;
                    if (CutPhotoFragment.this.templateView != null) {
                        CutPhotoFragment.this.templateView.defaultScale = scale;
                    }

                    if (intent.hasExtra("templateCoverUrl")) {
                        coverUrl = intent.getStringExtra("templateCoverUrl");
                    }

                    if (CutPhotoFragment.this.templateView != null) {
                        CutPhotoFragment.this.templateView.loadFromUrl(templateUrl, coverUrl);
                    }
                } else if (intent.hasExtra("templateZipPath")) {
                    if (CutPhotoFragment.this.templateView != null) {
                        // Zip loads always reset the default scale to 0.
                        CutPhotoFragment.this.templateView.defaultScale = 0.0F;
                    }

                    String zipPath = intent.getStringExtra("templateZipPath");
                    if (intent.hasExtra("templateId")) {
                        CutPhotoFragment.this.templateId = intent.getStringExtra("templateId");
                    }

                    if (CutPhotoFragment.this.templateView != null) {
                        CutPhotoFragment.this.templateView.loadZip(zipPath);
                    }
                } else if (intent.hasExtra("stickerUrl")) {
                    String stickerUrl = intent.getStringExtra("stickerUrl");
                    CutPhotoFragment.this.loadSticker(stickerUrl);
                } else if (intent.hasExtra("stickerPath")) {
                    String stickerPath = intent.getStringExtra("stickerPath");
                    if (CutPhotoFragment.this.templateView != null) {
                        CutPhotoFragment.this.templateView.showBackground(stickerPath);
                    }
                }
            }
        }
    }

    /**
     * Host notifications; every call from this fragment is skipped when no callback is set.
     */
    public interface EditCallback {
        void onAlphaVisible(boolean visible);

        void onStickerSelected(String value);

        void onBgAreaChanged(float degrees, float scale, float left, float top, float right, float bottom);

        void onStickerRemoved(String value);

        void onStickerPath(String path);
    }

    /**
     * Applies slider moves to the selected sticker's view right away without storing them on the
     * sticker; confirmAlpha stores them, while cancel restores the stored value.
     */
    final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        @SuppressLint("NewApi")
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (CutPhotoFragment.this.selectedSticker != null) {
                // Keep a minimum alpha of 10%
                if (progress < 10) {
                    // Example: progress 4 shows the sticker at alpha 0.10.
                    CutPhotoFragment.this.alphaValue = 10;
                } else {
                    CutPhotoFragment.this.alphaValue = progress;
                }

                try {
                    CutPhotoFragment.this.selectedSticker.setAlpha(CutPhotoFragment.this.alphaValue / 100.0F);
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            // After a drag below the floor, the bar is moved back to 10 so the thumb matches the
            // clamped value.
            if (CutPhotoFragment.this.alphaValue == 10) {
                CutPhotoFragment.this.alphaSeekBar.setProgress(10);
            }
        }
    }
}

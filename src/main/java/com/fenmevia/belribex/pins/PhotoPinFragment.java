/*
 * Builds an editable collage of photos and exports it as a Scene. On creation the photo paths from
 * the arguments are decoded on a background task. Each decoded bitmap is placed in a
 * ZoomImageView, wrapped in a RoundFrameLayout whose id is its index plus one, inside the sticker
 * layout. setLayoutConfig supplies a CanvasTemplate, and applyLayout then sizes the canvas and
 * positions every frame through one shared ConstraintSet, animating full relayouts. Margin,
 * corner, border, shadow, background and filter setters restyle the same frames, and
 * buildSaveRequest reads the resulting geometry. A template must only arrive after the task has
 * built pinViews, with at least one view per template shape.
 */
package com.fenmevia.belribex.pins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.pins.poster.GradientInfo;
import com.fenmevia.belribex.pins.template2.CanvasTemplate;
import com.fenmevia.belribex.pins.template2.CollagePoint;
import com.fenmevia.belribex.pins.template2.TemplateShape;
import com.fenmevia.belribex.pins.widget.ConstraintStickerLayout;
import com.fenmevia.belribex.pins.widget.ZoomImageView;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.widget.RoundFrameLayout;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.ImageLayer;
import com.belribex.adjust.Scene;
import com.belribex.bitmap.ExifBitmapDecoder;
import com.belribex.chunk.AssetDecryptor;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.filter.FilterLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds layout state shared by the setters, applyLayout and the transition callbacks. pinViews,
 * frameLayouts and the template's shapes are matched by index, and constraint view ids are that
 * index plus one.
 */
public class PhotoPinFragment extends BaseFragment {
    private static final String logTag = PhotoPinFragment.class.getSimpleName();

    /**
     * Only decides whether the diagnostic strings below are built.
     */
    private boolean debugMode = false;
    private ArrayList<String> photoPaths;

    /**
     * Cloned from the sticker layout and then edited by applyLayout, syncFrameConstraints and
     * updateFrameBorder, which apply it back to the sticker layout. Every frame constraint goes
     * through this one instance.
     */
    private ConstraintSet constraintSet = new ConstraintSet();

    private ConstraintStickerLayout constraintStickerLayout;
    private int screenWidth;
    private int screenHeight;

    /**
     * Pixel size of the canvas from the last full layout, and the Scene size that buildSaveRequest
     * exports.
     */
    private int canvasWidth;
    private int canvasHeight;

    /**
     * Decoded bitmaps keyed by file path. It is filled on the worker thread and later read by
     * collectBitmaps for filtering.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * ZoomImageViews in photo order, each tagged with its path. Index i is laid out by template
     * shape i.
     */
    private List<View> pinViews;
    /**
     * The RoundFrameLayout wrapping pinViews[i], kept at the same index.
     */
    private List<View> frameLayouts;

    private String backgroundImgName;
    private ImageView backgroundView;

    private ExtraData filterEffect;

    private ConstraintLayout containerLayout;

    /**
     * In pixels: maxRadius is 20dp, the border width at 100 percent; baseBorderPx is 10dp.
     */
    private int maxRadius;
    private int baseBorderPx;

    private int canvasMargin = 0;
    private int subCanvasMargin = 0;

    /**
     * Each flag is cleared by the first setter call or margin-only layout, so the initial value
     * report does not count as a user change.
     */
    private boolean isFirstCanvas = true;
    private boolean isFirstSubCanvas = true;

    private boolean canvasChanged = false;
    private boolean subCanvasChanged = false;

    /**
     * True when the inner margin was the last margin changed. Pin views then turn auto-scaling off
     * on the next margin-only layout.
     */
    private boolean autoScaleOff = false;

    /**
     * Set by a full layout and cleared when its transition ends. While set, margin-only layouts
     * leave the pin views' bitmap transforms alone.
     */
    private boolean layoutPending = false;

    /**
     * Mode used by the previous applyLayout, compared with the new one to detect a switch between
     * grid and freedom.
     */
    private boolean lastFreedom = false;

    /**
     * Corner radius as a percent of half the frame's shorter side.
     */
    private float cornerPercent;

    private CanvasTemplate canvasConfig;

    /**
     * Canvas width divided by height. Values of 1 or more fix the width to the screen; smaller
     * values fix the height.
     */
    private float canvasScale = 1.0f;

    public static PhotoPinFragment newInstance(ArrayList<String> data) {

        PhotoPinFragment fragment = new PhotoPinFragment();
        Bundle args = new Bundle();
        // onCreateView and initView read the list back under this same key.
        args.putStringArrayList("photoListPath", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onViewClick(View v) {
        // Called from onCreateView with the inflated root, not on a click. The screen size must be
        // read first because the square container below uses it.
        initScreenSize();
        containerLayout = (ConstraintLayout) v.findViewById(R.id.uz);
        // Stays hidden until setLayoutConfig shows it with a real template size.
        containerLayout.setVisibility(View.GONE);
        constraintStickerLayout = (ConstraintStickerLayout) v.findViewById(R.id.v0);
        backgroundView = (ImageView) v.findViewById(R.id.j1);
        float width = this.screenWidth;
        float height = (float) this.screenWidth;

        // The container starts out square, one screen width on each side.
        ViewGroup.LayoutParams layoutParams = this.containerLayout.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        this.containerLayout.setLayoutParams(layoutParams);

        // Captures the layout's current constraints so later edits start from the views' actual
        // state.
        constraintSet.clone(constraintStickerLayout);
        this.constraintStickerLayout.setChildOrderChangeListener(new ConstraintStickerLayout.OnStickerSelectListener() {
            @Override
            public final void onStickerSelected(View v) {
                if (debugMode) {
                    String tag = logTag;
                    new StringBuilder().append(v.hashCode()).append(" order change");
                }
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dm, container, false);
        onViewClick(view);
        Bundle arguments = getArguments();
        photoPaths = arguments.getStringArrayList("photoListPath");
        // photoPaths must be set before the task starts, because doInBackground decodes this list.
        loadBitmapsAsync();
        return view;
    }

    private void initScreenSize() {
        FragmentActivity activity = getActivity();
        // "window" is the value of Context.WINDOW_SERVICE. If the display query throws, the
        // display metrics supply the size instead.
        WindowManager windowManager = (WindowManager) activity.getSystemService("window");
        try {
            this.screenWidth = windowManager.getDefaultDisplay().getWidth();
            this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        }

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Converts dp to px with rounding. At density 3: 20 * 3 + 0.5 = 60.5, so 60; baseBorderPx
        // is then 30.
        this.maxRadius = (int) (displayMetrics.density * 20.0F + 0.5F);
        this.baseBorderPx = (int) (getActivity().getResources().getDisplayMetrics().density * 10.0F + 0.5F);
        // The shadow radius starts equal to the base border and is used by every border and shadow
        // calculation later.
        shadowRadius = baseBorderPx;
    }

    @Override
    public final void initView() {
        // Reads the paths again and starts another background decode, just as onCreateView does.
        Bundle arguments = getArguments();
        photoPaths = arguments.getStringArrayList("photoListPath");
        loadBitmapsAsync();
    }

    /**
     * Exports the canvas as one background layer followed by one layer per RoundFrameLayout, in
     * the sticker layout's child order. Returns null when no frames exist yet. Paths are refreshed
     * first so they match the pin tags.
     */
    public final Scene buildSaveRequest() {
        refreshPhotoPaths();
        Scene scene = new Scene();

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintStickerLayout.getLayoutParams();
        // The four sticker-layout margins are packed into a Rect, so right and bottom here are
        // margins rather than edge coordinates.
        scene.bounds = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        scene.depth = 2000;
        scene.width = canvasWidth;
        scene.height = canvasHeight;

        // The output directory is created once and reused; each save gets a time-stamped file
        // name.
        if (savePath == null) {
            savePath = CacheDirs.newTuleDir(BelribexApplication.instance).getAbsolutePath();
        }
        scene.name = savePath + "/" + System.currentTimeMillis() + ".jpg";

        List<ImageLayer> layers = new ArrayList<>();
        int[] colors;
        ImageLayer bgLayer = new ImageLayer();
        bgLayer.cropRect = new Rect(0, 0, canvasWidth, canvasHeight);
        bgLayer.paddingRect = new Rect(0, 0, 0, 0);
        bgLayer.displayRect = new RectF(0, 0, canvasWidth, canvasHeight);
        bgLayer.alpha = 0;
        bgLayer.rotation = 1;
        bgLayer.shaderColor = 0;
        bgLayer.flipped = true;
        // Uses the same colour rules as applyBackground: a start colour alone gives one colour,
        // both colours give a top-to-bottom gradient, and anything else gives white. The initial "
        // " values contain no "#", so an untouched canvas exports white.
        if (startColor.contains("#") && !endColor.contains("#")) {
            bgLayer.colors = new int[]{Color.parseColor(startColor)};
        } else if (startColor.contains("#") && endColor.contains("#")) {
            bgLayer.colors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
            bgLayer.gradientType = ImageLayer.GradientType.LINEAR_GRADIENT;
            bgLayer.direction = ImageLayer.GradientDirection.TOP_BOTTOM;
        } else {
            colors = new int[1];
            colors[0] = Color.parseColor("#ffffff");
            bgLayer.colors = colors;
        }
        // The pattern chosen in applyBackground is read again from its asset and tiled over the
        // background.
        if (backgroundImgName != null && !backgroundImgName.equals("")) {
            bgLayer.maskData = AssetDecryptor.readEncryptedAsset(getActivity(), "patterns/img/" + backgroundImgName + ".wf");
            bgLayer.tileMode = Shader.TileMode.REPEAT;
        }
        layers.add(bgLayer);

        List<RoundFrameLayout> childFrames = new ArrayList<>();
        View childView;
        // Only RoundFrameLayout children count. bringFramesToFront puts them in frameLayouts
        // order, so layer order follows photo order.
        if (constraintStickerLayout.getChildCount() != 0) {
            for (int i = 0; i < constraintStickerLayout.getChildCount(); i++) {
                childView = constraintStickerLayout.getChildAt(i);
                if (childView != null) {
                    if (childView instanceof RoundFrameLayout) {
                        childFrames.add((RoundFrameLayout) childView);
                    }
                }
            }
        }

        if (childFrames.isEmpty()) {
            return null;
        }

        ImageLayer layer;
        // Divides the depth by the longer canvas side. For a 1080x900 canvas this is 2000 / 1080,
        // about 1.85, so a 30px corner radius is exported as about 55.6.
        float ratio = scene.width > scene.height ? (float) scene.depth / scene.width : (float) scene.depth / scene.height;
        int index = 0;
        for (; index < childFrames.size(); index++) {
            // attachFrames places exactly one ZoomImageView as each frame's first child.
            ZoomImageView child = (ZoomImageView) childFrames.get(index).getChildAt(0);
            RoundFrameLayout frame = childFrames.get(index);
            layer = new ImageLayer();

            // Corner radii are scaled from view pixels to the output size.
            float[] corner = frame.getRoundCorners();
            if (corner != null) {
                int length = corner.length;
                for (int k = 0; k < length; k++)
                    corner[k] = corner[k] * ratio;
            }
            layer.colorStops = corner;
            // Frame bounds in sticker-layout coordinates. The padding and the displayed image
            // rectangle are taken as well, so the image's pan and zoom inside the frame are kept.
            layer.cropRect = new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom());
            layer.paddingRect = new Rect(frame.getPaddingLeft(), frame.getPaddingTop(), frame.getPaddingRight(), frame.getPaddingBottom());
            layer.displayRect = ImageLayer.getDisplayedImageRect(child);
            layer.alpha = ImageLayer.getImageRotation(child);
            layer.rotation = child.getAlpha();

            // For a rotated frame, the pivot is the centre of the displayed image and the frame's
            // rotation replaces the value stored just above.
            if (frame.getCurrentRotate() != 0) {
                layer.pivot = new PointF((layer.displayRect.right + layer.displayRect.left) / 2, (layer.displayRect.bottom + layer.displayRect.top) / 2);
                layer.alpha = frame.getCurrentRotate();
            }

            // When the border was last set by updateFrameBorder, this leaves only the
            // percent-driven part. With maxRadius 60 and 33 percent: 19.8 + 7 + 30 shadow gives
            // 56.8, and 56.8 - 30 - 7 = 19.8. The term 30 / 4 uses integer division, so it is 7.
            float borderOffset = frame.getBorderWidth() - frame.getShadowRadius() - this.baseBorderPx / 4;

            // A border is exported only for frames that are both rotated and have a non-zero
            // border.
            if ((borderOffset != 0) && (frame.getCurrentRotate() != 0)) {
                layer.gradientAngle = borderOffset;
                layer.repeatCount = frame.getBorderColor();
            }

            float shadowRadius = frame.getShadowRadius();
            // Shadows are packed as radius, dx, dy and colour, with the colour int widened to
            // float. They are exported only when both the radius and the colour are non-zero.
            if (shadowRadius != 0 && frame.getShadowColor() != 0) {
                layer.positions = new float[]{shadowRadius, frame.getShadowDx(), frame.getShadowDy(), frame.getShadowColor()};
            }
            if (debugMode) {
                new StringBuilder().append(scene.bounds).append(",").append(index).append(",").append(borderOffset).append(",").append(frame.getBorderColor()).append(",").append(shadowRadius).append(",").append(layer.displayRect).append(",").append(layer.cropRect).append("\n")
                        .append(layer.positions[0]).append(",").append(layer.positions[1]).append(",").append(layer.positions[2]).append("\n")
                        .append(layer.paddingRect).append(",").append(frame.getShadowColor());
            }

            // The tag holds the photo path that createPinViews set.
            layer.sourcePath = (String) child.getTag();
            layer.shaderColor = 1;
            layers.add(layer);
        }
        scene.layers = layers;
        return scene;
    }

    private void loadBitmapsAsync() {
        // Background decoding starts only when the list has at most nine paths.
        if (this.photoPaths != null && this.photoPaths.size() > 9) {

        } else {
            new LoadBitmapsTask().execute();
        }
    }

    /**
     * Before a template is set, the scale is only stored. Afterwards it triggers a full animated
     * relayout.
     */
    public final void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
        if (this.canvasConfig != null) {
            applyLayout(this.canvasConfig, this.canvasScale, this.canvasMargin, this.subCanvasMargin, false, containerLayout, constraintStickerLayout);
        }
    }

    /**
     * Colours are turned into strings with + "", so a null colour becomes "null". With no "#" it
     * counts as absent. The two colour branches are mutually exclusive, and each stores the
     * colours that buildSaveRequest exports.
     */
    public final void applyBackground(GradientInfo bgData) {
        String startColor = bgData.getStartColor() + "";
        String endColor = bgData.getEndColor() + "";
        int[] colors;
        if (startColor.contains("#") && !endColor.contains("#")) {
            DrawableBuilder b = new DrawableBuilder();
            b.solidColor = Color.parseColor(startColor);
            b.gradientColors = null;
            View view = containerLayout;
            GradientDrawable drawable = b.build();
            // setBackground exists from API 16; older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
            this.startColor = bgData.getStartColor() + "";
            this.endColor = "";
        }
        if (startColor.contains("#") && endColor.contains("#")) {
            DrawableBuilder b = new DrawableBuilder();
            GradientDrawable.Orientation direction = GradientDrawable.Orientation.TOP_BOTTOM;
            int temp = Color.parseColor(startColor);
            int temp2 = Color.parseColor(endColor);
            colors = new int[]{temp, temp2};
            b.orientation = direction;
            b.gradientColors = colors;

            View view = containerLayout;
            GradientDrawable drawable = b.build();
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }

            this.startColor = bgData.getStartColor() + "";
            this.endColor = bgData.getEndColor() + "";
        }

        // An empty or missing pattern name clears the tiled image and returns. The colour state
        // stored above still applies.
        if (bgData.getBackgroundImg() == null || "".equals(bgData.getBackgroundImg())) {
            this.backgroundView.setBackgroundResource(0);
            this.backgroundImgName = null;
            return;
        }

        byte[] bytes = AssetDecryptor.readEncryptedAsset(getActivity(), "patterns/img/" + bgData.getBackgroundImg() + ".wf");
        // If the asset cannot be read, the previous pattern and its name stay unchanged.
        if (bytes != null) {
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            DrawableBuilder.BitmapBuilder b = new DrawableBuilder.BitmapBuilder();
            b.resources = getResources();
            b.bitmap = decodeByteArray;
            b.tileMode = Shader.TileMode.REPEAT;
            View view = this.backgroundView;
            BitmapDrawable drawable = b.build();
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
            backgroundImgName = bgData.getBackgroundImg();
        }
    }

    /**
     * Replaces every pin's bitmap with a filtered copy, or with the original decode when filter is
     * null. Nothing happens before the pin views exist.
     */
    public final void applyFilter(ExtraData filter) {

        if (pinViews == null || pinViews.isEmpty()) {
            return;
        }
        refreshPhotoPaths();
        this.filterEffect = filter;
        // collectBitmaps returns one bitmap per tagged pin, and createPinViews tags every pin, so
        // index i lines up with pinViews[i].
        List<Bitmap> pinBitmaps = filter == null ? collectBitmaps() : FilterLoader.processBitmaps(getActivity(), filterEffect, collectBitmaps(), "filter");
        ZoomImageView v;
        for (int i = 0; i < pinViews.size(); i++) {
            v = (ZoomImageView) (pinViews.get(i));
            v.applyBitmap(pinBitmaps.get(i));
            // A new touch handler is installed on each call, and the image matrix is restored so
            // the pan and zoom survive the bitmap swap.
            v.setOnTouchListener(new com.fenmevia.belribex.pins.widget.TouchHandler(v));
            v.setImageMatrix(v.bgImageMatrix);
        }
    }

    /**
     * Runs on the worker thread. Each file gets its own sample size from its bounds. A path listed
     * twice is decoded twice, and the second result replaces the first under the same key.
     */
    private HashMap<String, Bitmap> decodeBitmaps(List<String> paths) {
        HashMap<String, Bitmap> cache = new HashMap<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = calculateSampleSize(path, paths.size());
            Bitmap bitmap = ExifBitmapDecoder.decodeFile(path, opt);
            cache.put(path, bitmap);
        }
        return cache;
    }

    /**
     * Outer margin setter. The first call with an unchanged value only clears isFirstCanvas. A
     * real change marks canvasChanged, unless it is the first call, turns auto-scaling back on,
     * and relayouts margins only.
     */
    public final void setCanvasMargin(int canvasMargin) {
        if (this.canvasMargin == canvasMargin) {
            if (isFirstCanvas) {
                isFirstCanvas = false;
                return;
            }
            return;
        }
        if (!isFirstCanvas) {
            canvasChanged = true;
        }
        autoScaleOff = false;
        updateMargins(canvasMargin, this.subCanvasMargin);
    }

    /**
     * Inner margin counterpart of setCanvasMargin. A change here turns auto-scaling off for the
     * pins.
     */
    public final void setSubCanvasMargin(int subCanvasMargin) {
        if (this.subCanvasMargin == subCanvasMargin) {
            if (isFirstSubCanvas) {
                isFirstSubCanvas = false;
                return;
            }
            return;
        }
        if (!isFirstSubCanvas) {
            subCanvasChanged = true;
        }
        autoScaleOff = true;
        updateMargins(this.canvasMargin, subCanvasMargin);
    }

    /**
     * needOnlySubCanvas is true, so the canvas size and the constraint set are untouched and
     * frames are resized in place without a transition.
     */
    private void updateMargins(int canvasMargin, int subCanvasMargin) {
        this.canvasMargin = canvasMargin;
        this.subCanvasMargin = subCanvasMargin;
        if (this.canvasConfig != null) {
            applyLayout(this.canvasConfig, this.canvasScale, this.canvasMargin, this.subCanvasMargin, true, containerLayout, constraintStickerLayout);
        }
    }

    /**
     * Every new template resets both margins to their defaults before the full layout. At density
     * 3 the outer margin is 108 * 0.26, so 28 after truncation, and the inner margin is 48 * 0.2,
     * so 9.
     */
    public final void setLayoutConfig(CanvasTemplate canvasConfig) {
        this.containerLayout.setVisibility(View.VISIBLE);
        this.canvasConfig = canvasConfig;
        this.canvasMargin = (int) (getActivity().getResources().getDisplayMetrics().density * 36.0F + 0.5F);
        this.canvasMargin = (int) (((double) this.canvasMargin) * 0.26d);
        this.subCanvasMargin = (int) (getActivity().getResources().getDisplayMetrics().density * 16.0F + 0.5F);
        this.subCanvasMargin = (int) (((double) this.subCanvasMargin) * 0.2d);
        applyLayout(this.canvasConfig, this.canvasScale, this.canvasMargin, this.subCanvasMargin, false, containerLayout, constraintStickerLayout);
    }

    /**
     * Derives the canvas size from the screen, the scale and the template's aspect, then maps each
     * template shape to a pixel rectangle. A full layout writes frame positions into constraintSet
     * and animates them. A margin-only layout in grid mode sets frame LayoutParams directly.
     * pinViews must hold at least as many views as there are shapes.
     */
    private void applyLayout(CanvasTemplate canvasConfig, float scale, int canvasMargin, int subCanvasMargin, boolean needOnlySubCanvas, ConstraintLayout containerLayout, ConstraintLayout stickerLayout) {
        boolean isFreedom = canvasConfig.getFreedom() == 1;
        if (debugMode) {
            new StringBuilder("initWindowView -- canvasMarg: ").append(canvasMargin).append(", subCanvasMarg: ").append(subCanvasMargin).append(", isSetMarg: ").append(needOnlySubCanvas).append(", isFreedom: ").append(isFreedom);
        }
        bringFramesToFront();
        // Freedom mode ignores margins and sets zero corners on the frames. The saved
        // cornerPercent is restored so switching back to grid brings the corners back.
        if (isFreedom) {
            canvasMargin = 0;
            subCanvasMargin = 0;
            float savedPercent = this.cornerPercent;
            setCornerPercent(0f);
            this.cornerPercent = savedPercent;
            if (!needOnlySubCanvas) {
                setShadowAlpha(this.shadowAlphaPercent);
            }
        } else {
            setCornerPercent(this.cornerPercent);
        }
        // Space kept free below the canvas for the editing controls.
        float fixedHeight = (int) (getActivity().getResources().getDisplayMetrics().density * 175.0F + 0.5F);
        // Example: a 1080x1920 screen at density 3 reserves 525px, leaving 1080x1395. With scale 1
        // the height becomes 1080. A 600x800 template is taller than wide, so the width becomes
        // 1080 * 600 / 800 = 810, giving an 810x1080 canvas.
        float canvasWidth = (float) this.screenWidth;
        float canvasHeight = ((float) this.screenHeight) - fixedHeight;
        if (scale >= 1.0f) {
            canvasHeight = (int) (canvasWidth / scale);
        } else {
            canvasWidth = (int) (canvasHeight * scale);
        }
        float templateWidth = (float) canvasConfig.getCanvas_width();
        // The template height and, further down, the shapes' y values are divided by the scale, so
        // the scale stretches the template vertically.
        float templateHeight = (int) (canvasConfig.getCanvas_height() / scale);
        if (templateWidth >= templateHeight) {
            canvasHeight = (canvasWidth * templateHeight) / templateWidth;
        } else {
            canvasWidth = (canvasHeight * templateWidth) / templateHeight;
        }
        // Full layout only: resets the sticker transforms, sets the mode, re-clones the
        // constraints from the live layout, clears highlights on a mode switch and resizes the
        // container.
        if (!needOnlySubCanvas) {
            this.layoutPending = true;
            ((ConstraintStickerLayout) stickerLayout).resetScaleAndRotation();
            ((ConstraintStickerLayout) stickerLayout).setFreedomMode(isFreedom);
            if (isFreedom) {
                ((ConstraintStickerLayout) stickerLayout).setApplyConstraintSet(this.constraintSet);
            }
            ((ConstraintStickerLayout) stickerLayout).setDebug(isFreedom && this.debugMode);
            constraintSet.clone(stickerLayout);
            if ((!this.lastFreedom && isFreedom) || (this.lastFreedom && !isFreedom)) {
                setFrameHighlight(false);
            }
            ViewGroup.LayoutParams lp = containerLayout.getLayoutParams();
            lp.width = (int) canvasWidth;
            lp.height = (int) canvasHeight;
            this.canvasWidth = (int) canvasWidth;
            this.canvasHeight = (int) canvasHeight;
            containerLayout.setLayoutParams(lp);
        }
        ConstraintLayout.LayoutParams lpStickerLayout = (ConstraintLayout.LayoutParams) stickerLayout.getLayoutParams();
        lpStickerLayout.leftMargin = canvasMargin;
        lpStickerLayout.topMargin = canvasMargin;
        lpStickerLayout.rightMargin = canvasMargin;
        lpStickerLayout.bottomMargin = canvasMargin;
        stickerLayout.setLayoutParams(lpStickerLayout);
        // Pixels per template unit inside the outer margin. For an 810x1080 canvas, margin 28 and
        // a 600x800 template: 754 / 600 is about 1.257 and 1024 / 800 is 1.28.
        float resizeFactorWidth = (canvasWidth - (canvasMargin << 1)) / templateWidth;
        float resizeFactorHeight = (canvasHeight - (canvasMargin << 1)) / templateHeight;
        float templateCanvasWidth = (float) canvasConfig.getCanvas_width();
        float templateCanvasHeight = (float) canvasConfig.getCanvas_height();
        if (!(canvasConfig == null || canvasConfig.getShapes() == null)) {
            List<TemplateShape> shapes = canvasConfig.getShapes();
            int i = 0;
            while (true) {
                float width;
                float height;
                float left;
                float top;
                if (i >= shapes.size()) {
                    break;
                }
                TemplateShape shape = (TemplateShape) shapes.get(i);
                ZoomImageView pinView = (ZoomImageView) this.pinViews.get(i);
                float shapeXLT = ((CollagePoint) shape.getPoints().get(0)).getX();
                float shapeXRB = ((CollagePoint) shape.getPoints().get(1)).getX();
                float shapeYLT = ((CollagePoint) shape.getPoints().get(0)).getY();
                float shapeYRB = ((CollagePoint) shape.getPoints().get(1)).getY();
                boolean zero = true;
                float scaledTop = shapeYLT / scale;
                // Scales the shape and trims the inner margin from both sides. With the numbers
                // above, a shape from (0,0) to (300,400) with margin 9 gives width 377 - 18 = 359,
                // left 9, height 512 - 18 = 494, top 9. The edge rules then widen it to 368 at
                // left 0, and 503 at top 0.
                width = ((shapeXRB - shapeXLT) * resizeFactorWidth) - ((float) (subCanvasMargin << 1));
                height = ((shapeYRB / scale - scaledTop) * resizeFactorHeight) - ((float) (subCanvasMargin << 1));
                left = (shapeXLT * resizeFactorWidth) + ((float) subCanvasMargin);
                top = (scaledTop * resizeFactorHeight) + ((float) subCanvasMargin);
                // Shapes touching the canvas edge take back the gap on that side.
                if (shapeXLT == 0.0f && shapeXRB != templateCanvasWidth) {
                    width += (float) subCanvasMargin;
                    left -= (float) subCanvasMargin;
                }
                if (shapeXLT != 0.0f && shapeXRB == templateCanvasWidth) {
                    width += (float) subCanvasMargin;
                }
                // zero stays true only for a shape spanning the full width, which takes back the
                // margin on both sides.
                if (shapeXLT != 0.0f || shapeXRB != templateCanvasWidth) {
                    zero = false;
                }
                if (zero) {
                    width += (float) (subCanvasMargin << 1);
                    left -= (float) subCanvasMargin;
                }
                if (shapeYLT == 0.0f && shapeYRB != templateCanvasHeight) {
                    height += (float) subCanvasMargin;
                    top -= (float) subCanvasMargin;
                }
                if (shapeYLT != 0.0f && shapeYRB == templateCanvasHeight) {
                    height += (float) subCanvasMargin;
                }
                if (shapeYLT == 0.0f && shapeYRB == templateCanvasHeight) {
                    height += (float) (subCanvasMargin << 1);
                    top -= (float) subCanvasMargin;
                }
                // Where an edge's fractional part is at least 0.5, the size grows by 1 or the
                // origin is rounded up. The int casts below truncate, so without this edges could
                // fall one pixel short. For example, left 12.6 becomes 13.
                float rightEdge = left + width;
                if (rightEdge - ((float) ((int) rightEdge)) >= 0.5f) {
                    width += 1.0f;
                }
                float bottomEdge = top + height;
                if (bottomEdge - ((float) ((int) bottomEdge)) >= 0.5f) {
                    height += 1.0f;
                }
                if (left - ((float) ((int) left)) >= 0.5f) {
                    left = (float) Math.ceil((double) left);
                }
                if (top - ((float) ((int) top)) >= 0.5f) {
                    top = (float) Math.ceil((double) top);
                }
                // Pin transforms are touched only after both first margin calls have passed and no
                // full layout is pending. Frames are not resized here in freedom mode.
                if (needOnlySubCanvas) {
                    if (!(this.isFirstCanvas || this.isFirstSubCanvas || this.layoutPending)) {
                        pinView.setNeedBitmapTrans(true);
                        pinView.setInitLayout(false);
                        pinView.setAutoScaleEnable(!this.autoScaleOff);
                    }
                    if (!(isFreedom || this.frameLayouts == null || this.frameLayouts.size() <= i)) {
                        RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                        if (frameLayout != null) {
                            ConstraintLayout.LayoutParams lpFrame = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
                            lpFrame.width = (int) width;
                            lpFrame.height = (int) height;
                            lpFrame.leftMargin = (int) left;
                            lpFrame.topMargin = (int) top;
                            frameLayout.setLayoutParams(lpFrame);
                        }
                    }
                } else {
                    // The view id matches the frame id that attachFrames assigned.
                    int viewId = i + 1;
                    if (isFreedom) {
                        // Freedom frames grow by twice the border percent plus the base border,
                        // then shift back inside the canvas. With 33 and 30 the growth is 126, so
                        // a frame at left 400 with width 400 becomes 526 wide. Its right edge at
                        // 926 exceeds 810, so left moves to 284.
                        float borderGrowth = (this.borderPercent + ((float) this.baseBorderPx)) * 2.0f;
                        width += borderGrowth;
                        height += borderGrowth;
                        float right = left + width;
                        float diffx = right > canvasWidth ? right - canvasWidth : 0.0f;
                        float bottom = top + height;
                        float diffy = bottom > canvasHeight ? bottom - canvasHeight : 0.0f;
                        left -= diffx;
                        top -= diffy;
                    }
                    // Anchor 6 is the start side, 3 the top side.
                    constraintSet.setMargin(viewId, ConstraintSet.START, (int) left);
                    constraintSet.setMargin(viewId, ConstraintSet.TOP, (int) top);
                    this.constraintSet.constrainWidth(viewId, (int) width);
                    this.constraintSet.constrainHeight(viewId, (int) height);
                    pinView.setInitLayout(true);
                    pinView.setFreedomMode(isFreedom);
                    pinView.setBitmapAndInit(pinView.bitmap);
                }
                i++;
            }
            // The first margin-only layout clears isFirstCanvas. The second clears
            // isFirstSubCanvas and ends any pending layout.
            if (needOnlySubCanvas) {
                if (this.isFirstCanvas) {
                    this.isFirstCanvas = false;
                } else if (this.isFirstSubCanvas) {
                    this.isFirstSubCanvas = false;
                    this.layoutPending = false;
                }
            }
            // A 300ms transition animates the new constraints. It clears highlights and resets
            // rotation at the start, and calls finishLayout at the end. beginDelayedTransition
            // must run before applyTo, or the change would jump instead of animate.
            if (!needOnlySubCanvas) {
                android.support.transition.AutoTransition transition = new android.support.transition.AutoTransition();
                transition.setDuration(300L);
                final boolean finalIsFreedom = isFreedom;
                transition.addListener(new android.support.transition.TransitionListenerAdapter() {
                    @Override
                    public final void onTransitionStart(Transition t) {
                        setFrameHighlight(false);
                        ((ConstraintStickerLayout) stickerLayout).animateRotationReset();
                    }

                    @Override
                    public final void onTransitionEnd(Transition source) {
                        finishLayout(finalIsFreedom);
                    }

                    @Override
                    public final void onTransitionCancel(Transition t) {
                    }

                    @Override
                    public final void onTransitionPause(Transition t) {
                    }
                });
                ((ConstraintStickerLayout) stickerLayout).setKeepRotation(false);
                TransitionManager.beginDelayedTransition(stickerLayout, transition);
                constraintSet.applyTo(stickerLayout);
            }
        }
        refreshPhotoPaths();
        // Recorded last, so the next call can detect a mode switch against this one.
        this.lastFreedom = isFreedom;
    }

    /**
     * Raises frames in list order, so the last frame ends on top and the child order matches
     * frameLayouts.
     */
    private void bringFramesToFront() {
        if (this.frameLayouts != null && this.frameLayouts.size() > 0) {
            for (int i = 0; i < this.frameLayouts.size(); i++) {
                ((RoundFrameLayout) this.frameLayouts.get(i)).bringToFront();
            }
        }
    }

    /**
     * Runs when the layout transition ends. In freedom mode frames are fitted to their displayed
     * images, restyled, highlighted and given random rotations. In grid mode corners are
     * reapplied, because setCornerPercent reads the frames' final measured sizes.
     */
    private void finishLayout(boolean isFreedom) {
        layoutPending = false;
        resetPinsInitLayout();
        constraintStickerLayout.setKeepRotation(true);
        if (isFreedom) {
            syncFrameConstraints();
            setShadowAlpha(shadowAlphaPercent);
            setFrameHighlight(true);
            constraintStickerLayout.randomizeRotations();
        } else {
            setCornerPercent(cornerPercent);
        }
    }

    private void resetPinsInitLayout() {
        for (int i = 0; i < this.pinViews.size(); i++) {
            ((ZoomImageView) this.pinViews.get(i)).setInitLayout(false);
        }
    }

    /**
     * Resizes each frame to its displayed image plus twice the border percent and shadow radius,
     * moving its margins by the image's offset. An image of 300x200 at (10,5) with 33 and 30 gives
     * a 426x326 frame, with margins increased by 10 and 5. The origin size is stored without the
     * padding so updateFrameBorder can rescale it.
     */
    private void syncFrameConstraints() {
        for (int i = 0; i < this.frameLayouts.size(); i++) {
            RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
            if (frameLayout != null) {
                ZoomImageView pinView = (ZoomImageView) frameLayout.getChildAt(0);
                if (pinView != null) {
                    RectF displayRect = pinView.getLTRB();
                    ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
                    int viewId = frameLayout.getId();
                    float offset = (this.borderPercent + this.shadowRadius) * 2.0f;
                    int frameWidth = (int) (displayRect.width() + offset);
                    int frameHeight = (int) (displayRect.height() + offset);
                    int marginLeft = (int) displayRect.left + frameParams.leftMargin;
                    int marginTop = ((int) displayRect.top) + frameParams.topMargin;
                    constraintSet.setMargin(viewId, ConstraintSet.START, marginLeft);
                    constraintSet.setMargin(viewId, ConstraintSet.TOP, marginTop);
                    this.constraintSet.constrainWidth(viewId, frameWidth);
                    this.constraintSet.constrainHeight(viewId, frameHeight);
                    this.constraintSet.applyTo(constraintStickerLayout);
                    frameLayout.setOriginWidth(((float) frameWidth) - offset);
                    frameLayout.setOriginHeight(((float) frameHeight) - offset);
                }
            }
        }
        this.constraintStickerLayout.updateConstraintsFromLayout();
    }

    private void setFrameHighlight(boolean enable) {
        if (this.frameLayouts != null && this.frameLayouts.size() > 0) {
            for (int i = 0; i < this.frameLayouts.size(); i++) {
                RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                if (frameLayout != null) {
                    if (enable) {
                        // -1 is opaque white. Highlight off clears both the border colour and the
                        // shadow colour.
                        frameLayout.setBorderColor(-1);
                        frameLayout.setShadowColor(this.shadowColor);
                    } else {
                        frameLayout.setBorderColor(0);
                        frameLayout.setShadowColor(0);
                    }
                }
            }
        }
    }

    /**
     * Creates one matrix-scaled view per path, in list order, tagged with its path.
     * refreshPhotoPaths, collectBitmaps and buildSaveRequest rely on that tag.
     */
    private List<View> createPinViews(ArrayList<String> paths, HashMap<String, Bitmap> cache) {
        List<View> pinViews = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            FragmentActivity activity = getActivity();
            ZoomImageView view = new ZoomImageView(activity);
            view.setScaleType(ImageView.ScaleType.MATRIX);
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            Bitmap bitmap = cache.get(path);
            view.setBitmapAndInit(bitmap);
            view.setTag(path);
            pinViews.add(view);
        }
        return pinViews;
    }

    private void attachFrames(List<View> views, ConstraintLayout constraintLayout) {
        // Clears the sticker layout and rebuilds the frame list, so a second call replaces the
        // frames rather than adding to them.
        constraintLayout.removeAllViews();
        if (this.frameLayouts == null) {
            this.frameLayouts = new ArrayList();
        } else {
            this.frameLayouts.clear();
        }
        for (int i = 0; i < views.size(); i++) {
            final ZoomImageView pinView = (ZoomImageView) views.get(i);
            FragmentActivity activity = getActivity();
            RoundFrameLayout frameLayout = new RoundFrameLayout(activity);
            // Ids start at 1, matching the viewId that applyLayout computes from the shape index.
            frameLayout.setId(i + 1);
            frameLayout.setBackgroundColor(0);
            frameLayout.setTag(pinView.getTag());
            this.frameLayouts.add(frameLayout);
            constraintLayout.addView(frameLayout);
            ConstraintLayout.LayoutParams layoutFrameParams = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
            // Every frame is anchored to the sticker layout's top-left corner. Its position comes
            // only from the start and top margins set later.
            layoutFrameParams.leftToLeft = R.id.v0;
            layoutFrameParams.topToTop = R.id.v0;
            frameLayout.setLayoutParams(layoutFrameParams);
            pinView.setBackgroundColor(0);
            frameLayout.addView(pinView);
        }
    }

    /**
     * Reads only the image bounds, then divides the longer side by half the screen width,
     * truncating. A 4000x3000 photo on a 1080px screen gives 4000 / 540 = 7.4, so 7. Images
     * smaller than half the screen give 0.
     */
    private int calculateSampleSize(String path, int numOfPaths) {
        int sampleSize = 1;
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception e) {
        }
        if (options != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // The longer side is sampled down to about half the screen width.
            if (width >= height) {
                sampleSize = (int) (((float) width) / (((float) this.screenWidth) / 2.0f));
            } else {
                sampleSize = (int) (((float) height) / (((float) this.screenWidth) / 2.0f));
            }
            new StringBuilder("inSampleSize:").append(sampleSize).append(",").append(width).append(",").append(height).append(",").append(this.screenWidth).append(",").append(numOfPaths);
        }
        return sampleSize;
    }

    /**
     * Rebuilds the path list from the pin tags in pin order. If no pin has a tag, it falls back to
     * the original arguments.
     */
    private void refreshPhotoPaths() {
        if (this.pinViews != null && !this.pinViews.isEmpty()) {
            this.photoPaths = new ArrayList();
            for (View pinView : this.pinViews) {
                ZoomImageView zoomImageView = (ZoomImageView) pinView;
                if (zoomImageView.getTag() != null) {
                    this.photoPaths.add((String) zoomImageView.getTag());
                }
            }
            if (this.photoPaths == null || this.photoPaths.isEmpty()) {
                Bundle bundle = getArguments();
                this.photoPaths = bundle.getStringArrayList("photoListPath");
            }
        }
    }

    /**
     * Returns the cached bitmap for each tagged pin, in pin order.
     */
    private List<Bitmap> collectBitmaps() {
        List<Bitmap> mergeCutBitmaps = new ArrayList();
        if (this.pinViews != null && !this.pinViews.isEmpty()) {
            for (View pinView : this.pinViews) {
                ZoomImageView zoomImageView = (ZoomImageView) pinView;
                if (zoomImageView.getTag() != null) {
                    String name = (String) zoomImageView.getTag();
                    mergeCutBitmaps.add((Bitmap) this.bitmapCache.get(name));
                }
            }
        }
        return mergeCutBitmaps;
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);

    }

    /**
     * Radius is the percent applied to half the shorter side of the frame's current measured size.
     * A 400x300 frame at 50 percent gets 75. A frame not yet measured gets 0. In grid mode the
     * frame's shadow radius is also zeroed.
     */
    public final void setCornerPercent(float cornerPercent) {
        this.cornerPercent = cornerPercent;
        if (this.frameLayouts != null && this.frameLayouts.size() > 0) {
            for (int i = 0; i < this.frameLayouts.size(); i++) {
                RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                if (frameLayout != null) {
                    float originWidth = (float) frameLayout.getWidth();
                    float originHeight = (float) frameLayout.getHeight();
                    float minLenHalf = originWidth > originHeight ? (cornerPercent / 100.0f) * (originHeight / 2.0f) : (originWidth / 2.0f) * (cornerPercent / 100.0f);
                    if (!this.lastFreedom) {
                        frameLayout.setShadowRadius(0.0f);
                    }
                    frameLayout.setRoundCornerRadius(minLenHalf);
                    ZoomImageView pinView = (ZoomImageView) frameLayout.getChildAt(0);
                    if (pinView != null) {
                        pinView.setCornerRadius(minLenHalf);
                    }
                }
            }
        }
    }

    /**
     * Style defaults: initScreenSize later replaces shadowRadius with baseBorderPx. The colours
     * start as " ", which contains no "#", so export falls back to white.
     */
    private float borderPercent = 33.0f;
    private int shadowColor = 1277833536;
    private float shadowRadius = 1.0f;
    private int shadowAlphaPercent = 50;
    private String savePath = null;
    private String startColor = " ";
    private String endColor = " ";

    /**
     * Border width is the percent of maxRadius plus a quarter of the base border, using integer
     * division. With maxRadius 60 and 50 percent: 30 + 7 = 37. Each frame's shadow is refreshed
     * too.
     */
    public final void setBorderPercent(float percent) {
        this.borderPercent = percent;
        float borderWidth = (((float) this.maxRadius) * (percent / 100.0f)) + ((float) (this.baseBorderPx / 4));
        if (this.frameLayouts != null && this.frameLayouts.size() > 0) {
            for (int i = 0; i < this.frameLayouts.size(); i++) {
                RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                if (frameLayout != null) {
                    frameLayout.setShadowColor(this.shadowColor);
                    frameLayout.setShadowRadius(this.shadowRadius);
                    updateFrameBorder(frameLayout, borderWidth, this.shadowRadius);
                }
            }
        }
    }

    public final void setShadowAlpha(int alphaPercent) {
        this.shadowAlphaPercent = alphaPercent;
        // Maps 0 to 100 percent onto alpha 0 to 128 with fixed RGB, so 50 gives alpha 64. The
        // border is recomputed from the stored borderPercent.
        this.shadowColor = Color.argb((int) ((((float) alphaPercent) * 128.0f) / 100.0f), 42, 49, 64);
        if (this.frameLayouts != null && this.frameLayouts.size() > 0) {
            for (int i = 0; i < this.frameLayouts.size(); i++) {
                RoundFrameLayout frameLayout = (RoundFrameLayout) this.frameLayouts.get(i);
                if (frameLayout != null) {
                    frameLayout.setShadowColor(this.shadowColor);
                    frameLayout.setShadowRadius(this.shadowRadius);
                    updateFrameBorder(frameLayout, (((float) this.maxRadius) * (this.borderPercent / 100.0f)) + ((float) (this.baseBorderPx / 4)), this.shadowRadius);
                }
            }
        }
    }

    /**
     * Gives the pin and its frame a total width of border plus shadow. The frame is constrained to
     * its origin size times its current scale, plus that width on each side. Origin 300x200, scale
     * 1 and width 37 + 30 = 67 give 434x334.
     */
    private void updateFrameBorder(RoundFrameLayout frame, float borderPx, float shadowRadius) {
        ZoomImageView pinView = (ZoomImageView) frame.getChildAt(0);
        if (pinView != null) {
            float newBorderWidth = borderPx + shadowRadius;
            pinView.setBorderWidth(newBorderWidth);
            frame.setDebug(this.debugMode);
            frame.setBorderWidth(newBorderWidth);
            int frameId = frame.getId();
            float originWidth = frame.getOriginWidth();
            float originHeight = frame.getOriginHeight();
            float scale = frame.getCurrentScale();
            this.constraintSet.constrainWidth(frameId, (int) ((originWidth * scale) + (newBorderWidth * 2.0f)));
            this.constraintSet.constrainHeight(frameId, (int) ((newBorderWidth * 2.0f) + (originHeight * scale)));
            this.constraintSet.applyTo(this.constraintStickerLayout);
        }
    }

    /**
     * Decodes on a worker thread and builds the views on the main thread. The task reads and
     * writes fragment fields directly.
     */
    final class LoadBitmapsTask extends AsyncTask {
        LoadBitmapsTask() {
        }

        @Override
        protected final Object doInBackground(Object... objArr) {

            // Written on the worker thread; onPostExecute reads it only after this returns.
            bitmapCache = decodeBitmaps(photoPaths);

            return null;
        }

        @Override
        protected final void onPostExecute(Object str) {
            super.onPostExecute(str);
            FragmentActivity activity = getActivity();
            // A detached fragment gets no views, so pinViews stays null and applyFilter returns
            // early.
            if (activity != null) {
                PhotoPinFragment d = PhotoPinFragment.this;
                ArrayList<String> arrayList = photoPaths;
                HashMap<String, Bitmap> hashMap = bitmapCache;
                d.pinViews = createPinViews(arrayList, hashMap);
                d.attachFrames(pinViews, constraintStickerLayout);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }
}

/*
 * Builds a vertical collage of the user's photos and exports its layout as a Scene. initView sizes
 * one RoundImageView per path from the file's bounds and EXIF orientation, stacks the views by top
 * margin inside a ConstraintLayout, and starts BitmapLoadTask. That task decodes downsampled
 * bitmaps into bitmapCache off the main thread and then sets and fits them on the views. The host
 * styles the collage through applyBackground, applyFilter and the three ratio setters, and the
 * user can select a photo and move it up or down. buildSaveRequest reads the current views and
 * stored colors into layers. imageViews, itemTops and photoPaths are kept in the same order, so
 * one index refers to one photo in all three.
 */
package com.fenmevia.belribex.pins;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.pins.poster.GradientInfo;
import com.fenmevia.belribex.pins.render.LongPicPrefs;
import com.fenmevia.belribex.pins.widget.RoundImageView;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.ImageLayer;
import com.belribex.adjust.Scene;
import com.belribex.bitmap.ExifBitmapDecoder;
import com.belribex.chunk.AssetDecryptor;
import com.belribex.commons.util.AppStorage;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.filter.FilterLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * swapItems swaps all three index-aligned lists together, so index i of imageViews, itemTops and
 * photoPaths keeps meaning the same photo after any reorder.
 */
public class PinPhotoFragment extends BaseFragment implements View.OnClickListener {
    private final boolean forceReload = false;
    private final String className = PinPhotoFragment.class.getSimpleName();
    /**
     * Paths of photos selected by the user.
     */
    private ArrayList<String> photoPaths;
    ScrollView scrollView;
    ImageView expandButton;
    /**
     * Screen dimensions.
     */
    private int screenWidth, screenHeight;
    /**
     * Vertical margin (in pixels) between the container FrameLayout and the poster background.
     */
    private int verticalMarginPx = 0;
    /**
     * Default distance (in pixels) between adjacent photos.
     */
    private int spacingPx = 0;
    /**
     * Top margins for photos.
     */
    private LinkedList<Integer> itemTops;
    /**
     * Image view object whose border we want to change.
     */
    private RoundImageView selectedImage = null;
    /**
     * List of all image views.
     */
    private LinkedList<RoundImageView> imageViews;
    /**
     * The last ratios passed to setMarginRatio and setSpacingRatio; swapItems passes them back in
     * to reapply the layout after a swap.
     */
    private float marginRatio = 0.0f;
    private float spacingRatio = 0.0f;
    /**
     * Whether the menu is expanded or not.
     */
    private boolean expanded = false;
    /**
     * A listener object that we want to fire.
     */
    PhotoToggleListener toggleListener;
    FrameLayout contentLayout, backgroundLayer;
    ImageView patternImage;
    ConstraintLayout itemsContainer;
    Button moveUpButton, moveDownButton;
    /**
     * HashMap to keep key-value pairs between the selected file paths
     * and corresponding loaded Bitmap objects.
     */
    private volatile HashMap<String, Bitmap> bitmapCache;
    /**
     * Colors last applied by applyBackground. The initial value holds no '#', which
     * buildSaveRequest treats as a plain white background.
     */
    private String startColor = " ";
    private String endColor = " ";
    /**
     * Name of the tiled pattern last applied, or null when applyBackground cleared it;
     * buildSaveRequest re-reads the same asset from it.
     */
    private String patternName;
    /**
     * Static scratch array shared by every instance. fitImageMatrix overwrites it on each call, so
     * it carries no state from one call to the next.
     */
    private static final float[] MATRIX_VALUES = new float[9];
    /**
     * Snapshot of itemsContainer's constraints, taken after the photo views are added. swapItems
     * edits top margins in it by view id and applies it back.
     */
    private ConstraintSet constraintSet;

    /**
     * Stores the paths under the key that initView reads; when that list is null, initView returns
     * before building any view or starting the loader.
     */
    public static PinPhotoFragment newInstance(ArrayList<String> photoPaths) {
        PinPhotoFragment frag = new PinPhotoFragment();
        Bundle b = new Bundle();
        b.putStringArrayList("photoListPath", photoPaths);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dl, container, false);
        // onViewClick binds the child views and button listeners and must run first, because
        // initView lays out itemsContainer and the hint is added to contentLayout.
        onViewClick(view);
        initView();
        return view;
    }

    @Override
    public final void onViewClick(View view) {

        contentLayout = (FrameLayout) view.findViewById(R.id.qj);
        backgroundLayer = (FrameLayout) view.findViewById(R.id.eh);
        patternImage = (ImageView) view.findViewById(R.id.lv);
        itemsContainer = (ConstraintLayout) view.findViewById(R.id.ei);
        moveUpButton = (Button) view.findViewById(R.id.bl);
        moveDownButton = (Button) view.findViewById(R.id.bk);
        expandButton = (ImageView) view.findViewById(R.id.mb);
        scrollView = (ScrollView) view.findViewById(R.id.x4);

        // All three buttons go to this fragment's onClick, which tells them apart by view id.
        moveUpButton.setOnClickListener(this);
        moveDownButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        com.growingio.android.sdk.b.g.ʻ(this, v);
        // The two move buttons reorder the selected photo; the expand icon toggles the panel.
        switch (v.getId()) {
            case R.id.bl:
                moveUp();
                break;
            case R.id.bk:
                moveDown();
                break;
            case R.id.mb:
                toggleExpand();
                break;
        }
    }

    @Override
    public final void initView() {
        photoPaths = getArguments().getStringArrayList("photoListPath");
        if (photoPaths == null) return;
        constraintSet = new ConstraintSet();

        // read some screen dimensions
        readScreenDimensions();
        // prepare some lists and maps
        itemTops = new LinkedList<>();
        imageViews = new LinkedList<>();
        bitmapCache = new HashMap<>();
        // re-layout the items container
        itemsContainer.clearAnimation();
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) itemsContainer.getLayoutParams();
        // 24 dp per side, rounded to pixels: at density 3.0 this is (int)(72 + 0.5) = 72, so on a
        // 1080-pixel-wide screen the container is 1080 - 144 = 936 wide.
        int margin = (int) (24 * (getActivity()).getResources()
                .getDisplayMetrics().density + 0.5f);
        layoutParams.width = screenWidth - (margin << 1);
        itemsContainer.setLayoutParams(layoutParams);
        // keeps the accumulated height for all the views
        int totalHeight = 0;
        // add each of them to the items container
        for (int i = 0; i < photoPaths.size(); i++) {
            String path = photoPaths.get(i);
            // set the tag so that we know which photo to process later on
            RoundImageView imageView = new RoundImageView(getActivity());
            // Ids start at 1 so that each view gets a positive id of its own; ConstraintSet stores
            // and applies constraints by these ids.
            imageView.setId(i + 1);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            // The path travels with the view through every reorder; collectBitmaps, fitImageMatrix
            // and buildSaveRequest find the view's bitmap or source file through it.
            imageView.setTag(path);

            int width, height;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the stored dimensions are read here; no pixels are decoded on the main thread.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;

            int ori = ExifBitmapDecoder.readOrientation(path);
            // fix the orientation
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:// 6
                case ExifInterface.ORIENTATION_ROTATE_270:// 8
                    int temp = width;
                    width = height;
                    height = temp;
                    break;
            }

            float density = (getActivity()).getResources().getDisplayMetrics().density;
            margin = (int) (24 * density + 0.5f);
            // calculate the view size
            int viewWidth = screenWidth - (margin << 1);
            // Keeps the photo's aspect ratio at the container width: a 4000x3000 file tagged
            // ORIENTATION_ROTATE_90 becomes 3000x4000, so at width 936 the view is 936 * 4000 /
            // 3000 = 1248 tall.
            int viewHeight = viewWidth * height / width;
            imageViews.add(imageView);

            ConstraintLayout.LayoutParams
                    barParams = new ConstraintLayout.LayoutParams(viewWidth, viewHeight);
            barParams.leftToLeft = itemsContainer.getId();
            barParams.rightToRight = itemsContainer.getId();
            barParams.topToTop = itemsContainer.getId();

            // Each view is pinned to the container's top and placed by margin, not chained to the
            // view above. itemTops records each start before any spacing, so heights 1248 and 700
            // give tops 0 and 1248.
            barParams.topMargin = totalHeight;
            itemTops.add(totalHeight);

            totalHeight += barParams.height;

            // add the view to layout
            itemsContainer.addView(imageView, barParams);

            // register a listener for bordering
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    // imageView is the view created in this loop iteration; storing it as the
                    // selection is what moveUp and moveDown later act on.
                    selectedImage = imageView;
                    // select this photo
                    selectedImage.setDrawStroke(true);
                    // The index is looked up at click time because swaps change the order after
                    // the listener is created.
                    int selectedIndex = imageViews.indexOf(selectedImage);
                    for (int j = 0; j < imageViews.size(); j++) {
                        // deselect the others
                        if (j != selectedIndex) {
                            RoundImageView currentItem = imageViews.get(j);
                            if (currentItem != null) currentItem.setDrawStroke(false);
                        }
                    }
                    // set the background of buttons
                    if (imageViews.indexOf(selectedImage) == 0) {
                        moveUpButton.setBackgroundResource(R.drawable.pp);
                        moveDownButton.setBackgroundResource(R.drawable.pm);
                    } else if (imageViews.indexOf(selectedImage) == imageViews.size() - 1) {
                        moveUpButton.setBackgroundResource(R.drawable.po);
                        moveDownButton.setBackgroundResource(R.drawable.pn);
                    } else {
                        moveUpButton.setBackgroundResource(R.drawable.po);
                        moveDownButton.setBackgroundResource(R.drawable.pm);
                    }
                }
            });
        }
        // capture the initial constraints of the layout
        constraintSet.clone(itemsContainer);

        // schedule the hint text
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                showHintOnce();
            }
        }, 500);

        // start the task for loading the original bitmaps to the memory
        new BitmapLoadTask().execute();
    }

    /**
     * Decodes every path in list order into a new map keyed by path. A path listed twice is
     * decoded twice and the later bitmap replaces the earlier one. It runs on the BitmapLoadTask
     * worker thread.
     */
    private HashMap<String, Bitmap> loadBitmaps(List<String> selectedPhotosPaths) {
        HashMap<String, Bitmap> map = new HashMap<>();
        for (int i = 0; i < selectedPhotosPaths.size(); i++) {
            String currentPath = selectedPhotosPaths.get(i);
            // Calculate sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateSampleSize(currentPath);
            Bitmap currentItem = ExifBitmapDecoder.decodeFile(currentPath, options);
            map.put(currentPath, currentItem);
        }
        return map;
    }

    /**
     * Calculates the sample size for decoding the bitmap stored at the given path,
     * relative to two thirds of the available width.
     * @param imagePath  The image path to be decoded.
     * @return    The sample size.
     */
    private int calculateSampleSize(String imagePath) {
        // Returns 1, full size, when detached, since the density lookup below needs the activity.
        if ((getActivity()) == null) return 1;
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception e) {
        }
        if (options == null) return 1;
        options.inJustDecodeBounds = true;
        // Only bounds are read, and outWidth is the width as stored in the file, before any EXIF
        // rotation.
        BitmapFactory.decodeFile(imagePath, options);
        int origWidth = options.outWidth;
        float density = (getActivity()).getResources().getDisplayMetrics().density;
        float searchViewWidth = (float) screenWidth - (int) (48 * density + 0.5f);
        float scaledSize = searchViewWidth / 3f * 2f;
        // Target is two thirds of the screen width minus 48 dp, rounded to the nearest whole
        // ratio. At 1080 px and density 3.0, (1080 - 144) / 3 * 2 = 624, so a 4000-pixel-wide file
        // gives (int)(6.41 + 0.5) = 6. A result of 0 or 1 decodes at full size, as BitmapFactory
        // treats values below 1 as 1.
        return (int) (origWidth / scaledSize + 0.5f);
    }

    private void showHintOnce() {
        // getInstance is called with the activity before each static accessor on LongPicPrefs.
        LongPicPrefs.getInstance(getActivity());
        boolean firstToPin = LongPicPrefs.isFirstLongPic();
        if (!firstToPin) return;
        LongPicPrefs.getInstance(getActivity());
        // The flag is marked before the hint is drawn, so the hint appears only on a call where
        // isFirstLongPic reported true.
        LongPicPrefs.markFirstLongPicShown();
        // prepare the view
        showFadingHint();
    }

    /**
     * The hint lives about two seconds: a 500 ms fade-in, a 1000 ms hold, then a 500 ms fade-out,
     * after which the text view is removed from contentLayout.
     */
    private void showFadingHint() {
        // get the text view
        final TextView textView = new TextView(getActivity());
        float density = (getActivity()).getResources().getDisplayMetrics().density;
        // 150 x 50 dp rounded to pixels; at density 3.0 that is 450 x 150.
        int cWidth = (int) (150 * density + 0.5f), cHeight = (int) (50 * density + 0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cWidth, cHeight);
        layoutParams.gravity = Gravity.CENTER;

        // customize it
        textView.setTextColor(0xff22262f);
        textView.setTextSize(14.5f);
        textView.setText(getResources().getString(R.string.fh));
        textView.setGravity(Gravity.CENTER);
        DrawableBuilder builder = new DrawableBuilder();
        builder.cornerRadius = (int) (4.8f * density + 0.5f);
        builder.solidColor = Color.WHITE;
        builder.gradientColors = null;
        GradientDrawable background = builder.build();
        if (Build.VERSION.SDK_INT >= 16) textView.setBackground(background);
        else textView.setBackgroundDrawable(background);
        // set alpha to hide it
        textView.setAlpha(0f);
        // add it to the content view
        contentLayout.addView(textView, layoutParams);

        // create animations
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
        fadeIn.setDuration(500);
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);
        fadeOut.setDuration(500);
        fadeOut.setStartDelay(1000);

        // queue new animations to initials
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade-in still starts the fade-out, so the view still reaches the
                // removal step.
                fadeOut.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.removeView(textView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Removal on cancel as well as on end keeps the hint from staying on screen if the
                // fade-out is stopped.
                contentLayout.removeView(textView);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // start the first animation
        fadeIn.start();
    }

    /**
     * To regularly update values with screen dimensions.
     */
    private void readScreenDimensions() {
        // get the screen dimensions
        WindowManager wm = (WindowManager) (getActivity())
                .getSystemService(Context.WINDOW_SERVICE);
        // If the display query throws, the resource display metrics supply the size instead.
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        // 36 dp and 32 dp in pixels; at density 3.0 these are 108 and 96, the full-ratio values
        // for setMarginRatio and setSpacingRatio.
        verticalMarginPx = (int) (36 * (getActivity()).getResources()
                .getDisplayMetrics().density + 0.5f);
        spacingPx = (int) (32 * (getActivity()).getResources()
                .getDisplayMetrics().density + 0.5f);
    }

    public final void applyBackground(GradientInfo gradientInfo) {
        // Concatenating with "" turns a null color into the text "null", which has no '#', so null
        // behaves like a missing color.
        String startColorStr = gradientInfo.getStartColor() + "";
        String endColorStr = gradientInfo.getEndColor() + "";
        DrawableBuilder builder;

        // One usable color gives a solid fill, and the stored end color is cleared so
        // buildSaveRequest also uses a single color.
        if (startColorStr.contains("#") && !endColorStr.contains("#")) {
            builder = new DrawableBuilder();
            // Color.parseColor throws IllegalArgumentException for a string with '#' that is not a
            // valid color.
            builder.solidColor = Color.parseColor(startColorStr);
            builder.gradientColors = null;
            GradientDrawable background = builder.build();
            if (Build.VERSION.SDK_INT >= 16) backgroundLayer.setBackground(background);
            else backgroundLayer.setBackgroundDrawable(background);
            startColor = gradientInfo.getStartColor() + "";
            endColor = "";
        }
        // Two usable colors give a top-to-bottom gradient. If the start color lacks '#', neither
        // branch runs, and the old background and stored colors stay as they were.
        if (startColorStr.contains("#") && endColorStr.contains("#")) {
            builder = new DrawableBuilder();
            builder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            builder.gradientColors = new int[]{Color.parseColor(startColorStr), Color.parseColor(endColorStr)};
            GradientDrawable background = builder.build();
            if (Build.VERSION.SDK_INT >= 16) backgroundLayer.setBackground(background);
            else backgroundLayer.setBackgroundDrawable(background);
            startColor = gradientInfo.getStartColor() + "";
            endColor = gradientInfo.getEndColor() + "";
        }
        // A non-empty name loads the asset at patterns/img/<name>.wf through AssetDecryptor and
        // tiles it with REPEAT over patternImage.
        if (gradientInfo.getBackgroundImg() != null && !"".equals(gradientInfo.getBackgroundImg())) {
            byte[] rawBackground = AssetDecryptor.readEncryptedAsset(getActivity(),
                    "patterns/img/" + gradientInfo.getBackgroundImg() + ".wf");
            // If the asset bytes come back null, the previous pattern and patternName are left in
            // place.
            if (rawBackground != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(rawBackground, 0, rawBackground.length);
                DrawableBuilder.BitmapBuilder bitmapBuilder = new DrawableBuilder.BitmapBuilder();
                bitmapBuilder.resources = getResources();
                bitmapBuilder.bitmap = bitmap;
                bitmapBuilder.tileMode = Shader.TileMode.REPEAT;
                BitmapDrawable pattern = bitmapBuilder.build();
                if (Build.VERSION.SDK_INT >= 16) patternImage.setBackground(pattern);
                else patternImage.setBackgroundDrawable(pattern);
                patternName = gradientInfo.getBackgroundImg();
            }
        } else {
            // Resource 0 removes the pattern, and the null name keeps buildSaveRequest from adding
            // mask data.
            patternImage.setBackgroundResource(0);
            patternName = null;
        }
    }

    /**
     * A null extraData restores the cached originals. Otherwise the originals go through
     * FilterLoader and result i is set on view i, so the processed list has to keep the input
     * order and length.
     */
    public final void applyFilter(ExtraData extraData) {
        List<Bitmap> newBms;
        if (extraData == null) {
            newBms = collectBitmaps();
        } else {
            newBms = FilterLoader.processBitmaps(getActivity(), extraData,
                    collectBitmaps(), "filter");
        }
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setImageBitmap(newBms.get(i));
        }
    }

    /**
     * Looks up each view's bitmap by its tag path in display order; a path not yet loaded
     * contributes null.
     */
    private List<Bitmap> collectBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (RoundImageView item : imageViews) {
            bitmaps.add(bitmapCache.get(item.getTag()));
        }
        return bitmaps;
    }

    /**
     * Set a ratio for multiplying the default vertical margin.
     *
     * @param ratio A ratio between [0,1].
     */
    public final void setMarginRatio(float ratio) {
        this.marginRatio = ratio;
        // At density 3.0 the full margin is 108 px, so a ratio of 0.5 gives 54 px above and below
        // the container.
        int vertical_margin = (int) (verticalMarginPx * ratio);
        int horizontal_margin = (int) (24 * (getActivity()).getResources()
                .getDisplayMetrics().density + 0.5f);
        // add this space to each view
        FrameLayout.LayoutParams itemsContainerParams = (FrameLayout.LayoutParams) itemsContainer.getLayoutParams();
        itemsContainerParams.topMargin = vertical_margin;
        itemsContainerParams.bottomMargin = vertical_margin;
        itemsContainer.setLayoutParams(itemsContainerParams);
        for (int i = 0; i < imageViews.size(); i++) {
            // apply to imageview
            RoundImageView currentImage = imageViews.get(i);
            ConstraintLayout.LayoutParams
                    currentImageParams = (ConstraintLayout.LayoutParams) currentImage.getLayoutParams();
            // Only the width changes: with a 54 px margin on a 1080 px screen, 1080 - 144 - 108 =
            // 828.
            currentImageParams.width = screenWidth - (horizontal_margin << 1) - (vertical_margin << 1);
            currentImage.setLayoutParams(currentImageParams);
            // fit image view to its best size
            fitImageMatrix(currentImage);
            centerImage(currentImage);
        }
    }

    /**
     * Set a ratio for multiplying the default distance between adjacent photos.
     *
     * @param ratio A ratio between [0,1].
     */
    public final void setSpacingRatio(float ratio) {
        this.spacingRatio = ratio;
        // Spacing grows with index: 96 px at ratio 0.5 gives 48, so the third photo (i = 2) sits
        // 96 px below its stored top, while the first never moves.
        int spacing = (int) (spacingPx * ratio);
        // adjust the vertical location of each photo
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView currentImage = imageViews.get(i);
            ConstraintLayout.LayoutParams
                    currentImageParams = (ConstraintLayout.LayoutParams) currentImage.getLayoutParams();
            currentImageParams.topMargin = itemTops.get(i) + spacing * i;
            currentImage.setLayoutParams(currentImageParams);
        }
        // Redraws the container after the top margins change.
        itemsContainer.invalidate();
    }

    /**
     * Set the corner radius for all photos.
     *
     * @param radius A percentage value between [0,100]
     */
    public final void setCornerRatio(float radius) {
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView currentImage = imageViews.get(i);
            float width = currentImage.getWidth(), height = currentImage.getHeight();
            // The radius is the given percentage of half the shorter side: a 900x600 view at 50
            // gets 0.5 * 300 = 150. A view not yet laid out reports size 0 and gets radius 0.
            float diameter = width > height ? (radius / 100f) * (height / 2f) : (radius / 100f) * (width / 2f);
            currentImage.setRoundCornerRadius(diameter);
        }
    }

    /**
     * Changes the order of photos.
     *
     * @param imageIndex1 Index of first image view.
     * @param imageIndex2 Index of second image view.
     * @param scrollDown  A boolean for scolling down the scrollview.
     */
    private void swapItems(int imageIndex1, int imageIndex2, boolean scrollDown) {
        // get the two image views
        RoundImageView v1 = imageViews.get(imageIndex1);
        RoundImageView v2 = imageViews.get(imageIndex2);
        // swap the tops as well
        v1.getLayoutParams();
        ConstraintLayout.LayoutParams
                params2 = (ConstraintLayout.LayoutParams) v2.getLayoutParams();
        int topY1 = itemTops.get(imageIndex1);
        int topY2 = itemTops.get(imageIndex2);
        // The lower view takes the upper view's old top and the upper view starts right after it:
        // with tops 0 and 1248 and a lower view 700 tall, the new tops are 0 for v2 and 700 for
        // v1.
        itemTops.set(imageIndex1, topY1 + params2.height);
        itemTops.set(imageIndex2, topY1);
        // do the same thing on layout parameters (3 is the top anchor)
        constraintSet.setMargin(v1.getId(), ConstraintSet.TOP, topY1 + params2.height);
        constraintSet.setMargin(v2.getId(), ConstraintSet.TOP, topY1);
        // scroll down the scrollview
        if (scrollDown) {
            scrollView.smoothScrollTo(0, (int) imageViews.get(imageIndex1).getY() +
                    imageViews.get(imageIndex2).getHeight());
        } else {
            scrollView.smoothScrollTo(0, (int) imageViews.get(imageIndex1).getY());
        }
        // apply the new constraints to the layout
        TransitionManager.beginDelayedTransition(itemsContainer);
        constraintSet.applyTo(itemsContainer);

        // keep the lists in the new order
        Collections.swap(imageViews, imageIndex1, imageIndex2);
        Collections.swap(itemTops, imageIndex1, imageIndex2);
        Collections.swap(photoPaths, imageIndex1, imageIndex2);
        // re-apply spacings and margins
        setMarginRatio(marginRatio);
        setSpacingRatio(spacingRatio);
    }

    /**
     * Moves the selected photo up.
     */
    private void moveUp() {
        // retrieve the index of image view to process
        int iIndex = imageViews.indexOf(selectedImage);
        // Nothing happens when no photo is selected or the selection is already first.
        if (iIndex == -1 || iIndex == 0) return;
        // swap the selected item with the one above
        swapItems(iIndex - 1, iIndex, false);
        // update the selected object
        selectedImage = imageViews.get(iIndex - 1);
        if ((iIndex - 1) == 0) moveUpButton.setBackgroundResource(R.drawable.pp);
        moveDownButton.setBackgroundResource(R.drawable.pm);
    }

    /**
     * Moves the selected photo down.
     */
    private void moveDown() {
        // retrieve the index of image view to process
        int iIndex = imageViews.indexOf(selectedImage);
        // Nothing happens when no photo is selected or the selection is already last.
        if (iIndex == -1 || iIndex == imageViews.size() - 1) return;
        // swap the selected item with the one below
        swapItems(iIndex, iIndex + 1, true);
        // update the selected object
        selectedImage = imageViews.get(iIndex + 1);
        if ((iIndex + 1) == (imageViews.size() - 1))
            moveDownButton.setBackgroundResource(R.drawable.pn);
        moveUpButton.setBackgroundResource(R.drawable.po);
    }

    /**
     * Collapses or expands the ScrollView.
     */
    private void toggleExpand() {
        // Without a listener the toggle changes neither the state nor the views.
        if (toggleListener == null) return;
        expanded = !expanded;
        float ddiff = 0f;
        if (expanded) {
            scrollView.setPadding(0, 0, 0, 0);
            expandButton.setImageResource(R.drawable.ir);
            // Expanded removes the ScrollView's bottom padding and shifts the icon down by the
            // same dimension. Collapsed restores the padding and moves the icon back to 0, each
            // move taking 200 ms.
            ddiff = getResources().getDimensionPixelSize(R.dimen.e3);
        } else {
            scrollView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.e3));
            expandButton.setImageResource(R.drawable.iq);
        }
        expandButton.animate().translationY(ddiff).setDuration(200).start();

        // notify the listener
        toggleListener.onExpandChanged(expanded);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Drops the fragment's references to the decoded bitmaps; the cache is null from here on.
        bitmapCache = null;// release original bitmaps from the memory
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);

    }

    /**
     * Gets the new expanded state after each toggle; toggleExpand does nothing unless
     * toggleListener is set.
     */
    public interface PhotoToggleListener {
        void onExpandChanged(boolean expanded);
    }

    /**
     * doInBackground fills bitmapCache on the worker thread; onPostExecute then runs on the main
     * thread, where the views are touched.
     */
    final class BitmapLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            bitmapCache = loadBitmaps(photoPaths);
            return null;
        }

        @Override
        protected void onPostExecute(final String response) {
            showLoadedBitmaps(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private void showLoadedBitmaps(String response) {
            // Calls AsyncTask's own onPostExecute, the method this class overrides to reach here.
            super.onPostExecute(response);
            if ((getActivity()) == null) return;

            // swap bitmaps on the items via delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The loop runs once per view. Duplicate paths share one cache entry.
                    // fitImageMatrix reads the view's laid-out size, which is zero before layout.
                    for (int i = 0; i < imageViews.size(); i++) {
                        RoundImageView currentItem = imageViews.get(i);
                        currentItem.setImageBitmap(bitmapCache.get(photoPaths.get(i)));
                        fitImageMatrix(currentItem);
                    }
                }
            }, 200);
        }
    }

    /**
     * Turns the poster into a Scene with one background layer sized to backgroundLayer, followed
     * by one layer per photo in display order, each naming its source file by path.
     */
    public final Scene buildSaveRequest() {
        int mWidth = backgroundLayer.getWidth();
        int mHeight = backgroundLayer.getHeight();
        Scene scene = new Scene();

        FrameLayout.LayoutParams adjustParams = (FrameLayout.LayoutParams) itemsContainer.getLayoutParams();
        // This Rect holds the container's four margins as left, top, right and bottom, not corner
        // coordinates.
        scene.bounds = new Rect(adjustParams.leftMargin, adjustParams.topMargin, adjustParams.rightMargin, adjustParams.bottomMargin);
        // The poster's height at a width of 480: a 936 x 6000 poster gives 6000 * 480 / 936 =
        // 3076, and any height above 15600 at that width is capped at 8000. It must be called
        // after layout, because a width of 0 makes this integer division throw
        // ArithmeticException.
        int depth = mHeight * 480 / mWidth;
        scene.depth = depth > 8000 ? 8000 : depth;
        scene.width = mWidth;
        scene.height = mHeight;
        StringBuilder nameBuilder = new StringBuilder();
        BelribexApplication.Companion companion = BelribexApplication.Companion;
        BelribexApplication belribexApplication = BelribexApplication.getInstance();
        if (belribexApplication == null) {
            // Throws the Kotlin UninitializedPropertyAccessException when the application instance
            // is missing, so the path below is never built from null.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("thisApp");
        }
        // The output path is <external root>/DCIM/<current time in milliseconds>.jpg.
        scene.name = nameBuilder.append(AppStorage.externalRoot(belribexApplication)).append("/DCIM/")
                .append(System.currentTimeMillis()).append(".jpg").toString();
        List<ImageLayer> imageLayers = new ArrayList<ImageLayer>();
        ImageLayer layer = new ImageLayer();
        layer.cropRect = new Rect(0, 0, mWidth, mHeight);
        layer.paddingRect = new Rect(0, 0, 0, 0);
        layer.displayRect = new RectF(0, 0, mWidth, mHeight);
        layer.alpha = 0f;
        layer.rotation = 1f;
        layer.shaderColor = 0;
        layer.visible = true;
        // Colors follow the same rule as applyBackground; when no stored color has '#', the layer
        // falls back to white.
        if (startColor.contains("#") && !endColor.contains("#")) {
            layer.colors = new int[]{Color.parseColor(startColor)};
        } else if (startColor.contains("#") && endColor.contains("#")) {
            layer.colors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
            layer.gradientType = ImageLayer.GradientType.LINEAR_GRADIENT;
            layer.direction = ImageLayer.GradientDirection.TOP_BOTTOM;
        } else {
            layer.colors = new int[]{Color.parseColor("#ffffff")};
        }
        if (patternName != null && !patternName.equals("")) {
            // The pattern bytes are read again from the same asset path that applyBackground used.
            layer.maskData = AssetDecryptor.readEncryptedAsset(getActivity(),
                    "patterns/img/" + patternName + ".wf");
            layer.tileMode = Shader.TileMode.REPEAT;
        }
        imageLayers.add(layer);
        for (int i = 0; i < imageViews.size(); i++) {
            RoundImageView imageView = imageViews.get(i);
            ImageLayer mLayer = new ImageLayer();
            mLayer.colorStops = imageView.getRoundCorners();
            // Left, top, right and bottom come from the view's position inside itemsContainer
            // after the latest layout.
            mLayer.cropRect = new Rect(imageView.getLeft(), imageView.getTop(), imageView.getRight(), imageView.getBottom());
            mLayer.paddingRect = new Rect(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom());
            mLayer.displayRect = ImageLayer.getDisplayedImageRect(imageView);
            mLayer.alpha = 0f;
            mLayer.rotation = 1f;
            // The tag still holds the path assigned when the view was created, so every layer
            // points to the right file after reordering.
            mLayer.sourcePath = (String) imageView.getTag();
            mLayer.shaderColor = 1;
            imageLayers.add(mLayer);
        }

        scene.layers = imageLayers;
        return scene;
    }

    /**
     * Scales the image matrix so that the bitmap covers the target image view object.
     *
     * @param view The target image view object.
     */
    private void fitImageMatrix(RoundImageView view) {
        // Returns early when the view's bitmap is not loaded yet, which is always true before
        // BitmapLoadTask finishes.
        if (bitmapCache.get(view.getTag()) == null) return;
        Matrix matrix = view.getImageMatrix();

        float scale = computeFitScale(view);
        matrix.getValues(MATRIX_VALUES);
        float postScale = scale / (float)
                Math.sqrt(Math.pow(MATRIX_VALUES[0], 2) + Math.pow(MATRIX_VALUES[3], 2));
        matrix.postScale(postScale, postScale);
        view.setImageMatrix(matrix);
    }

    /**
     * Figures out the scale at which the image covers the bounds of target image view.
     *
     * @param view The target image view object.
     * @return The calculated scale.
     */
    private float computeFitScale(RoundImageView view) {
        int iIndex = imageViews.indexOf(view);
        // The bitmap is found by index in photoPaths; it matches the view's tag because swapItems
        // keeps both lists in step.
        Bitmap bm = bitmapCache.get(photoPaths.get(iIndex));
        float vW = view.getWidth(), vH = view.getHeight();
        float bW = bm.getWidth(), bH = bm.getHeight();
        // the larger ratio makes the image cover the view
        return Math.max(vW / bW, vH / bH);
    }

    /**
     * Centers the image inside its ImageView object.
     *
     * @param view The ImageView object whose image is centered.
     */
    private static void centerImage(ImageView view) {
        if (view.getDrawable() != null) {
            RectF rect = getImageBounds(view);
            float pDX = rect.left, pDY = rect.top;
            float actualW = rect.right - rect.left, actualH = rect.bottom - rect.top;
            // Moves the image so its mapped rectangle sits in the middle of the view: a 1200-wide
            // image at left 0 in a 900-wide view gets neededDX = -150, a shift of -150.
            float neededDX = (view.getWidth() - actualW) / 2f, neededDY = (view.getHeight() - actualH) / 2f;
            Matrix matrix = view.getImageMatrix();
            matrix.postTranslate(neededDX - pDX, neededDY - pDY);
            view.setImageMatrix(matrix);
        }
    }

    private static RectF getImageBounds(ImageView image) {
        // get the matrix of the ImageView
        Matrix matrix = image.getImageMatrix();

        // Get the intrinsic size + vectors for the bitmap in view to later map
        Rect bounds = image.getDrawable().getBounds();
        float[] values = new float[9];
        matrix.getValues(values);
        float widthScale = values[Matrix.MSCALE_X];
        float heightSkew = values[Matrix.MSKEW_Y];
        // Treats the matrix as a uniform scale plus translation: the drawable's bounds are scaled
        // by this magnitude and offset by the translation, and any rotation is not reflected in
        // the rectangle.
        float totalScale = (float) Math.sqrt(widthScale * widthScale + heightSkew * heightSkew);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        // Create a rectangle describing where the bounds will be on the view
        RectF mappedBounds = new RectF(
                transX,
                transY,
                transX + bounds.width() * totalScale,
                transY + bounds.height() * totalScale);
        return mappedBounds;
    }
}

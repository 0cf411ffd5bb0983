/*
 * Builds an editable poster inside a fragment from a cached poster file and the user's chosen
 * photos, then describes the result as a Scene for export. After the container's first layout,
 * initView checks the cached file against its MD5. loadPosterData then parses the file's JSON
 * chunk, fits the canvas into the container and stacks background, shape-clipped photos, fixed
 * images, a text layer and a watermark as children of contentLayout, in that order. The public
 * methods applyColorConfig, applyFilter and loadPoster change colors, filters or the template. A
 * tap on editable text opens WatermarkDialogActivity, and onActivityResult writes the returned
 * text back. buildSaveRequest reads the live views together with the fields the loaders set
 * (poster config, gradient colors and style, pattern name) to build the layer list.
 */
package com.fenmevia.belribex.pins.ui.poster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.pins.template.Challenge;
import com.fenmevia.belribex.pins.poster.GradientInfo;
import com.fenmevia.belribex.pins.poster.Poster;
import com.fenmevia.belribex.pins.render.SvgPathParser;
import com.fenmevia.belribex.pins.render.TextRenderer;
import com.fenmevia.belribex.pins.render.WfFileReader;
import com.fenmevia.belribex.pins.ui.activity.WatermarkDialogActivity;
import com.fenmevia.belribex.pins.widget.PathClipLayout;
import com.fenmevia.belribex.pins.widget.TextStyleView;
import com.fenmevia.belribex.pins.widget.ZoomImageView;
import com.fenmevia.belribex.util.CacheDirs;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.ImageLayer;
import com.belribex.adjust.Scene;
import com.belribex.chunk.AssetDecryptor;
import com.belribex.bitmap.ExifBitmapDecoder;
import com.belribex.commons.util.AppStorage;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.belribex.util.FileCopier;
import com.belribex.filter.FilterLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * 海报编辑器
 */
public class PosterEditFragment extends BaseFragment {

    private static final String TAG = PosterEditFragment.class.getSimpleName();
    /**
     * 内容展示布局
     */
    private FrameLayout contentLayout;
    /**
     * 容器宽度
     */
    private int containerWidth;
    /**
     * 容器高度
     */
    private int containerHeight;
    /**
     * 画布缩放比
     * 画布高宽比和容器不同时，画布展示可能有缩放
     */
    private float posterScale = 1.0f;
    /**
     * 海报文件路径
     */
    private String posterPath;
    /**
     * 选择的图片
     */
    private List<String> imagePaths;
    /**
     * 海报数据
     */
    private Poster posterConfig = null;
    /**
     * 缓存原图bitmap
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Raw encoded bytes of each fixed image, keyed by the view that shows it; reset to null at the
     * start of every load and filled again by addImages.
     */
    private HashMap<ImageView, byte[]> imageViewBytes;
    /**
     * 滤镜参数，没有用户指定滤镜时为null
     */
    private ExtraData filterParam = null;

    /**
     * The poster item from the fragment arguments; its URL and MD5 are what findCachedPoster uses
     * to locate and verify the local poster file.
     */
    private Challenge posterItem;
    /**
     * 形状展示图层
     */
    private List<View> shapeViews;
    /**
     * The PathClipLayout wrapping each entry of shapeViews, at the same index, since addShapes
     * appends to both lists together.
     */
    private List<View> shapeContainers;
    /**
     * 文字展示图层
     */
    private TextStyleView textLayer;
    /**
     * 背景
     */
    private ImageView backgroundView;
    /**
     * 水印
     */
    private ImageView watermarkView;
    /**
     * 正在编辑的文字对象
     */
    private Poster.PosterText editingText;
    /**
     * 背景渐变色
     */
    private int[] gradientColors;
    /**
     * Gradient style used by buildSaveRequest: 1 horizontal, 2 vertical, 3 radial, any other value
     * takes its fallback branch. Set by applyBackground on load and by applyColorConfig on
     * recoloring.
     */
    private int colorStyle;
    /**
     * Radius of the radial background, half the larger container side; reset to 0 on each load and
     * set only by applyBackground for style 3.
     */
    private float gradientRadius;
    /**
     * Pattern asset name, or null. buildSaveRequest re-reads the asset by this name.
     */
    private String backgroundImgName;

    /**
     * Stores the photo list under "img" and the poster item under "data"; initView's layout
     * callback reads back both keys and loads nothing unless both are non-null.
     */
    public static PosterEditFragment newInstance(ArrayList<String> imagePaths, Challenge posterItem) {
        PosterEditFragment posterEditFragment = new PosterEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("img", imagePaths);
        args.putParcelable("data", posterItem);
        posterEditFragment.setArguments(args);
        return posterEditFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onViewClick must run before initView, because it assigns contentLayout, and initView
        // registers its layout listener on that view.
        View view = inflater.inflate(R.layout.eu, container, false);
        onViewClick(view);
        initView();
        return view;
    }

    @Override
    public final void onViewClick(View v) {
        // Binds contentLayout and adds backgroundView as its first child, so the pattern drawn on
        // backgroundView sits beneath every layer added later.
        contentLayout = (FrameLayout) v.findViewById(R.id.qj);
        backgroundView = new ImageView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        contentLayout.addView(backgroundView, layoutParams);
    }

    @Override
    public final void initView() {

        // The lists are created here, before any load, because loadPoster clears them and
        // addShapes and applyFilter index into them.
        shapeViews = new ArrayList<>();
        shapeContainers = new ArrayList<>();

        // 容器布局完成，执行读取数据和调整容器尺寸
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 布局完成后只读取一次尺寸即可
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // 记录容器大小
                containerWidth = contentLayout.getWidth();
                containerHeight = contentLayout.getHeight();

                Bundle bundle = getArguments();

                if (bundle != null) {
                    // 选择的图片
                    imagePaths = (List<String>) bundle.getSerializable("img");
                    // 选择的海报
                    posterItem = bundle.getParcelable("data");
                    // When the poster file is not cached, or fails the MD5 check, posterPath stays
                    // null and the container stays empty until loadPoster is called with a path.
                    if (imagePaths != null && posterItem != null) {

                        String cached = findCachedPoster(posterItem);
                        posterPath = cached;
                        // 加载缓存的海报
                        if (cached != null) {
                            loadPosterData();
                        }
                    }
                }
            }
        });

    }

    /**
     * 读取另一个海报，并重新应用已选滤镜
     * @param in 海报路径
     */
    public final void loadPoster(String in) {
        // A null path does nothing at all, so the poster currently shown stays in place.
        posterPath = in;
        if (posterPath != null) {
            // Removing all children also removes backgroundView, so it is added back first to stay
            // the bottom layer. Its pattern is cleared, and the container falls back to white
            // until the new poster's background is applied.
            contentLayout.removeAllViews();
            shapeViews.clear();
            shapeContainers.clear();
            textLayer = null;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            contentLayout.addView(backgroundView, layoutParams);
            backgroundView.setBackgroundResource(0);
            contentLayout.setBackgroundColor(Color.WHITE);
            loadPosterData();
            // The filter last passed to applyFilter is reapplied so the new poster's shape photos
            // match. With no filter set, applyFilter is not called here, so shape photos keep the
            // bitmap from addShapes and get no TouchHandler from this path.
            if (filterParam != null) {
                applyFilter(filterParam);
            }
        }
    }

    /**
     * 查找本地缓存的海报
     */
    private String findCachedPoster(Challenge posterItem) {
        // Returns a path only when a file named after the URL's last segment exists in the poster
        // cache directory and its MD5 equals the item's; otherwise it returns null.
        String posterPath = null;

        String posterURL = posterItem.getUrl();
        String md5 = posterItem.getMd5();
        if (posterURL != null && md5 != null) {
            int i = posterURL.lastIndexOf("/");
            if (i > 0 && i < posterURL.length()) {

                // The substring keeps the leading slash, so it appends straight onto the directory
                // path. For a URL ending in "/a/poster.wf" the file is "<posterDir>/poster.wf".
                // The check i > 0 rejects URLs with no slash or with only a leading one.
                String fileName = posterURL.substring(i, posterURL.length());

                File dir = CacheDirs.posterDir(getActivity());
                String filePath = dir.getAbsolutePath() + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    String fileMd5 = CryptoUtils.md5File(file);

                    if (fileMd5 != null && fileMd5.equals(md5)) {
                        posterPath = filePath;
                    }
                }
            }
        }
        return posterPath;
    }

    /**
     * 读取海报等数据并加载到视图中
     */
    private void loadPosterData() {
        // Reset here so entries keyed by the previous poster's views do not carry over; addImages
        // fills it again.
        imageViewBytes = null;

        WfFileReader.WfChunk wfFileChunk;
        try {

            // 读取JSON数据
            int imgSize = imagePaths.size();
            wfFileChunk = WfFileReader.readChunk(posterPath, 1, imgSize);

            if (wfFileChunk != null && wfFileChunk.data != null) {

                // 解析JSON，得到海报数据
                String posterJson = new String(wfFileChunk.data);

                // poster_watermark字段可能为空数组，gson无法解析成对象，替换为空对象
                posterJson = posterJson.replace("poster_watermark\":[]", "poster_watermark\":{}");
                // color_style 为字符串时在值前补 0，使空字符串也能解析为整数
                posterJson = posterJson.replace("color_style\":\"", "color_style\":\"0");

                // 读取到海报数据对象
                posterConfig = new Gson().fromJson(posterJson, Poster.class);

                // After the edits above, a color_style of "" becomes "0" and "2" becomes "02", and
                // both parse as integers. The steps below run in a fixed order because each one
                // appends to contentLayout, so later layers draw above earlier ones. The scale is
                // computed first because every position depends on it.
                if (posterConfig != null) {

                    // 布局时若容器高宽比和画布不同，会有一定缩放，记录缩放比
                    float scale = applyCanvasScale(posterConfig);

                    // 海报缩放比
                    posterScale = scale;

                    // 设置背景
                    applyBackground(posterConfig);

                    // 添加形状
                    addShapes(posterConfig, scale);

                    // 添加单图
                    addImages(posterConfig, scale);

                    // 添加文字
                    addTexts(posterConfig, scale);

                    // 添加水印
                    addWatermark(posterConfig, scale);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught. A failed chunk read ends loading at that point: layers
            // added before the failure stay on screen and later ones are never added.
            // Color.parseColor throws IllegalArgumentException on an unrecognized color, and that
            // exception is not caught here.
            e.printStackTrace();
        }
    }

    /**
     * 画布缩放
     */
    private float applyCanvasScale(Poster poster) {
        float scale;

        float originWidth = poster.getCanvas_width();
        float originHeight = poster.getCanvas_height();

        // 画布高宽比
        float canvasHW = originHeight / originWidth;
        float widthWillBe, heightWillBe;
        // 处理画布缩放
        if (containerWidth / originWidth < containerHeight / originHeight) {
            widthWillBe = containerWidth;
            heightWillBe = (int) (widthWillBe * canvasHW);
            // 以宽为准
            scale = containerWidth / originWidth;
        } else {
            // 以高为准
            heightWillBe = containerHeight;
            widthWillBe = (int) (heightWillBe / canvasHW);
            scale = containerHeight / originHeight;
        }

        // The leftover space is split equally on both sides to center the canvas. In the example
        // above, deltaX = (1080 - 843) / 2 = 118.5, which the cast below turns into a left margin
        // of 118; deltaY is 0.
        float deltaX = (containerWidth - widthWillBe) / 2;
        float deltaY = (containerHeight - heightWillBe) / 2;

        // The cast requires contentLayout to sit in a FrameLayout. The size set here is what
        // buildSaveRequest later reads as the scene size.
        FrameLayout.LayoutParams contentLayoutLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutLayoutParams.width = (int) widthWillBe;
        contentLayoutLayoutParams.height = (int) heightWillBe;
        contentLayoutLayoutParams.leftMargin = (int) deltaX;
        contentLayoutLayoutParams.topMargin = (int) deltaY;

        contentLayout.setLayoutParams(contentLayoutLayoutParams);

        return scale;
    }

    /**
     * 设置背景颜色
     */
    private void applyBackground(Poster poster) {
        // State is reset first so that a previous poster's colors, style or radius do not carry
        // into buildSaveRequest.
        gradientColors = null;
        colorStyle = 0;
        gradientRadius = 0;
        List<String> background_color = poster.getBackground_color();
        if (background_color != null && background_color.size() > 0) {
            // Two or more colors form a gradient whose look depends on color_style; a single color
            // is painted solid in the else branch below.
            if (background_color.size() >= 2) {

                // 设置渐变
                int[] colors = new int[background_color.size()];

                // Every listed color must parse, or Color.parseColor throws and the rest of
                // loading stops.
                for (int i = 0; i < background_color.size(); i++) {
                    colors[i] = Color.parseColor(background_color.get(i));
                }
                gradientColors = colors;
                int color_style = poster.getColor_style();
                colorStyle = color_style;
                if (color_style == 1) {
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    contentLayout.setBackgroundDrawable(drawable);
                } else if (color_style == 2) {
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    contentLayout.setBackgroundDrawable(drawable);
                } else if (color_style == 3) {
                    // The radius is half the larger container side, not the canvas side. A
                    // 1080x1500 container gives 750. The integer division drops the half pixel
                    // when that side is odd.
                    float gradientR = 0;

                    // 得到容器的宽高中较大的，来确定甜甜圈半径
                    if (containerHeight > containerWidth)
                        gradientR = containerHeight / 2;
                    else
                        gradientR = containerWidth / 2;
                    gradientRadius = gradientR;

                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                    drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    // 半径需根据画布大小适配
                    drawable.setGradientRadius(gradientR);
                    contentLayout.setBackgroundDrawable(drawable);
                } else {
                    // 无渐变样式，取第一个颜色
                    contentLayout.setBackgroundColor(colors[0]);
                    // colorStyle is forced to 0 so buildSaveRequest takes its fallback branch for
                    // this case, while all the parsed colors are kept in gradientColors.
                    colorStyle = 0;
                }
            } else {
                // 颜色数小于2，取第一个颜色
                String color = background_color.get(0);
                // A null first color leaves the background unchanged and gradientColors null, so
                // buildSaveRequest exports white.
                if (color != null) {
                    contentLayout.setBackgroundColor(Color.parseColor(color));
                    // A one-element array lets buildSaveRequest export a solid background through
                    // the same gradient path it uses for multiple colors.
                    gradientColors = new int[]{Color.parseColor(color)};
                }
            }
        }
    }

    /**
     * 加载形状
     */
    private void addShapes(Poster poster, float scale) {
        // Each shape becomes a PathClipLayout sized to its scaled box, holding a ZoomImageView.
        // Shape i gets chosen photo i. Shapes beyond the photo count keep a white background and
        // no tag.
        List<Poster.PosterShape> posterShapes = poster.getPoster_shapes();
        if (posterShapes != null && posterShapes.size() > 0) {

            for (int i = 0; i < posterShapes.size(); i++) {
                Poster.PosterShape posterShape = posterShapes.get(i);
                if (posterShape != null) {

                    // 形状位置坐标
                    List<Poster.PosterShape.Point2> points = posterShape.getPoints();

                    // The first point gives left and top, the second gives right and bottom. With
                    // scale 1.5, points (100,200) and (500,600) give margins 150 and 300 and a
                    // 600x600 box. Each edge is truncated separately, so the size can differ by a
                    // pixel from scaling the raw width.
                    if (points != null && points.size() >= 2) {
                        Poster.PosterShape.Point2 rb = points.get(0);
                        Poster.PosterShape.Point2 lt = points.get(1);
                        if (rb != null && lt != null) {

                            String svg = posterShape.getSvg();
                            if (svg != null) {
                                // 解析SVG得到形状
                                Path shapePath = SvgPathParser.parse(svg);

                                int srcLeft = (int) (rb.getX() * scale);
                                int srcTop = (int) (rb.getY() * scale);
                                int srcRight = (int) (lt.getX() * scale);
                                int srcBottom = (int) (lt.getY() * scale);

                                int width = srcRight - srcLeft;
                                int height = srcBottom - srcTop;
                                //imageView
                                ZoomImageView imageView = new ZoomImageView(getActivity());
                                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                                imageView.setBackgroundColor(Color.parseColor("#ffffff"));
                                imageView.setNeedBitmapTrans(true);

                                if (i < imagePaths.size()) {

                                    String src = imagePaths.get(0 + i);

                                    if (src != null) {
                                        // Photos are sampled down toward half the container width
                                        // and cached by path, so applyFilter can start from the
                                        // unfiltered original every time. A failed decode still
                                        // puts null into the cache under that path.
                                        Bitmap bitmap = decodeScaled(src, null, containerWidth / 2.0F);
                                        if (bitmapCache == null) {
                                            bitmapCache = new HashMap<>();
                                        }
                                        bitmapCache.put(src, bitmap);

                                        //imageview
                                        imageView.setTag(src);
                                        if (bitmap != null) {
                                            imageView.setBitmapAndInit(bitmap);
                                        }
                                    }
                                }
                                //layout
                                PathClipLayout clipLayout = new PathClipLayout(getActivity());
                                clipLayout.setPath(shapePath);
                                // The SVG string is read back in buildSaveRequest as the layer label.
                                // The image view's tag becomes that layer's source path.
                                clipLayout.setTag(svg);
                                ViewGroup.LayoutParams layoutp = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                                clipLayout.addView(imageView, layoutp);
                                FrameLayout.LayoutParams clipLayoutp = new FrameLayout.LayoutParams(width, height);
                                clipLayoutp.leftMargin = srcLeft;
                                clipLayoutp.topMargin = srcTop;
                                contentLayout.addView(clipLayout, clipLayoutp);

                                // Both lists grow together, so index k in each refers to the same
                                // shape; applyFilter pairs shapeViews index k with the k-th
                                // filtered bitmap.
                                shapeViews.add(imageView);
                                shapeContainers.add(clipLayout);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载图片
     */
    private void addImages(Poster poster, float scale) throws IOException {
        // Fixed images come from chunks inside the poster file addressed by data_id, not from the
        // user's photos, and they are not touched by filters.
        List<Poster.PosterImage> posterImages = poster.getPoster_image();
        if (posterImages != null && posterImages.size() > 0) {
            for (int i = 0; i < posterImages.size(); i++) {
                Poster.PosterImage posterImage = posterImages.get(i);
                if (posterImage == null)
                    continue;
                List<Poster.PosterImage.Point2> points = posterImage.getPoints();
                if (points == null || points.size() < 2)
                    continue;
                Poster.PosterImage.Point2 rb = points.get(0);
                Poster.PosterImage.Point2 lt = points.get(1);
                if (rb == null || lt == null)
                    continue;
                int data_id = posterImage.getData_id();
                WfFileReader.WfChunk wfFileChunk = WfFileReader.readChunk(posterPath, 3, data_id);
                if (wfFileChunk != null && wfFileChunk.data != null) {
                    byte[] chunkData = wfFileChunk.data;
                    int srcLeft = (int) (rb.getX() * scale);
                    int srcTop = (int) (rb.getY() * scale);
                    int srcRight = (int) (lt.getX() * scale);
                    int srcBottom = (int) (lt.getY() * scale);

                    int width = srcRight - srcLeft;
                    int height = srcBottom - srcTop;

                    // The view is added before decoding, so it takes its place in the stacking
                    // order even when the decode returns null.
                    ImageView imageView = new ImageView(getActivity());
                    FrameLayout.LayoutParams clipLayoutp = new FrameLayout.LayoutParams(width, height);
                    clipLayoutp.leftMargin = srcLeft;
                    clipLayoutp.topMargin = srcTop;
                    contentLayout.addView(imageView, clipLayoutp);

                    // 自适应
                    Bitmap bitmap = decodeScaled(null, chunkData, width);

                    // The sample size compares the image's longer side with the box width. A
                    // 1200x800 chunk in a 300 px wide box samples by 4 and decodes to 300x200.
                    if (imageViewBytes == null)
                        imageViewBytes = new HashMap<>();

                    imageViewBytes.put(imageView, chunkData);

                    // The decoded bitmap is the tag, which buildSaveRequest saves as a PNG for export.
                    // If decoding fails, the view has no drawable and is left out of the export.
                    imageView.setTag(bitmap);
                    // 展示到对应区域
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 文本框
     */
    private void addTexts(Poster poster, float scale) {
        // One full-size TextStyleView holds every text. It gets the same scale used to position
        // the other layers, and it sits above the images added before it.
        List<Poster.PosterText> posterTexts = poster.getPoster_text();
        if (posterTexts != null && posterTexts.size() > 0) {

            // 准备好文字图层
            textLayer = new TextStyleView(getActivity());
            FrameLayout.LayoutParams text = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            contentLayout.addView(textLayer, text);

            textLayer.setScale(scale);

            // 拦截单击事件
            textLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN starts a hit test. The test uses the posterScale field,
                    // which loadPosterData sets to the same value as this scale. Returning false
                    // leaves the event unconsumed, so the view's own touch handling still receives
                    // it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (posterConfig != null) {
                            handleTextTouch(posterScale, event.getX(), event.getY());
                        }
                    }
                    return false;
                }
            });

            // 循环加入文字
            for (Poster.PosterText posterText : posterTexts) {

                List<Poster.PosterText.Point2> points = posterText.getPoints();
                if (points == null || points.size() < 2)
                    continue;
                Poster.PosterText.Point2 rb = points.get(0);
                Poster.PosterText.Point2 lt = points.get(1);
                if (rb == null || lt == null)
                    continue;

                // A text needs two non-null points to be listed. A text with null content is left
                // out even when its points are valid, so hit testing and export never see it.
                if (posterText.getText() != null) {
                    if (textLayer.textBeanList == null) {
                        textLayer.textBeanList = new ArrayList<>();
                    }
                    textLayer.textBeanList.add(posterText);
                }
            }
        }
    }

    /**
     * 水印
     */
    private void addWatermark(Poster poster, float scale) throws IOException {
        // A single watermark is placed with the same box math as the images. It is decoded at full
        // size rather than through decodeScaled, and FIT_CENTER keeps its aspect ratio inside the
        // box.
        Poster.Watermark posterWatermark = poster.getPoster_watermark();
        if (posterWatermark != null) {
            List<Poster.Watermark.Point2> points = posterWatermark.getPoints();
            if (points == null || points.size() < 2)
                return;
            Poster.Watermark.Point2 rb = points.get(0);
            Poster.Watermark.Point2 lt = points.get(1);
            if (rb == null || lt == null)
                return;
            int data_id = posterWatermark.getData_id();
            WfFileReader.WfChunk wfFileChunk = WfFileReader.readChunk(posterPath, 3, data_id);
            if (wfFileChunk != null && wfFileChunk.data != null) {
                byte[] chunkData = wfFileChunk.data;

                int srcLeft = (int) (rb.getX() * scale);
                int srcTop = (int) (rb.getY() * scale);
                int srcRight = (int) (lt.getX() * scale);
                int srcBottom = (int) (lt.getY() * scale);

                int width = srcRight - srcLeft;
                int height = srcBottom - srcTop;

                watermarkView = new ImageView(getActivity());
                FrameLayout.LayoutParams clipLayoutp = new FrameLayout.LayoutParams(width, height);
                clipLayoutp.leftMargin = srcLeft;
                clipLayoutp.topMargin = srcTop;
                contentLayout.addView(watermarkView, clipLayoutp);

                // 水印单独解码
                Bitmap bitmap = BitmapFactory.decodeByteArray(chunkData, 0, chunkData.length);

                watermarkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // buildSaveRequest exports this tag as PNG bytes; if decoding returned null, the
                // tag is null and the watermark is left out of the export.
                watermarkView.setTag(bitmap);
                watermarkView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 得到点击了哪个文本框
     */
    private void handleTextTouch(float posterScale, float clickX, float clickY) {

        // Each text box is converted to view coordinates with the same truncation used for layout,
        // and edges count as inside. With scale 1.5, box (100,200)-(500,600) covers x 150 to 750
        // and y 300 to 900.
        if (textLayer == null)
            return;

        List<Poster.PosterText> posterTexts = textLayer.getTextBeanList();

        if (posterTexts != null && posterTexts.size() > 0) {

            // 循环所有文字
            for (int i = 0; i < posterTexts.size(); i++) {

                Poster.PosterText posterText = posterTexts.get(i);
                if (posterText == null)
                    continue;
                List<Poster.PosterText.Point2> points = posterText.getPoints();
                if (points == null || points.size() < 2)
                    continue;

                Poster.PosterText.Point2 rb = points.get(0);
                Poster.PosterText.Point2 lt = points.get(1);
                if (rb == null || lt == null)
                    continue;

                int srcLeft = (int) (rb.getX() * posterScale);
                int srcTop = (int) (rb.getY() * posterScale);
                int srcRight = (int) (lt.getX() * posterScale);
                int srcBottom = (int) (lt.getY() * posterScale);

                // The first box in list order that contains the tap ends the search. A text whose
                // type is not 1 also ends it without opening the editor, so an editable text later
                // in the list under the same point is never reached.
                if (clickX >= srcLeft && clickX <= srcRight && clickY >= srcTop && clickY <= srcBottom) {
                    if (posterText.getText_type() == 1) {
                        editingText = posterText;
                        openTextEditor(posterText.getText(), posterText.getMax_length());
                    }
                    return;
                }
            }
        }
    }

    /**
     * 打开文本输入界面, 用户可编辑文本
     */
    private void openTextEditor(String txt, int maxLength) {

        // 打开编辑对话框
        Intent intent = new Intent(getActivity(), WatermarkDialogActivity.class);
        // The dialog receives type 0, the current text and the length limit. Request code 100 is
        // the value onActivityResult checks, and editingText, set before this call, tells it which
        // text to update.
        int code = 0;
        int limit = maxLength;
        String text = txt;

        Bundle bundle = new Bundle();
        bundle.putInt("type", code);
        bundle.putString("text", text);
        bundle.putInt("max_length", limit);
        intent.putExtras(bundle);
        //进入编辑界面
        startActivityForResult(intent, 100);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 100 is applied. The returned "text" may be null and is
        // stored as it is.
        if (resultCode == RESULT_OK && requestCode == 100) {

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            // 将编辑好的回调的text，跟当前编辑的文字对象捆绑在一起，设置到文字图层中，重新绘制文字图层
            String text = extras.getString("text");

            if (editingText != null && textLayer != null) {

                List<Poster.PosterText> posterTexts = textLayer.getTextBeanList();

                if (posterTexts != null && posterTexts.size() > 0) {

                    // The index is looked up before setText so setTextBeanAt replaces the slot
                    // holding the same object. setText already changes the shared object in place,
                    // and invalidate then redraws the layer.
                    int position = posterTexts.indexOf(editingText);

                    editingText.setText(text);

                    textLayer.setTextBeanAt(position, editingText);

                    textLayer.invalidate();
                }
            }
        }
    }

    /**
     * 根据配色参数设置背景色和背景图
     */
    public final void applyColorConfig(GradientInfo colorConfig) {
        // Concatenating with "" turns a null color into "null", which contains no '#'. A missing
        // start color therefore leaves the color background untouched, and a missing end color
        // selects single-color mode.
        String startColr = "" + colorConfig.getStartColor();
        String endColor = "" + colorConfig.getEndColor();
        String backgroundImg = colorConfig.getBackgroundImg();
        if (startColr.contains("#") && !endColor.contains("#")) { //单颜色模式
            contentLayout.setBackgroundColor(Color.parseColor(startColr));
            gradientColors = new int[]{Color.parseColor(startColr)};
        }
        if (startColr.contains("#") && endColor.contains("#")) {    //双颜色模式
            // The gradient style comes from the loaded poster. Before any poster is loaded, it is
            // -1, which reaches the last branch and paints only the start color, while both colors
            // are still stored for export.
            int color_style;
            if (posterConfig != null) {
                color_style = posterConfig.getColor_style();
            } else {
                color_style = -1;
            }
            colorStyle = color_style;
            //1水平渐变 2垂直渐变 3甜甜圈渐变
            if (color_style == 1) {
                DrawableBuilder builder = new DrawableBuilder();
                builder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                builder.gradientColors = new int[]{Color.parseColor(startColr), Color.parseColor(endColor)};
                View currentView = contentLayout;
                GradientDrawable gradientDrawable = builder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentView.setBackground(gradientDrawable);
                } else {
                    currentView.setBackgroundDrawable(gradientDrawable);
                }
            } else if (color_style == 2) {   //上到下渐变
                DrawableBuilder builder = new DrawableBuilder();
                builder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                builder.gradientColors = new int[]{Color.parseColor(startColr), Color.parseColor(endColor)};
                View currentView = contentLayout;
                GradientDrawable gradientDrawable = builder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentView.setBackground(gradientDrawable);
                } else {
                    currentView.setBackgroundDrawable(gradientDrawable);
                }
            } else if (color_style == 3) { // 圆渐变
                // Same radius rule as applyBackground: half the larger container side, for example
                // 750 for a 1080x1500 container.
                float gradientR = 0;
                // 得到容器的宽高中较大的，来确定甜甜圈半径
                if (containerHeight > containerWidth)
                    gradientR = containerHeight / 2;
                else
                    gradientR = containerWidth / 2;
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor(startColr), Color.parseColor(endColor)});
                drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                drawable.setGradientRadius(gradientR);
                contentLayout.setBackgroundDrawable(drawable);
            } else { // 其他样式直接使用开始颜色
                contentLayout.setBackgroundColor(Color.parseColor(startColr));
            }
            // Stored after painting, together with colorStyle set above, so buildSaveRequest can
            // rebuild the same two-color background.
            gradientColors = new int[]{Color.parseColor(startColr), Color.parseColor(endColor)};
        }
        // The pattern is drawn on backgroundView and tiled above contentLayout's own background.
        // Only its name is kept, and the name changes only when the asset yields data.
        // buildSaveRequest reads the same asset again by that name.
        if (backgroundImg != null && !"".equals(backgroundImg)) {   // 有背景图
            // If the asset yields no data, neither the current pattern nor backgroundImgName
            // changes.
            byte[] maskData = AssetDecryptor.readEncryptedAsset(getActivity(), "patterns/img/" + backgroundImg + ".wf");
            if (maskData != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(maskData, 0, maskData.length);
                DrawableBuilder.BitmapBuilder bit_builder = new DrawableBuilder.BitmapBuilder();
                bit_builder.resources = getResources();
                bit_builder.bitmap = bitmap;
                bit_builder.tileMode = Shader.TileMode.REPEAT;
                View currentView = backgroundView;
                BitmapDrawable bitmapDrawable = bit_builder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentView.setBackground(bitmapDrawable);
                } else {
                    currentView.setBackgroundDrawable(bitmapDrawable);
                }
                backgroundImgName = backgroundImg;
            }
        } else {    //没有背景图, 清空原先可能设置的背景图
            // Clearing both the view background and the name keeps the screen and the export in
            // agreement: neither has a pattern.
            backgroundView.setBackgroundResource(0);
            backgroundImgName = null;
        }
    }


    /**
     * 应用滤镜
     */
    public final void applyFilter(ExtraData filterInfo) {

        // Stored first so loadPoster can reapply it after switching posters; null clears it. Each
        // call starts from the cached originals returned by collectShapeBitmaps, so repeated
        // filters do not stack on one another.
        filterParam = filterInfo;

        // 使用滤镜工具类可以处理bitmap
        List<Bitmap> bitmaps = null;

        // 未有任何滤镜，直接沿用原图
        if (filterInfo == null) {
            bitmaps = collectShapeBitmaps();
        } else {
            FragmentActivity activity = getActivity();
            List<Bitmap> rawBitmaps = collectShapeBitmaps();
            bitmaps = FilterLoader.processBitmaps(activity, filterInfo, rawBitmaps, "filter");
        }

        // 设置处理后的bitmap
        for (int i = 0; i < shapeViews.size(); i++) {
            ZoomImageView imageView = (ZoomImageView) shapeViews.get(i);
            // 贴上滤镜后的图
            imageView.applyBitmap(bitmaps.get(i));
            // 为每个图片附上拖动事件监听器
            imageView.setOnTouchListener(new com.fenmevia.belribex.pins.widget.TouchHandler(imageView));
            // 设置图片矩阵
            imageView.setImageMatrix(imageView.bgImageMatrix);
        }
    }

    /**
     * Looks up each shape view's tag in bitmapCache while keeping shapeViews order. A shape
     * without a photo adds a null entry, so indices stay aligned with shapeViews.
     */
    private List<Bitmap> collectShapeBitmaps() {

        List<Bitmap> bitmaps = new ArrayList<>();
        // 从图片缓存获取数据
        for (View shapeView : shapeViews) {
            Bitmap bitmap = bitmapCache.get(shapeView.getTag());
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    /**
     * 获得合成参数
     */
    public final Scene buildSaveRequest() {

        // Returns null when no poster has been loaded or the view is not bound, and also when any
        // fixed image fails to save.
        Scene scene = null;

        if (posterConfig == null || contentLayout == null)
            return null;

        scene = new Scene();
        scene.bounds = new Rect(0, 0, 0, 0);
        scene.depth = 2000;

        // The scene size is the laid-out container size set by applyCanvasScale, so it is only
        // meaningful after layout has run. The output name is a timestamped JPEG path under DCIM
        // on external storage.
        int width = contentLayout.getWidth();
        int height = contentLayout.getHeight();
        scene.width = width;
        scene.height = height;
        scene.name = AppStorage.externalRoot(BelribexApplication.getThisApp()) + "/DCIM/" + System.currentTimeMillis() + ".jpg";

        List<ImageLayer> layers = new ArrayList<>();

        // 背景层
        ImageLayer backgroundLayer = new ImageLayer();
        // 处理截取
        backgroundLayer.cropRect = new Rect(0, 0, width, height);
        // 处理内边距
        backgroundLayer.paddingRect = new Rect(0, 0, 0, 0);
        //设置显示图片位置
        backgroundLayer.displayRect = new RectF(0, 0, width, height);
        //设置旋转角度，和绘图顺序
        backgroundLayer.alpha = 0f;
        backgroundLayer.rotation = 1.0f;
        //绘制及其参数
        backgroundLayer.shaderColor = 0;
        //翻转
        backgroundLayer.flipped = true;
        // Style 1 maps to a linear left-to-right gradient, 2 to linear top-to-bottom and 3 to
        // radial; any other value falls back to linear top-to-bottom. A one-color array from a
        // solid background goes through the same mapping.
        if (gradientColors != null) {
            backgroundLayer.colors = gradientColors;
            if (colorStyle == 1) {
                backgroundLayer.gradientType = ImageLayer.GradientType.LINEAR_GRADIENT;
                backgroundLayer.direction = ImageLayer.GradientDirection.LEFT_RIGHT;
            } else if (colorStyle == 2) {
                backgroundLayer.gradientType = ImageLayer.GradientType.LINEAR_GRADIENT;
                backgroundLayer.direction = ImageLayer.GradientDirection.TOP_BOTTOM;
            } else if (colorStyle == 3) {
                backgroundLayer.gradientType = ImageLayer.GradientType.RADIAL_GRADIENT;
            } else {
                backgroundLayer.gradientType = ImageLayer.GradientType.LINEAR_GRADIENT;
                backgroundLayer.direction = ImageLayer.GradientDirection.TOP_BOTTOM;
            }
        } else {    // 白色
            backgroundLayer.colors = new int[]{Color.parseColor("#ffffff")};
        }

        //空的背景图取颜色值即可
        if (backgroundImgName != null && !backgroundImgName.equals("")) {
            byte[] maskData = AssetDecryptor.readEncryptedAsset(getActivity(), "patterns/img/" + backgroundImgName + ".wf");
            backgroundLayer.maskData = maskData;
            backgroundLayer.tileMode = Shader.TileMode.REPEAT;
        }
        layers.add(backgroundLayer);
        ImageView watermarkNode = null;
        List<PathClipLayout> clipLayouts = new ArrayList<>();
        List<ImageView> imageViews = new ArrayList<>();
        // Children are sorted by identity and type. backgroundView is skipped because the
        // background layer is built from fields above. Image views with no drawable, from a failed
        // decode, are dropped. The TextStyleView matches neither type and is exported from
        // textLayer below. The scene's order is fixed as background, shapes, images, text,
        // watermark, which matches loadPosterData's add order.
        if (contentLayout.getChildCount() != 0) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View ivGroupNode = contentLayout.getChildAt(i);
                if (ivGroupNode != null) {
                    //水印
                    if (watermarkView != null && ivGroupNode.equals(watermarkView)) {
                        watermarkNode = watermarkView;
                    } else if (backgroundView != null && ivGroupNode.equals(backgroundView)) {        //背景
                        continue;
                    } else {
                        //取得子view
                        if (ivGroupNode instanceof PathClipLayout) {
                            clipLayouts.add((PathClipLayout) ivGroupNode);
                        } else if (ivGroupNode instanceof ImageView) {
                            ImageView imageView = (ImageView) ivGroupNode;
                            if (imageView.getDrawable() != null) {
                                imageViews.add(imageView);
                            }
                        }
                    }
                }
            }
        }
        for (int j = 0; j < clipLayouts.size(); j++) {
            PathClipLayout pathLayout = clipLayouts.get(j);
            // The first child is the ZoomImageView added by addShapes. Its tag becomes the source
            // path, which is null for a shape that got no photo, and the layout's SVG tag becomes
            // the label. DST_IN is set as the blend mode.
            ZoomImageView imageView = (ZoomImageView) pathLayout.getChildAt(0);
            if (pathLayout != null) {
                ImageLayer activityLayer = new ImageLayer();
                //处理截取
                activityLayer.cropRect = new Rect(pathLayout.getLeft(), pathLayout.getTop(), pathLayout.getRight(), pathLayout.getBottom());
                //处理内边距
                activityLayer.paddingRect = new Rect(pathLayout.getPaddingLeft(), pathLayout.getPaddingTop(), pathLayout.getPaddingRight(), pathLayout.getPaddingBottom());
                //保存显示位置
                activityLayer.displayRect = ImageLayer.getDisplayedImageRect(imageView);
                //设置旋转角度，和绘图顺序
                activityLayer.alpha = ImageLayer.getImageRotation(imageView);
                activityLayer.rotation = imageView.getAlpha();
                //设置图片path
                activityLayer.sourcePath = (String) imageView.getTag();
                //绘制及其参数
                activityLayer.shaderColor = 1;
                //设置形状
                activityLayer.label = (String) pathLayout.getTag();
                activityLayer.clipRect = new RectF(0, 0, width, height);
                //设置画布原始宽高
                activityLayer.shadowRadius = posterConfig.getCanvas_width();
                activityLayer.shadowOffset = posterConfig.getCanvas_height();
                //设置混合类型
                activityLayer.porterDuffMode = PorterDuff.Mode.DST_IN;
                layers.add(activityLayer);
            }
        }
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView imageView = imageViews.get(i);
            if (imageView != null) {
                ImageLayer imageLayer = new ImageLayer();
                //处理截取
                imageLayer.cropRect = new Rect(imageView.getLeft(), imageView.getTop(), imageView.getRight(), imageView.getBottom());
                //处理内边距
                imageLayer.paddingRect = new Rect(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom());
                //保存显示位置
                imageLayer.displayRect = ImageLayer.getDisplayedImageRect(imageView);
                //设置旋转角度，和绘图顺序
                imageLayer.alpha = 0f;
                imageLayer.rotation = 1f;
                //设置图片path
                Bitmap bitmap = (Bitmap) imageView.getTag();
                // Fixed images are written to PNG files because the layer takes a path. One failed
                // write abandons the whole request with null.
                imageLayer.sourcePath = saveBitmap(bitmap);
                if (imageLayer.sourcePath == null)
                    return null;
                //绘制及其参数
                imageLayer.shaderColor = 0;
                layers.add(imageLayer);
            }
        }
        if (textLayer != null && textLayer.getTextBeanList() != null && !textLayer.getTextBeanList().isEmpty()) {
            ImageLayer textLayerImg = new ImageLayer();
            //处理截取
            int canvasWidth = (int) posterConfig.getCanvas_width();
            int canvasHeight = (int) posterConfig.getCanvas_height();
            textLayerImg.cropRect = new Rect(0, 0, canvasWidth, canvasHeight);
            //处理内边距
            textLayerImg.paddingRect = new Rect(0, 0, 0, 0);
            //保存显示位置
            textLayerImg.displayRect = new RectF(0, 0, 0, 0);
            //设置旋转角度，和绘图顺序
            textLayerImg.alpha  = 0f;
            textLayerImg.rotation = 1f;
            //绘制及其参数
            textLayerImg.shaderColor = 0;
            textLayerImg.templates = TextRenderer.toTextItems(textLayer.getTextBeanList());
            layers.add(textLayerImg);
        }
        // The watermark is passed as PNG bytes in maskData rather than as a file, with its display
        // rect set to the view's own size at the origin.
        if (watermarkNode != null) {
            Bitmap bitmap = (Bitmap) watermarkNode.getTag();
            if (bitmap != null) {

                ImageLayer imageLayer = new ImageLayer();
                //处理截取
                imageLayer.cropRect = new Rect(watermarkNode.getLeft(), watermarkNode.getTop(), watermarkNode.getRight(), watermarkNode.getBottom());
                //处理内边距
                imageLayer.paddingRect = new Rect(watermarkNode.getPaddingLeft(), watermarkNode.getPaddingTop(), watermarkNode.getPaddingRight(), watermarkNode.getPaddingBottom());
                //保存显示位置
                imageLayer.displayRect = new RectF(0, 0, watermarkNode.getWidth(), watermarkNode.getHeight());
                //设置旋转角度，和绘图顺序
                imageLayer.alpha = 0f;
                imageLayer.rotation = 1f;
                //设置图片为遮罩层
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                //设置为maskdata
                imageLayer.maskData = bos.toByteArray();
                //绘制及其参数
                imageLayer.shaderColor = 0;
                layers.add(imageLayer);
            }
        }
        scene.layers = layers;

        return scene;
    }

    /**
     * Files go to the same folder clearPosterCache deletes. Because files are named by hash code,
     * saving the same Bitmap object again overwrites its earlier file. An IOException returns
     * null, which makes buildSaveRequest return null.
     */
    private String saveBitmap(Bitmap bitmap) {
        // This must be the same folder that clearPosterCache clears. Files are named by the bitmap's
        // hash code.
        String folder = AppStorage.cacheRoot(getActivity()) + "/pns/poster";
        File cacheFolder = new File(folder);
        //文件夹不存在先创建文件夹
        cacheFolder.mkdirs();
        String path = folder + "/" + bitmap.hashCode() + ".png";
        try {
            FileOutputStream os = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (IOException ex) {
            return null;
        }
        return path;
    }

    /**
     * 清理海报缓存目录
     */
    public final void clearPosterCache() {
        // Every exception from the delete is ignored, so a missing folder or a failed delete goes
        // unnoticed.
        String cacheFolder = AppStorage.cacheRoot(getActivity()) + "/pns/poster";
        try {
            FileCopier.deleteDirectory(cacheFolder);
        } catch (Exception ex) {
        }
    }

    /**
     * When both a path and bytes are given, the path wins and is decoded through
     * ExifBitmapDecoder; bytes go through BitmapFactory. With neither, the result is null.
     */
    private static Bitmap decodeScaled(String path, byte[] data, float dest) {

        // 获得文件的真实尺寸
        int inSample = calculateSampleSize(path, data, dest);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSample;

        Bitmap bitmap = null;
        if (path != null)
            bitmap = ExifBitmapDecoder.decodeFile(path, options);
        else if (data != null)
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return bitmap;
    }

    /**
     * A bounds-only decode reads the image size without allocating pixels. The sample size is the
     * longer side divided by dest, truncated: 4000x3000 with dest 540 gives 7. When dest exceeds
     * the longer side, the result is 0.
     */
    private static int calculateSampleSize(String path, byte[] data, float dest) {
        int inSample = 1;

        BitmapFactory.Options options = null;

        try {
            // 获得文件的真实尺寸
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception e) {
            options = null;
        }

        if (options != null) {
            // 如果设置此标志 , 则此函数虽然返回空对象 ,但 out 字段可填充
            options.inJustDecodeBounds = true;

            // 解析得到范围以及大小
            if (path != null)
                BitmapFactory.decodeFile(path, options);
            else if (data != null)
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // 获得文件的真实尺寸
            int realW = options.outWidth;
            int realH = options.outHeight;

            // 根据预期的图片范围, 得到缩放倍数
            if (realW >= realH) {
                inSample = (int) (realW / dest);
            } else {
                inSample = (int) (realH / dest);
            }
        }

        return inSample;
    }
}

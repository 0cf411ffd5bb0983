/*
 * Implements the background panel of an editor, with three tabs: aspect ratios, solid colors and
 * categorized background images. The color and image selections exclude each other. Picking a
 * color clears the image selection, and applying an image clears the color. Both keep the last
 * chosen ratio in scrollPoint and report the result through PanelListener. The image categories
 * start from a bundled list and are replaced after a server request. Ids and categories asked for
 * before that request finishes are stored as pending, and are applied again once it succeeds.
 */
package com.fenmevia.belribex.edit.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.edit.adapter.BackgroundAdapter;
import com.fenmevia.belribex.edit.adapter.ColorPickerAdapter2;
import com.fenmevia.belribex.edit.adapter.RatioAdapter;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.cache.RecyclerCenterHelper;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.BackgroundCategory;
import com.fenmevia.belribex.edit.entity.BackgroundInfo;
import com.fenmevia.belribex.edit.widget.ColorPickerDialog;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.pins.render.BackgroundLoader;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.ColorUtils;
import com.fenmevia.belribex.util.TabLayoutLayoutListener;
import com.fenmevia.belribex.util.VipManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.NetworkMonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 背景面板，选择背景颜色、背景图片
 */

public class BackgroundFragment extends EditPanelFragment implements EventDispatcher.EventListener {
    /**
     * Raw ARGB ints for the fixed swatches, turned into color items in initView. Palette index i
     * sits at adapter position i plus one, or i plus two when the none entry is enabled.
     */
    private static final int[] colorPalette = new int[]{-16777216, -1, -6381922, -552, -2633, -7828, -155045, -3474969, -2883610, -3347970, -4075011, -1977858, -1980929, -8207, -13336, -17182, -11823, -16433, -21568, -2037003, -461079, -1520183, -2239798, -4216925, -3954289, -3487017, -5196351, -4931128, -4146755, -5012368, -6913677, -3876697, -6171490, -4395556, -11046057, -12367045, -11903402, -7560292, -2048945, -79766, -1741213, -4628924, -8830936, -9693161, -14993330, -10467190, -7249689, -5340677, -9017089, -201715, -38597, -16189696, -1179646, -16186645};
    public TabLayout tabLayout;
    //--------------------tab0--------------------------------------------
    private RecyclerView imageList;
    /**
     * Lists the ratios in imageItems. Ratios are matched by their width/height pair, not by
     * position, because the optional empty item shifts every position by one.
     */
    private RatioAdapter imageAdapter;
    /**
     * Built in initView with ratio (-2, -2), which setShowNoneItem and selectImageSize use to
     * recognise it.
     */
    private RatioAdapter.RatioItem emptyItem;
    private List<RatioAdapter.RatioItem> imageItems;
    //--------------------tab1--------------------------------------------
    private RecyclerView colorList;
    private ColorPickerAdapter2 colorAdapter;
    private ColorPickerDialog colorDialog;
    //--------------------tab2--------------------------------------------
    private RecyclerView plateList;
    public BackgroundAdapter backgroundAdapter;

    /**
     * Color to reselect each time the smart palette is replaced. Zero means nothing is pending.
     */
    public int pendingColor;
    private String bgType;

    private boolean enableColor = true, enablePlate = true;
    /**
     * Becomes true after onConfirm and is then passed to the selection guard in onCancel.
     */
    private boolean hasPendingLock = false;

    /**
     * The ratio (width, height) sent with every selection callback. (-2, -2) matches the empty
     * item and (1, 1) is used when that item is hidden.
     */
    private Point scrollPoint = new Point(-2, -2);
    /**
     * selectedColorPos is a palette index: -1 means no color and -2 means a custom color that is
     * not in the list. Callers pass the chosen color value as selectedPosition.
     */
    private int selectedColorPos, selectedPosition = -1;
    private boolean isVip;

    /**
     * remoteItems holds the categories from BackgroundLoader.loadLocalBackgrounds, and serverItems
     * holds the categories from the last successful request.
     */
    private List<BackgroundCategory> remoteItems = new ArrayList<>();
    private List<BackgroundCategory> serverItems = new ArrayList<>();
    /**
     * Tab opened by onCreateView. Indices follow the tab order built in initPanelViews: 0 ratios,
     * 1 colors, 2 images.
     */
    public int defaultTab = 1;
    private boolean showNoneItem = false;

    /**
     * The type string is kept in the arguments, so it survives re-creation. initView reads it back
     * for the analytics events.
     */
    public static BackgroundFragment newInstance(String bgType) {
        Bundle arguments = new Bundle();
        BackgroundFragment fragment = new BackgroundFragment();
        arguments.putString("intent_extra_type", bgType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Adds or removes the empty ratio at the head of imageItems, so it needs imageAdapter and
     * imageItems from initView. The check on index 0 stops it from adding the item twice or
     * removing a real ratio.
     */
    public void setShowNoneItem(boolean bShowNoneItem) {
        showNoneItem = bShowNoneItem;
        if (showNoneItem == false) {
            if (!imageItems.isEmpty() && imageItems.get(0).width == emptyItem.width && imageItems.get(0).height == emptyItem.height) {
                imageItems.remove(0);
            }
        } else {
            if (imageItems.isEmpty() || imageItems.get(0).width != emptyItem.width || imageItems.get(0).height != emptyItem.height) {
                imageItems.add(0, emptyItem);
            }
        }
        // Remembers the selected item before the list changes. Positions shift by one, so the item
        // is found again by its ratio rather than its old index.
        RatioAdapter.RatioItem item = imageAdapter.selectedPosition < 0 ? null : imageAdapter.items.get(imageAdapter.selectedPosition);
        imageAdapter.setItems(imageItems, true);
        if (item != null) {
            selectRatio(item.width, item.height);
        }
    }

    /**
     * Only a non-empty palette replaces the smart colors. The pending color is still reselected
     * either way, because the color positions may have moved.
     */
    public void setPalette(List<android.support.v7.graphics.Palette.Swatch> palette, boolean scroll) {
        if (colorAdapter != null && palette.size() > 0) {
            colorAdapter.setSmartColors(palette, scroll);
        }

        if (pendingColor != 0) {
            selectColorValue(pendingColor);
        }
    }

    /**
     * Positions above zero are centred using a 76dp item size converted to pixels with rounding.
     * Position 0 or -1 scrolls back to the start by the current offset.
     */
    private void selectImage(int position, boolean notify) {
        imageAdapter.setSelectedPosition(position);
        if (position > 0) {
            RecyclerCenterHelper.scrollToCenter(imageList, position,
                    (int) (76 * getContext().getResources().getDisplayMetrics().density + 0.5f), 0);
        } else {
            imageList.smoothScrollBy(-imageList.computeHorizontalScrollOffset(), 0);
        }

        // An unselected list leaves scrollPoint alone, so the last ratio is kept for later
        // callbacks.
        RatioAdapter.RatioItem item = imageAdapter.selectedPosition < 0 ? null : imageAdapter.items.get(imageAdapter.selectedPosition);
        if (item != null) {
            scrollPoint.set(item.width, item.height);
        }

        if (notify) {
            restoreSelection();
        }
    }

    /**
     * Re-reports the current choice after a ratio click, in this order: a selected image
     * background sends only the new point, then a chosen color sends its index and point, and
     * otherwise the default color is selected and reported.
     */
    private void restoreSelection() {
        BackgroundAdapter bgAdapter = (BackgroundAdapter) backgroundAdapter;
        BackgroundBean background = bgAdapter.findBackground(bgAdapter.selectedCategoryId, bgAdapter.selectedBgId);
        if (background != null) {
            notifyPoint(scrollPoint);
        } else if (selectedColorPos != -1) {
            notifyIndex(selectedPosition, scrollPoint);
        } else {
            int defaultColorIndex = findDefaultColorIndex();
            selectColor(defaultColorIndex, -1, true);
        }
    }

    /**
     * Returns the adapter position of the first plain white color item. If none is found, or the
     * item list is null, it falls back to 1.
     */
    private int findDefaultColorIndex() {
        if (this.colorAdapter.items != null) {
            List<ColorPickerAdapter2.ColorItem> items = this.colorAdapter.items;
            for (int i = 0; i != items.size(); ++i) {
                if (items.get(i).type == ColorPickerAdapter2.ColorItem.ColorType.COLOR &&
                        items.get(i).getColor() == Color.WHITE) {
                    return i;
                }
            }
        }

        return 1;
    }

    /**
     * Clears any image background first, so a color and an image are never selected together. Only
     * a real palette index (not -1 or -2) has a checked row to set or clear. A color selection
     * reapplies the ratio in scrollPoint, while -1 also clears the ratio.
     */
    public void selectColor(int index, int position, boolean notify) {
        ((BackgroundAdapter) backgroundAdapter).selectBackground(null, false, true);

        if (index != this.selectedColorPos) {
            if (selectedColorPos != -1 && selectedColorPos != -2) {
                // Converts the old palette index to an adapter position. For example, index 3 with
                // the none entry enabled becomes 5.
                this.colorAdapter.items.get(this.selectedColorPos + (this.colorAdapter.noneEnabled ? 2 : 1)).setSelect(false);
                this.colorAdapter.notifyItemRangeChanged(this.selectedColorPos + (this.colorAdapter.noneEnabled ? 2 : 1), 1);
            }

            if (index != -1 && index != -2) {
                this.colorAdapter.items.get(index + (this.colorAdapter.noneEnabled ? 2 : 1)).setSelect(true);
                this.colorAdapter.notifyItemRangeChanged(index + (this.colorAdapter.noneEnabled ? 2 : 1), 1);
            }
        }

        selectedColorPos = index;
        this.selectedPosition = position;

        if (this.selectedColorPos == -1) {
            selectImage(-1, false);
        } else {
            selectRatio(this.scrollPoint.x, this.scrollPoint.y);
        }

        if (index != -1 && index != -2) {
            int adjusted = index + (this.colorAdapter.noneEnabled ? 2 : 1);
            // Centres the chosen swatch using a 51dp item size and a -5.5dp adjustment, both
            // converted to pixels with rounding.
            RecyclerCenterHelper.scrollToCenter(this.colorList, adjusted,
                    (int) (51 * getActivity().getResources().getDisplayMetrics().density + 0.5f),
                    (int) (-5.5f * getActivity().getResources().getDisplayMetrics().density + 0.5f));
        } else {
            this.colorList.smoothScrollBy(-this.colorList.computeHorizontalScrollOffset(), 0);
        }

        // With notify set, -1 reports a deselection, and any other index reports the color held in
        // selectedPosition together with the ratio.
        if (notify) {
            if (this.selectedColorPos == -1) {
                if (this.panelListener != null) {
                    this.panelListener.onDeselected();
                }
            } else {
                this.notifyIndex(this.selectedPosition, this.scrollPoint);
            }
        }
    }

    /**
     * Selects the first item with exactly this width/height pair. If none matches, the ratio list
     * is deselected and scrollPoint keeps its old value.
     */
    private void selectRatio(int width, int height) {
        for (int i = 0; i < this.imageItems.size(); ++i) {
            RatioAdapter.RatioItem item = this.imageItems.get(i);
            if (width == item.width && height == item.height) {
                selectImage(i, false);
                return;
            }
        }

        selectImage(-1, false);
    }

    /**
     * Returns false only when the selection guard rejects the bean. The listener then restores the
     * adapter's previous selection. A null bean or notify=false returns true without decoding
     * anything.
     */
    private boolean applyBackground(BackgroundBean bean, boolean notify) {
        if (this.selectedColorPos != -1 && this.selectedColorPos != -2) {
            this.colorAdapter.items.get(this.selectedColorPos + (colorAdapter.noneEnabled ? 2 : 1)).setSelect(false);
            this.colorAdapter.notifyItemRangeChanged(this.selectedColorPos + (colorAdapter.noneEnabled ? 2 : 1), 1);
        }

        this.selectedColorPos = -1;
        if (bean == null) {
            selectImage(-1, false);
        } else {
            selectRatio(scrollPoint.x, scrollPoint.y);
        }

        if (bean == null) {
            if (notify && this.panelListener != null) {
                this.panelListener.onDeselected();
            }

            return true;
        } else if (!notify) {
            return true;
        } else if (selectionGuard != null && !selectionGuard.canSelect(bean)) {
            return false;
        } else {
            // From API 26 the decoder is asked for sRGB output. Bundled images are read from the
            // assets folder "a/", and downloaded ones from the file named by the bean.
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= 26) {
                options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            }

            Bitmap bitmap = null;
            if (bean.isLocalResource()) {
                try {
                    InputStream inputStream = getContext().getAssets().open("a/" + bean.getImage());
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(bean.getDestFileDir(0) + "/" + bean.getDestFileName(0), options);
            }

            // If decoding fails the bitmap is null, so no callback is made, but the method still
            // returns true.
            if (bitmap != null) {
                String json = ResourceJson.toJson("7", bean.getCategoryId(), bean.getBgId());
                showBitmap(bean, bitmap, scrollPoint, json);
            }

            return true;
        }
    }

    /**
     * Re-applies displayItems without the flag setCategories receives elsewhere, stores both
     * flags, and announces the panel to the listener.
     */
    public void setTabFlags(boolean enableColor, boolean enablePlate) {
        ((BackgroundAdapter) backgroundAdapter).setCategories(displayItems, false);
        this.enableColor = enableColor;
        this.enablePlate = enablePlate;
        if (this.panelListener != null) {
            this.panelListener.onAttached(this);
        }
    }

    /**
     * Clears the ratio, then resets scrollPoint to the value that matches the first item for the
     * current none setting. It then clears the color without notifying and drops the image
     * selection.
     */
    public void resetSelection() {
        selectImage(-1, false);
        if (showNoneItem) {
            scrollPoint.set(-2, -2);
        } else {
            scrollPoint.set(1, 1);
        }
        selectColor(-1, -1, false);

        ((BackgroundAdapter) backgroundAdapter).selectBackground(null, false, true);
    }

    /**
     * Reduces the size to its lowest terms, so 1080x1920 has gcd 120 and becomes 9x16. A non-image
     * source is forced to (-2, -2), which matches the empty item.
     */
    public void selectImageSize(boolean imageSource, int width, int height) {
        if (width > 0 && height > 0) {
            int gcd = RatioAdapter.gcd(width, height);
            width /= gcd;
            height /= gcd;
        }
        if (!imageSource) {
            width = -2;
            height = -2;
        }

        for (int i = 0; i < this.imageAdapter.items.size(); ++i) {
            RatioAdapter.RatioItem item = this.imageAdapter.items.get(i);
            if (item != null && item.width == width && item.height == height) {
                selectImage(i, false);
                return;
            }
        }

        // selectImage(-1) does not touch scrollPoint, so the default point is set here explicitly.
        selectImage(-1, false);
        if (showNoneItem) {
            scrollPoint.set(-2, -2);
        } else {
            scrollPoint.set(1, 1);
        }
    }

    /**
     * Selects the matching fixed swatch without notifying, converting its adapter position back to
     * a palette index. A color that is not in the list becomes the custom index -2.
     */
    private void selectColorValue(int color) {
        for (int i = 0; i < this.colorAdapter.items.size(); ++i) {
            ColorPickerAdapter2.ColorItem item = (ColorPickerAdapter2.ColorItem) this.colorAdapter.items.get(i);
            if (item != null) {
                if (this.selectedColorPos == -1) {
                    this.selectColor(-2, color, false);
                    return;
                }

                if (!item.isSmartColor() && item.type == ColorPickerAdapter2.ColorItem.ColorType.COLOR && item.getColor() == color) {
                    this.selectColor(i - (this.colorAdapter.noneEnabled ? 2 : 1), item.getColor(), false);
                    return;
                }
            }
        }

        this.selectColor(-2, color, false);
    }

    /**
     * The id is a key of the form made by getBackgroundKey, and it is parsed back into a category
     * id and a background id. If parsing fails, the image selection is cleared.
     */
    public void selectBackgroundById(String bgId, boolean notify) {
        this.selectColor(-1, -1, false);
        if (TextUtils.isEmpty(bgId)) {
            ((BackgroundAdapter) this.backgroundAdapter).selectBackground(null, false, true);
        } else {
            // Kept until a match is found, so requestBackgrounds can call this again once the
            // server list arrives.
            this.pendingBgId = bgId;
            BackgroundInfo info = ResourceJson.fromJson(this.pendingBgId);
            if (info != null) {
                // The labeled continue moves on to the next category when this category's list
                // runs out without a match. A background id is only compared within its own
                // category.
                outerLoop:
                for (BackgroundCategory category : ((BackgroundAdapter) this.backgroundAdapter).categories) {
                    if (!TextUtils.isEmpty(category.getCategoryId()) && category.getCategoryId().equals(info.getCategoryId())) {
                        Iterator iterator = category.getBgList().iterator();

                        BackgroundBean background;
                        do {
                            if (!iterator.hasNext()) {
                                continue outerLoop;
                            }

                            background = (BackgroundBean) iterator.next();
                        } while (!background.getBgId().equals(info.getId()));

                        ((BackgroundAdapter) this.backgroundAdapter).selectBackground(background, notify, true);
                        ((BackgroundAdapter) this.backgroundAdapter).scrollToItem(background);
                        this.pendingBgId = null;
                        return;
                    }
                }

                // The notify flag is kept for the retry only while no server list has loaded.
                // After that, a miss is retried silently.
                if (serverItems.isEmpty()) {
                    pendingSelect = notify;
                } else {
                    pendingSelect = false;
                }
            } else {
                ((BackgroundAdapter) this.backgroundAdapter).selectBackground(null, false, true);
            }
        }
    }

    /**
     * Produces the same key string that applyBackground passes to onBitmapReady.
     */
    public static String getBackgroundKey(BackgroundBean background) {
        return ResourceJson.toJson("7", background.getCategoryId(), background.getBgId());
    }


    /**
     * networkCallback is created in initView and removed in both onDestroyView and onDestroy.
     * pendingBgId and pendingCategoryId are replayed and cleared by requestBackgrounds.
     */
    private NetworkMonitor.NetworkChangeListener networkCallback;
    private String pendingBgId;
    private String pendingCategoryId;
    private boolean pendingSelect = false;

    /**
     * The category id is kept as pending so it can be applied again after the server list loads. A
     * category opens at its first background; one with no backgrounds is closed again.
     */
    public void selectCategory(String categoryId) {
        if (categoryId != null) {
            // The pending id is not cleared here, even when a category matches. Clearing it is
            // left to requestBackgrounds after it replays the id.
            this.pendingCategoryId = categoryId;
            this.selectPlateTab();

            for (int i = 0; i < backgroundAdapter.categories.size(); ++i) {
                BackgroundCategory category = backgroundAdapter.categories.get(i);
                if (categoryId.equals(category.getCategoryId())) {
                    backgroundAdapter.expandCategoryAt(i);
                    if (category.getBgList() != null && !category.getBgList().isEmpty()) {
                        backgroundAdapter.scrollToItem(category.getBgList().get(0));
                    } else {
                        backgroundAdapter.toggleCategory(category);
                    }
                    return;
                }
            }
        }
    }



    /**
     * Lets the owner veto a choice. canSelect can block an image in applyBackground, and
     * canSelectWithFlags decides whether onCancel asks to be shown.
     */
    public interface SelectionGuard {
        boolean canSelectWithFlags(boolean color, boolean plate);

        boolean canSelect(BackgroundBean item);
    }

    /**
     * Callbacks to the editor. The Point passed in is the shared tempPoint, so a listener must
     * copy it to keep it.
     */
    public interface PanelListener {
        void onSelectionChanged(int index, Point point);

        void onAttached(BackgroundFragment owner);

        void onShowRequested();

        void onEnabledChanged(boolean v);

        void onDeselected();

        void onBitmapReady(BackgroundBean bean, Bitmap bitmap, Point point, String key);

        void onPointChanged(Point point);
    }

    public BackgroundFragment.PanelListener panelListener;
    private List<BackgroundCategory> displayItems = new ArrayList<>();
    public BackgroundFragment.SelectionGuard selectionGuard;
    /**
     * Set when a refresh event arrives while the fragment is hidden or not added. onResume,
     * onHiddenChanged and the network callback each request again when it is set.
     */
    private boolean needRefresh = false;

    private Point tempPoint = new Point();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView uses imageList, colorList and plateList, so they must be bound before it runs.
        View rootView = inflater.inflate(R.layout.ds, container, false);
        onViewClick(rootView);
        initView();
        // An out-of-range defaultTab is ignored, and the page visibility then stays as the layout
        // defines it. The parent check matches the one TabLayout.Tab.select makes.
        if (defaultTab >= 0 && defaultTab < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(defaultTab);
            if (null != tab) {
                if (tab.parent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                tab.select();
                showPage(defaultTab);
            }
        }
        return rootView;
    }

    @Override
    public void initView() {
        // emptyItem must exist before setShowNoneItem runs, because that method compares list
        // items against it.
        this.bgType = getArguments().getString("intent_extra_type");
        emptyItem = new RatioAdapter.RatioItem(-2, -2, R.drawable.e4, R.drawable.e5);

        imageItems = RatioAdapter.RatioItem.createSubsetRatios();
        imageAdapter = new RatioAdapter(getContext());
        setShowNoneItem(showNoneItem);
        imageAdapter.setupRecyclerView(imageList);
        imageAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectImage(position, true);
            }
        };

        colorAdapter = new ColorPickerAdapter2(getContext());
        // isVip may have been set by setVip before the adapters existed, so it is applied here.
        colorAdapter.setShowNone(isVip);
        colorAdapter.setItems(ColorPickerAdapter2.ColorItem.fromColors(colorPalette), true);
        colorAdapter.setupRecyclerView(colorList);
        colorAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ColorPickerAdapter2.ColorItem item = colorAdapter.items.get(position);
                switch (item.type) {
                    // The none entry deselects the color. The plate entry opens the color dialog.
                    // A swatch converts its adapter position to a palette index and passes its
                    // color as the position value.
                    case ColorPickerAdapter2.ColorItem.ColorType.NONE:
                        selectColor(-1, item.getColor(), true);
                        break;
                    case ColorPickerAdapter2.ColorItem.ColorType.PLATE:
                        showColorPicker();
                        break;
                    case ColorPickerAdapter2.ColorItem.ColorType.COLOR:
                        selectColor(position - (colorAdapter.noneEnabled ? 2 : 1), item.getColor(), true);
                        try {
                            trackBackgroundClick(getContext(), bgType, ColorUtils.formatColor(item.getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // isVip also sets the header here, and setVip updates it afterwards.
        backgroundAdapter = new BackgroundAdapter(getContext());
        backgroundAdapter.setHasHeader(isVip);
        ((BackgroundAdapter) backgroundAdapter).attachRecyclerView(plateList);
        ((BackgroundAdapter) backgroundAdapter).listener = new BackgroundAdapter.OnBackgroundSelectedListener() {
            // Holds the time of the last click and the minimum gap used to drop repeated clicks.
            private IntervalTimer timer = new IntervalTimer();

            // For downloaded backgrounds, sets the modified time of the cached file and its folder
            // to now. Bundled assets are skipped.
            private void touchCacheFile(BackgroundBean item) {
                if (item != null && !item.isLocalResource()) {
                    File destFile = new File(item.getDestFileDir(0), item.getDestFileName(0));
                    long ts = System.currentTimeMillis();
                    destFile.setLastModified(ts);
                    destFile.getParentFile().setLastModified(ts);
                }
            }

            @Override
            public void onBackgroundSelected(BackgroundBean item, boolean notify) {
                // A rejected background puts the adapter back on its previous selection. The click
                // is still sent to analytics whenever the item is not null.
                if (applyBackground(item, notify)) {
                    touchCacheFile(item);
                    if (notify) {
                        backgroundAdapter.scrollToItem(item);
                    }
                } else {
                    backgroundAdapter.restoreSelection();
                }
                if (item != null) {
                    trackBackgroundClick(getContext(), bgType, item.getBgId());
                }
            }

            @Override
            public void onBackgroundClick(BackgroundBean item) {
                // ignore clicks that follow the previous one too quickly
                long now = System.currentTimeMillis();
                boolean tooSoon = now - timer.lastTickTime < timer.interval;
                // The time is updated even for ignored clicks. A run of taps spaced closer than
                // the interval therefore keeps being ignored until there is a long enough gap.
                timer.lastTickTime = now;
                if (tooSoon) {
                    return;
                }
                WebActivity.start(getActivity(), item.getH5Url());
            }
        };

        // Fills the list with the bundled categories straight away. The network listener then
        // loads the server list once the fragment is resumed, visible and online.
        loadRemoteBackgrounds();
        networkCallback = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(boolean isWifi, boolean isMobile) {
                // fragment state 5: resumed
                if (isResumed() && NetworkMonitor.isNetworkAvailable() && !isHidden()
                        && (serverItems.isEmpty() || needRefresh)) {
                    // Requests only when nothing has loaded yet or a refresh is pending.
                    requestBackgrounds();
                }
            }
        };
        NetworkMonitor.addListener(networkCallback);
        EventDispatcher.addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Both listeners were registered in initView and hold this fragment, so they are removed
        // when the view goes.
        NetworkMonitor.removeListener(networkCallback);
        EventDispatcher.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onEvent(String what, String data, int flags) {
        // Event "2" always refreshes the list. Events "0" and "1" act only when flags is 0, and
        // "1" only when its data is the same "7" code used in background keys. Any refresh
        // requested while the fragment is hidden or not added is postponed through needRefresh.
        if (what != null) {
            if (what.equals("2")) {
                if (isAdded() && !isHidden()) {
                    requestBackgrounds();
                } else {
                    needRefresh = true;
                }
            } else if (flags == 0) {
                if (what.equals("0")) {
                    if (backgroundAdapter != null) {
                        backgroundAdapter.notifyItemRangeChanged(0, backgroundAdapter.getItemCount());
                    }
                    refreshLockState();
                } else if (what.equals("1") && "7".equals(data)) {
                    if (isAdded() && !isHidden()) {
                        requestBackgrounds();
                    } else {
                        needRefresh = true;
                    }
                }
            }
        }
    }

    /**
     * Locks every color item when the user is not VIP and unlocks them all otherwise, then redraws
     * the color list.
     */
    private void refreshLockState() {
        if (colorAdapter != null) {
            List<ColorPickerAdapter2.ColorItem> items = colorAdapter.items;
            boolean vip = VipManager.checkVip(getContext());
            for (com.fenmevia.belribex.entity.ColorItem color : items) {
                if (color != null) {
                    color.isLock = !vip;
                }
            }
            colorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the list is loaded and current, only the download state of each item is refreshed.
        // Otherwise a new request is made.
        if (!serverItems.isEmpty() && !needRefresh) {
            BackgroundAdapter adapter = (BackgroundAdapter) backgroundAdapter;
            adapter.refreshDownloadStatus();
        } else {
            requestBackgrounds();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && (serverItems.isEmpty() || needRefresh)) {
            requestBackgrounds();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests under both tags. requestBackgrounds tags its request with this. OkGo
        // must have its client set up, or this throws.
        super.onDestroy();
        ((BackgroundAdapter) this.backgroundAdapter).prefetchBackgrounds();
        NetworkMonitor.removeListener(this.networkCallback);
        OkGo okGo = OkGo.getInstance();
        if (okGo.okHttpClient == null) {
            throw new NullPointerException("please call OkGo.getInstance().setOkHttpClient() first in application!");
        }
        OkGo.cancelTag(okGo.okHttpClient, BackgroundFragment.class.getName());
        OkGo.cancelTag(okGo.okHttpClient, this);
    }

    private void selectPlateTab() {
        // The image tab is the third tab. If fewer tabs exist, nothing happens.
        TabLayout.Tab tab = 2 >= tabLayout.getTabCount() ? null : tabLayout.getTabAt(2);
        if (null != tab) {
            if (tab.parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            tab.select();
            showPage(2);
        }
    }

    /**
     * Invisible rather than gone, so each list keeps its measured size while hidden.
     */
    public void showPage(int index) {
        imageList.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        colorList.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
        plateList.setVisibility(index == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showColorPicker() {
        // The dialog is created once and reused. Its callback applies the chosen color as custom
        // index -2 and reports it.
        if (colorDialog == null) {
            colorDialog = new ColorPickerDialog(getActivity());
            colorDialog.colorListener = new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    selectColor(-2, color, true);
                    try {
                        trackBackgroundClick(getContext(), bgType, ColorUtils.formatColor(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        // selectedPosition holds the last chosen color value, or -1, because callers pass colors
        // into that field.
        colorDialog.setCurrentColor(selectedPosition);
        colorDialog.show();
    }

    /**
     * Sends one analytics event with the background id or color string and the panel type. Any
     * exception thrown by the analytics call is swallowed.
     */
    private static void trackBackgroundClick(Context context, String bgType, String backgroundId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("background_id", backgroundId);
        params.put("tule_type", bgType);
        try {
            MobclickAgent.onEvent(context, "background_material_click", params);
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }

    /**
     * Despite the remoteItems name, these categories come from
     * BackgroundLoader.loadLocalBackgrounds. Four empty categories come first in the display list
     * until the server list replaces them.
     */
    private void loadRemoteBackgrounds() {
        List<BackgroundCategory> infos = BackgroundLoader.loadLocalBackgrounds(getContext());
        remoteItems.clear();
        remoteItems.addAll(infos);
        displayItems.clear();
        displayItems.add(new BackgroundCategory());
        displayItems.add(new BackgroundCategory());
        displayItems.add(new BackgroundCategory());
        displayItems.add(new BackgroundCategory());
        displayItems.addAll(remoteItems);
        ((BackgroundAdapter) backgroundAdapter).setCategories(displayItems, true);
    }


    private void requestBackgrounds() {
        // needRefresh is cleared before the call, so an event arriving during the request sets it
        // again. Any earlier request tagged with this is cancelled, so only the latest response is
        // applied.
        needRefresh = false;

        HttpParams params = new HttpParams();
        params.put("count", 100, new boolean[0]);

        OkGo.getInstance().cancelTag(this);
        com.lzy.okgo.request.GetRequest request = OkGo.get("https://api.example/v1/" + "background");
        ApiRequests.addCommonHeaders(getActivity(), request.getHeaders(), null);
        request.tag(this)
                .params(params)
                .execute(new ApiCallback<ApiResult<List<BackgroundCategory>>>(ApiResult.class) {
                    @Override
                    public void onSuccess(ApiResult<List<BackgroundCategory>> res) {
                        if ("1".equals(res.getCode())) {
                            List<BackgroundCategory> infos = res.getData();
                            Activity activity = getActivity();
                            // The result is dropped if the activity is finishing or the fragment
                            // is no longer alive.
                            if (infos != null && activity != null && !activity.isFinishing() && isFragmentAlive(BackgroundFragment.this)) {
                                for (BackgroundCategory category : infos) {
                                    // Backgrounds without a category id take the category id,
                                    // unlock type, unlock state and web URL of the category that
                                    // contains them.
                                    for (BackgroundBean item : category.getBgList()) {
                                        if (TextUtils.isEmpty(item.getCategoryId())) {
                                            item.setCategoryId(category.getCategoryId());
                                            item.setUnlockType(category.getUnlockType());
                                            item.setIsUnlock(category.getIsUnlock());
                                            item.setH5Url(category.getH5Url());
                                        }
                                    }
                                }

                                serverItems.clear();
                                serverItems.addAll(infos);

                                // Server categories come first, then the bundled ones. The four
                                // empty categories are not added again.
                                displayItems.clear();
                                displayItems.addAll(serverItems);
                                displayItems.addAll(remoteItems);

                                ((BackgroundAdapter) backgroundAdapter).setCategories(displayItems, true);
                                // Pending selections are applied only after setCategories, so
                                // their lookups can see the server categories.
                                if (!TextUtils.isEmpty(pendingBgId)) {
                                    selectBackgroundById(pendingBgId, pendingSelect);
                                    pendingBgId = null;
                                }

                                if (!TextUtils.isEmpty(pendingCategoryId)) {
                                    selectCategory(pendingCategoryId);
                                    pendingCategoryId = null;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response res) {
                        super.onError(res);
                    }
                });
    }

    /**
     * Either adapter may still be null before initView. The flag is stored so initView can apply
     * it.
     */
    public void setVip(boolean vip) {
        isVip = vip;
        if (colorAdapter != null) {
            colorAdapter.setShowNone(vip);
        }
        if (backgroundAdapter != null) {
            ((BackgroundAdapter) backgroundAdapter).setHasHeader(vip);
        }
    }

    @Override
    protected void initPanelViews() {
        // The tabs are added in the order ratios, colors, images. This order is why showPage and
        // selectPlateTab use indices 0, 1 and 2.
        imageList = rootView.findViewById(R.id.we);
        colorList = rootView.findViewById(R.id.vn);
        plateList = rootView.findViewById(R.id.wm);
        tabLayout = rootView.findViewById(R.id.zg);

        TabLayout.Tab imageTab = tabLayout.newTab().setText(R.string.i_);
        tabLayout.addTab(imageTab);
        TabLayout.Tab colorTab = tabLayout.newTab().setText(R.string.i9);
        tabLayout.addTab(colorTab);
        TabLayout.Tab plateTab = tabLayout.newTab().setText(R.string.ib);
        tabLayout.addTab(plateTab);
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutLayoutListener(tabLayout));
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // A missing guard allows the request. The color flag and hasPendingLock are what the guard
        // is given.
        boolean canSelect = selectionGuard == null || selectionGuard.canSelectWithFlags(enableColor, hasPendingLock);
        if (canSelect && panelListener != null) {
            panelListener.onShowRequested();
        }
    }

    @Override
    protected void onConfirm() {
        // A locked color blocks confirmation for non-VIP users and opens the VIP page instead. A
        // negative index is skipped: for example, custom index -2 with one leading item gives -1.
        if (selectedColorPos != -1 && this.colorAdapter != null) {
            int index = selectedColorPos + (colorAdapter.noneEnabled ? 2 : 1);
            if (index >= 0 && this.colorAdapter.items.get(index).isLock() && !VipManager.checkVip(getContext())) {
                VipIntroductionActivity.Companion.start(getActivity(), "背景-颜色选择");
                return;
            }
        }

        super.onConfirm();
        // Set after a successful confirm. onCancel later passes it to the guard.
        hasPendingLock = true;
        if (panelListener != null) {
            panelListener.onEnabledChanged(enablePlate);
        }
    }


    /**
     * Copies the point into the shared tempPoint before calling the listener. notifyPoint and
     * notifyIndex use tempPoint in the same way.
     */
    private void showBitmap(final BackgroundBean bgBean, Bitmap bitmap, final Point point, final String key) {
        if (panelListener != null) {
            tempPoint.set(point.x, point.y);
            panelListener.onBitmapReady(bgBean, bitmap, tempPoint, key);
        }
    }


    private void notifyPoint(Point newPoint) {
        if (panelListener != null) {
            tempPoint.set(newPoint.x, newPoint.y);
            panelListener.onPointChanged(tempPoint);
        }
    }

    /**
     * The index sent is the value callers store in selectedPosition, which is a color value for
     * color picks.
     */
    private void notifyIndex(int selectedColorPos, Point point) {
        if (panelListener != null) {
            tempPoint.set(point.x, point.y);
            panelListener.onSelectionChanged(selectedColorPos, tempPoint);
        }
    }
}

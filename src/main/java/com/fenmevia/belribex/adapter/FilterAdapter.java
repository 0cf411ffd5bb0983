/*
 * Drives the filter picker list: position 0 is an entry that opens the host fragment's edit
 * screen, position 1 shows the unfiltered source bitmap, and later positions show each item's
 * filter applied to that bitmap through one shared PhotoFilter preview. setSourceBitmap must be
 * called before filter rows bind, because it creates filterPreview and empties the position-keyed
 * thumbnail cache. Selection state (selectedIndex, lastFromUser) changes only inside clickFilter,
 * which is reached from row taps or selectById and forwards each choice to the host's listener and
 * seek bar. VIP state is re-read from VipManager on updateVipState and on every clickFilter call.
 */
package com.fenmevia.belribex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.fragment.CameraFilterFragment;
import com.fenmevia.belribex.util.AppPreferences;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.VipManager;
import com.umeng.analytics.MobclickAgent;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.filter.PhotoFilter;

import java.util.List;

/**
 * 滤镜适配器
 */
public final class FilterAdapter extends BaseRecyclerAdapter<TextSpanStyle> {

    /**
     * Fragment whose activity, seek bar, listener and edit screen this adapter drives.
     */
    CameraFilterFragment host;

    private Context          hostContext;
    /**
     * Rounded translucent pink drawable placed behind the selected row's icon; built once and
     * shared by every row.
     */
    private Drawable         selectedBackground;
    /**
     * Rendered thumbnails keyed by position times two, plus one for file-based filters; emptied
     * whenever the source bitmap changes.
     */
    private SparseArray<Bitmap> bitmapCache;
    /**
     * True when VipManager reports VIP or pay-filter access; while true, lock badges are hidden
     * and clickFilter lets every item through.
     */
    private boolean          vipLocked = false;

    public PhotoFilter filterPreview;

    /**
     * Adapter position of the current selection; starts at 1, the original-image row.
     */
    private int  selectedIndex = 1;
    /**
     * Whether the current selection came from a tap; clickFilter uses it to stop a programmatic
     * reset to the original image from replacing a user's choice.
     */
    private boolean lastFromUser;

    private boolean sourceFlag;
    private Bitmap  sourceBitmap;

    public FilterAdapter(CameraFilterFragment host, Context context) {
        super(context);
        this.host = host;
        hostContext = context;
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = Color.parseColor("#bfff5d79");
        builder.gradientColors = null;
        // Converts 4.8dp to pixels, adding 0.5 before truncating to round; at density 3 that is
        // 14.4 + 0.5 = 14.9, giving 14.
        builder.cornerRadius = (int) (4.8F * context.getResources().getDisplayMetrics().density + 0.5F);
        selectedBackground = builder.build();
        // Computed up front so the first bind already knows whether to show lock badges.
        vipLocked = VipManager.checkVip(hostContext) || VipManager.isVipPayFilterEnabled(hostContext);
        bitmapCache = new SparseArray<Bitmap>();
    }

    /**
     * Rebinds every row only when the VIP state actually changed, so badges update without a
     * needless full refresh.
     */
    public final void updateVipState() {
        boolean vipLocked_n = VipManager.checkVip(hostContext) || VipManager.isVipPayFilterEnabled(hostContext);
        if (vipLocked != vipLocked_n) {
            vipLocked = vipLocked_n;
            notifyDataSetChanged();
        }
    }

    /** Ends the preview filter's render thread (CameraFilterFragment.onDestroyView). */
    public final void onDestroy() {
        if (filterPreview != null && filterPreview.engine.renderer != null) {
            filterPreview.engine.renderer.release();
        }
    }

    /**
     * Selects a row programmatically, always with userClick false; so if the last selection was a
     * tap, a fallback to position 1 is ignored by clickFilter and the tapped filter stays
     * selected.
     */
    public final void selectById(String s) {
        if (TextUtils.isEmpty(s) || "0".equals(s)) {
            clickFilter(1, null, false);
        } else {
            List<TextSpanStyle> items = this.items;
            for (int i = 0; i < items.size(); i++) {
                TextSpanStyle style = items.get(i);
                // Ids are matched against startIndex written as a decimal string, and startIndex 0
                // never matches. If nothing matches, the selection falls back to the original
                // image at position 1 as a non-user selection.
                if (style != null && style.startIndex != 0 && s.equals(style.startIndex + "")) {
                    clickFilter(i, style, false);
                    return;
                }
            }
            clickFilter(1, null, false);
        }
    }

    /**
     * Releases the preview renderer only when the preview is not drawing into a GLSurfaceView;
     * filterPreview itself is kept.
     */
    public final void refreshPreview() {
        if (filterPreview != null) {
            if (!(filterPreview.engine.view instanceof GLSurfaceView) && filterPreview.engine.renderer != null) {
                filterPreview.engine.renderer.release();
            }
        }
    }

    @Override
    public final void setItems(List<TextSpanStyle> items, boolean notify) {
        super.setItems(items, notify);
    }

    /**
     * Replaces the image every thumbnail is rendered from, then builds and starts a new
     * PhotoFilter over it; bindItem renders filter rows through filterPreview, so this must run
     * before those rows bind.
     */
    public final void setSourceBitmap(Bitmap bitmap, boolean flag) {
        sourceBitmap = bitmap;
        sourceFlag = flag;
        // Cached thumbnails were rendered from the previous bitmap, so they are dropped.
        bitmapCache.clear();
        if (filterPreview != null) {
            if (!(filterPreview.engine.view instanceof GLSurfaceView) && filterPreview.engine.renderer != null) {
                filterPreview.engine.renderer.release();
            }
        }
        filterPreview = new PhotoFilter(hostContext, sourceBitmap, "filter");
        filterPreview.engine.start();
    }

    // BaseRecyclerAdapter Method Overrides
    //----------------------------------------------------------------------------------------------

    @Override
    public final ItemViewType[] getViewTypes() {
        // Type 0 is the edit-entry row; type 1 covers the original-image row and all filter rows.
        return new ItemViewType[]{
            new ItemViewType(0, R.layout.c1),
            new ItemViewType(1, R.layout.ae),};
    }

    @Override
    public final int resolveViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public final void initItemView(View view, int position) {
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void bindItem(final int position, View view, int viewType, final TextSpanStyle item) {
        switch (viewType) {
            case 0: {
                //----------------------------------------------------------------------------------
                // 绑定数据
                //----------------------------------------------------------------------------------

                TextView filterCenter = ViewFinder.findOrCacheView(view, R.id.a60);
                // The edit-entry row always shows the same text and icon, independent of its item.
                filterCenter.setText(hostContext.getResources().getString(R.string.cb));

                ImageView center = ViewFinder.findOrCacheView(view, R.id.jh);
                center.setImageResource(R.drawable.kc);

                // A tap logs an analytics event and opens the host's edit fragment; with a null
                // host it does nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        if (host != null) {
                            Activity activity = host.getActivity();
                            // Analytics exceptions are swallowed so the click still reaches
                            // host.showEditFragment.
                            try {
                                MobclickAgent.onEvent(activity, "tool_edit_filter_center_click");
                            } catch (Exception e) {
                                // 忽略统计异常
                            }
                            host.showEditFragment();
                        }
                    }
                });
                break;
            }
            case 1: {
                //----------------------------------------------------------------------------------
                // 正常显示
                //----------------------------------------------------------------------------------

                ExtraData extra;
                boolean userFilter;
                // 获取滤镜
                if (position == 1) {
                    // Position 1 is the original image: it gets a fresh config marked enabled, so
                    // it never shows a lock badge and never counts as a user filter.
                    extra = new ExtraData();
                    extra.enabled = true;
                    userFilter = false;
                } else {
                    String filterUri = item.fontFamily;
                    extra = FilterManager.loadFilterConfig(hostContext, filterUri);
                    userFilter = filterUri.startsWith("file://") || filterUri.startsWith("/");
                }
                // Copies the enabled flag onto the item so clickFilter can later tell whether
                // tapping it should open the VIP page.
                item.bold = extra.enabled;
                // 绑定VIP标记
                View vipText = ViewFinder.findOrCacheView(view, R.id.mi);
                // The badge is visible only when the filter is not enabled and the VIP state is
                // false; either being true hides it.
                vipText.setVisibility(extra.enabled || vipLocked ? View.INVISIBLE : View.VISIBLE);
                // 数据项文字
                TextView item_text = ViewFinder.findOrCacheView(view, R.id.rk);
                // Position 1 with startIndex 0 shows a fixed string; every other row shows the
                // label from its loaded config.
                if (position == 1 && item.startIndex == 0) {
                    item_text.setText(hostContext.getResources().getString(R.string.dy));
                } else {
                    item_text.setText(extra.label);
                }
                // 图标容器
                ImageView item_background = ViewFinder.findOrCacheView(view, R.id.jq);
                // 标记是否选中
                ImageView selectIcon = ViewFinder.findOrCacheView(view, R.id.jp);
                // 绑定图标背景
                if (selectedIndex == position) {
                    item_background.setVisibility(View.VISIBLE);
                    // The selected original-image row gets the highlight background but no
                    // selection icon.
                    if (position != 1) selectIcon.setVisibility(View.VISIBLE);
                    else selectIcon.setVisibility(View.INVISIBLE);
                    // setBackground exists from API 16; older devices use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        item_background.setBackground(selectedBackground);
                    } else {
                        item_background.setBackgroundDrawable(selectedBackground);
                    }
                } else {
                    item_background.setVisibility(View.INVISIBLE);
                    selectIcon.setVisibility(View.INVISIBLE);
                }
                // 显示滤镜图片
                ImageView item_image = ViewFinder.findOrCacheView(view, R.id.jb);
                if (position == 1) {
                    item_image.setImageBitmap(sourceBitmap);
                } else {
                    // Cache key is twice the position, plus 1 for user filters; position 5 gives
                    // 10, or 11 when the filter comes from a file.
                    int key = position * 2;
                    if (userFilter) key += 1;
                    Bitmap filterBitmap = bitmapCache.get(key);
                    if (filterBitmap == null) {
                        // Renders synchronously during binding the first time a key is seen; later
                        // binds reuse the cached bitmap until setSourceBitmap clears the cache.
                        filterBitmap = filterPreview.renderBitmapSync(extra, null, true);
                        bitmapCache.put(key, filterBitmap);
                    }
                    item_image.setImageBitmap(filterBitmap);
                }
                // 设置滤镜点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        // Row taps always count as user selections.
                        clickFilter(position, item, true);
                    }
                });
                break;
            }
        }
    }

    /**
     * Refreshes VIP state, then either opens the VIP page for a locked item, toggles the seek bar
     * when the already selected filter is tapped again, or tells the host listener (reset for
     * position 1, the item otherwise), hides the seek bar, records the selection and rebinds.
     * Example: after a tap on position 4, selectById("0") calls this with position 1 and userClick
     * false, and it returns without changes.
     */
    final void clickFilter(final int position, final TextSpanStyle item, final boolean userClick) {
        new StringBuilder("clickFilter: ").append(position).append(", ").append(userClick).append(", ").append(selectedIndex);
        boolean vipLocked_n = VipManager.checkVip(hostContext) || VipManager.isVipPayFilterEnabled(hostContext);
        if (vipLocked != vipLocked_n) {
            vipLocked = vipLocked_n;
            notifyDataSetChanged();
        }
        // 未解锁VIP的特效
        if (item != null && !item.bold && !vipLocked) {
            // Locked items need hostContext to be an Activity, since the web page is started from
            // it.
            Activity activity = (Activity) hostContext;
            AppPreferences.getInstance(hostContext);
            WebActivity.start(activity, AppPreferences.getVipIntroduceUrl());
            return;
        }
        // 点中特效
        if (selectedIndex == position) {
            // 开关滤镜调节条
            if (position != 1) {
                // Tapping the selected filter again shows or hides the strength seek bar; the
                // original-image row has no seek bar to toggle.
                if (host.seekBar.getVisibility() == View.GONE) host.seekBar.setVisibility(View.VISIBLE);
                else host.seekBar.setVisibility(View.GONE);
            }
            return;
        }
        // 按下原图
        if (position == 1) {
            // 非用户点击选中原图且上次选择来自用户时忽略
            if (!userClick && lastFromUser) return;
            // 更新滤镜
            if (host.listener != null) host.listener.onEditReset();
        } else {
            // 更新滤镜
            if (host.listener != null) host.listener.onFilterSelected(item);
        }
        // 隐藏滤镜调节条
        host.seekBar.setVisibility(View.GONE);
        // 选中滤镜
        selectedIndex = position;
        // Stored with the new position so the next programmatic position-1 call can check whether
        // this choice came from a tap.
        lastFromUser = userClick;
        // 刷新滤镜列表
        notifyDataSetChanged();
    }
}

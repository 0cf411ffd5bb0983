/*
 * Builds the edit screen's bottom toolbar: a horizontal RecyclerView of FilterItem tools, five
 * buttons, and an EditPopupLayout that fades panels in above a tapped tool. Item taps and button
 * clicks go through onItemClick or onClick, then to handleToolSelected, which throttles switching
 * between tools and forwards each choice to the host activity's ToolbarListener. Values set before
 * the view exists (space height, feature flag, photo flag) are kept in fields and applied when
 * onViewClick builds the view. The adapter is created only once, so item changes such as cleared
 * badges are kept when the view is rebuilt.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.adapter.FilterAdapter;
import com.fenmevia.belribex.edit.adapter.FilterAdapter.FilterItem;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.widget.EditPopupLayout;
import com.fenmevia.belribex.edit.widget.ToastHelper;
import com.fenmevia.belribex.util.AppDataStore;
import com.belribex.commons.adapter.BaseRecyclerAdapter;

import java.util.List;

/**
 * 编辑页工具栏：横向工具列表、底部按钮以及弹出面板。
 */
public class EditToolbarFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {


    private View rootView;
    private FilterAdapter adapter;

    public EditPopupLayout popupLayout;

    private RecyclerView recyclerView;
    private Space spaceView;
    /**
     * Holds a height passed to updateSpaceHeight before the view was created; null means nothing
     * is waiting, and onViewClick applies and clears it.
     */
    private Integer pendingSpaceHeight;

    /**
     * Both flags are remembered even when no adapter exists yet, so onViewClick can replay them
     * onto freshly created items.
     */
    private boolean featureEnabled = true;
    private boolean hasPhoto = false;
    private ToolbarListener listener;
    /**
     * Cached by resolveSelectedItem and never cleared here, so once found it keeps being returned.
     */
    private FilterItem selectedItem;

    //点击时候的防抖
    private IntervalTimer clickThrottle = new IntervalTimer();
    /**
     * Id of the last tool that passed the throttle; -1 means no tool has been chosen yet. Repeat
     * taps on this id skip the throttle.
     */
    private int lastClickedIndex = -1;

    public static EditToolbarFragment newInstance() {
        EditToolbarFragment fragment = new EditToolbarFragment();
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.e9, group, false);
        // onViewClick does the whole view setup here, not a click handler, and must run before the
        // view is returned.
        onViewClick(view);
        return view;
    }

    @Override
    public final void onViewClick(View v) {
        rootView = v;
        spaceView = (Space) rootView.findViewById(R.id.y9);
        // The field is cleared before the call so updateSpaceHeight, now that spaceView is set,
        // applies the height instead of storing it again.
        if (pendingSpaceHeight != null) {
            int pending = pendingSpaceHeight;
            pendingSpaceHeight = null;
            updateSpaceHeight(pending);
        }
        popupLayout = (EditPopupLayout) rootView.findViewById(R.id.qf);

        // 显示item
        if (adapter == null) {
            adapter = new FilterAdapter(getContext());
            List<FilterItem> items = FilterItem.createItems();
            AppDataStore.Companion.applyToolNewTips(getContext(), items); // 检测哪些Items需要显示红点
            adapter.setItems(items, true);
            // Replays the stored flags onto the new items: the feature flag toggles ids 2, 4 and
            // 6, and the photo flag adds or removes the id 1 item at the front.
            setFeatureEnabled(featureEnabled);
            setHasPhoto(hasPhoto);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.vo);
        recyclerView.setLayoutManager(new LinearLayoutManager(adapter.context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // Set on every view creation because the adapter may outlive a previous view and its
        // RecyclerView.
        adapter.onItemClickListener = this;

        // 设置按钮点击监听
        rootView.findViewById(R.id.a87).setOnClickListener(this);
        rootView.findViewById(R.id.rq).setOnClickListener(this);
        rootView.findViewById(R.id.rp).setOnClickListener(this);
        rootView.findViewById(R.id.rr).setOnClickListener(this);
        rootView.findViewById(R.id.rs).setOnClickListener(this);
    }

    /**
     * The given height is added to the base dimension dk, so with dk at 56 px and height 40 the
     * space becomes 96 px. If the view exists but has no space view, the value is dropped.
     */
    public final void updateSpaceHeight(final int height) {
        if (spaceView != null) {
            spaceView.getLayoutParams().height =
                    (int) (getContext().getResources().getDimension(R.dimen.dk) + height);
            spaceView.requestLayout();
        } else if (rootView == null) {
            // 视图尚未创建，创建后再应用
            pendingSpaceHeight = height;
        }
    }

    /**
     * Enabled items clear their badge on tap and record that in AppDataStore under the item's
     * subtitle; id 5 is excluded because its badge is handled by resolveSelectedItem and
     * resetSelectedItem. Disabled items only show a toast.
     */
    @Override
    public final void onItemClick(View view, int position) {
        FilterItem item = adapter.items.get(position);
        if (item.enabled) {
            if (item.id != 5 && item.showBadge) {
                AppDataStore.Companion.addRedDotRecord(getContext(), item.subtitle);
                item.showBadge = false;
                adapter.notifyItemRangeChanged(position, 1);
            }
            handleToolSelected(view, item.id);
        } else {
            showUnavailableMessage();
        }
    }

    /**
     * Items 2, 4 and 6 get enabled set to the opposite of the flag; other items are not touched.
     */
    public final void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
        if (this.adapter != null) {
            for (FilterItem item : adapter.items) {
                if(item.id == 2 || item.id == 4 || item.id == 6) {
                    item.enabled = !this.featureEnabled;
                }
            }
            if (recyclerView != null && this.adapter != null) {
                // The refresh is posted so it runs on the RecyclerView's next message loop turn
                // rather than in the caller's frame. On first view creation recyclerView is still
                // null here, so no refresh is posted.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * The id 1 item is expected only at index 0. It is removed when the flag is false and it is
     * present, and inserted at index 0 when the flag is true and it is absent; other cases leave
     * the list unchanged.
     */
    public final void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
        if (this.adapter != null) {
            if (!adapter.items.isEmpty() && adapter.items.get(0).id == 1) {
                if (!this.hasPhoto) { // from has photo to none
                    FilterItem compareItem = adapter.items.get(0);
                    // indexOf on the element just read from index 0 gives 0, so the first item is
                    // removed.
                    int index = adapter.items.indexOf(compareItem);
                    adapter.items.remove(index);
                    adapter.notifyItemRangeRemoved(index, 1);
                }
            } else { // from none photo to has
                if (this.hasPhoto) {
                    adapter.insertItem(0, new FilterItem(1, R.drawable.hv, R.string.j2), true);
                }
            }
        }
    }

    /**
     * Shows the toast only while the activity is alive and the fragment is attached, and only if
     * ToastHelper produced a Toast.
     */
    private void showUnavailableMessage () {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (isAdded()) {
                ToastHelper tip = new ToastHelper(activity.getApplicationContext(), "功能不可用，请添加照片后再体验");
                if (tip.toast != null) {
                    Toast toast = tip.toast;
                    toast.show();
                    com.growingio.android.sdk.b.g.ʻ(toast);
                }
            }
        }
    }

    /**
     * Button a87 is routed as tool 0 through handleToolSelected, so it shares the tool throttle.
     * The other four buttons first close any open popup, then notify the listener.
     */
    @Override
    public void onClick(View v) {
        com.growingio.android.sdk.b.g.ʻ(this, v);
        switch (v.getId()) {
            case R.id.a87 :
                handleToolSelected(v,0);
                break;
            case R.id.rp:
                // A showViewId of 0 means no popup is showing, so fadeOut runs only for a real
                // panel.
                if(popupLayout.showViewId != 0) {
                    popupLayout.fadeOut(popupLayout.showViewId);
                    popupLayout.showing = false;
                    popupLayout.requestLayout();
                }
                if (listener != null) listener.onAdjustPopupClick();
                break;
            case R.id.rq:
                if(popupLayout.showViewId != 0) {
                    popupLayout.fadeOut(popupLayout.showViewId);
                    popupLayout.showing = false;
                    popupLayout.requestLayout();
                }
                if (listener != null) listener.onBlurPopupClick();
                break;
            case R.id.rr :
                if(popupLayout.showViewId != 0) {
                    popupLayout.fadeOut(popupLayout.showViewId);
                    popupLayout.showing = false;
                    popupLayout.requestLayout();
                }
                if (listener != null) listener.onArtTextPopupClick();
                break;
            case R.id.rs:
                if(popupLayout.showViewId != 0) {
                    popupLayout.fadeOut(popupLayout.showViewId);
                    popupLayout.showing = false;
                    popupLayout.requestLayout();
                }
                if (listener != null) listener.onCustomTextPopupClick();
                break;
            default:
                break;
        }
    }

    /**
     * Only a change of tool is throttled. The timer's lastTickTime is updated even when a tap is
     * rejected, so rapid switching keeps pushing the allowed time back. Ids without a case do
     * nothing.
     */
    private void handleToolSelected (View view, int toolId) {
        if (lastClickedIndex != toolId) {
            IntervalTimer timer = clickThrottle;
            long now = System.currentTimeMillis();
            // With a 500 ms interval: tool 3 at t=0, then tool 4 at t=300 is dropped and
            // lastTickTime becomes 300. Tool 4 again at t=700 still differs from 3, and 700 - 300
            // < 500, so it is dropped again.
            boolean tooFrequent = now - timer.lastTickTime < timer.interval;
            timer.lastTickTime = now;

            if (tooFrequent) { // 切换到其他工具时限制点击频率
                return;
            }
        }
        // Reached only when the tap is accepted, so a rejected tap does not change which tool
        // counts as current.
        lastClickedIndex = toolId;

        switch (toolId) {
            case 0:
                if (listener != null) listener.onAddPhotoClick();
                break;
            case 1:
                if (listener != null) listener.onCropToolClick();
                break;
            case 2:
                // Only tools 2 and 8 open a popup; the view passed in must contain an mc child to
                // anchor on.
                showPopupAt(R.id.qg, view);
                if (listener != null) listener.onAdjustToolClick();
                break;
            case 3:
                if (listener != null) listener.onFilterToolClick();
                break;
            case 4:
                if (listener != null) listener.onLayersToolClick();
                break;
            case 5:
                if (listener != null) listener.onStickerToolClick();
                break;
            case 6:
                if (listener != null) listener.onToolAction6();
                break;
            case 7:
                if (listener != null) listener.onBlurToolClick();
                break;
            case 8:
                showPopupAt(R.id.qh, view);
                if (listener != null) listener.onTextToolClick();
                break;
            case 9:
                if (listener != null) listener.onMaskToolClick();
                break;
            case 10:
                if (listener != null) listener.onHaloToolClick();
                break;
            case 11:
                if (listener != null) listener.onBackgroundToolClick();
                break;
            case 12:
                if (listener != null) listener.onIntensityToolClick();
                break;
        }
    }

    /**
     * Reused between popup openings so getLocationOnScreen can fill it each time.
     */
    private int [] location;

    /**
     * Positions the popup anchor above the mc icon inside the tapped view, marks the popup as
     * showing the given layout, and fades that layout in.
     */
    private void showPopupAt(int layoutId, View view) {
        View savedViewAnchor = view.findViewById(R.id.mc);
        if (location == null) {
            location = new int[2];
        }
        savedViewAnchor.getLocationOnScreen(location);

        // 锚点取图标水平中心，并上移8dp
        int anchorX = location[0] + savedViewAnchor.getWidth() / 2;
        // The 8 dp offset is rounded to whole pixels. At density 3.0 it is 24 px, so an icon at
        // screen (100, 1800) and 60 px wide gives an anchor of (130, 1776).
        int anchorY = location[1] - (int) (8 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        popupLayout.anchorX = anchorX;
        popupLayout.anchorY = anchorY;
        popupLayout.requestLayout();
        popupLayout.showing = true;
        popupLayout.showViewId = layoutId;
        popupLayout.requestLayout();
        popupLayout.fadeIn(popupLayout.showViewId);
    }

    @Override
    public final void initView() {
    }

    /**
     * The listener is taken only from a host that implements ToolbarListener; otherwise it stays
     * null and every callback is skipped.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarListener) {
            listener = (ToolbarListener) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Scans the items only while nothing is cached and the adapter exists. Because the loop does
     * not break, the last id 5 item with a badge wins; it returns null when none match.
     */
    public final FilterItem resolveSelectedItem() {
        if (adapter != null && selectedItem == null) {
            FilterItem item;
            for (int i = 0; i < adapter.items.size(); i++) {
                item = adapter.items.get(i);
                if (item != null && item.id == 5 && item.showBadge) {
                    selectedItem = item;
                }
            }
        }
        return selectedItem;
    }

    /**
     * Needs the adapter, so it must be called after the view is created. Clears and records only
     * the first id 5 item that shows a badge, then refreshes that row.
     */
    public final void resetSelectedItem() {
        List<FilterItem> list = adapter.items;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                FilterItem item = list.get(i);
                if (item != null && item.id == 5 && item.showBadge) {
                    AppDataStore.Companion.addRedDotRecord(getContext(),
                            item.subtitle);
                    item.showBadge = false;
                    adapter.notifyItemRangeChanged(i, 1);
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the host activity. Each on*ToolClick matches a tool of FilterItem.createItems, and
     * onAddPhotoClick tool id 0; onAdjustPopupClick, onBlurPopupClick, onArtTextPopupClick and
     * onCustomTextPopupClick match buttons rp, rq, rr and rs.
     */
    public interface ToolbarListener {

        void onAddPhotoClick();

        void onCropToolClick();

        void onAdjustToolClick();

        void onBlurPopupClick();

        void onAdjustPopupClick();

        void onFilterToolClick();

        void onLayersToolClick();

        void onTextToolClick();

        void onStickerToolClick();

        void onToolAction6();

        void onBlurToolClick();

        void onArtTextPopupClick();

        void onCustomTextPopupClick();

        void onMaskToolClick();

        void onHaloToolClick();

        void onBackgroundToolClick();

        void onIntensityToolClick();
    }
}

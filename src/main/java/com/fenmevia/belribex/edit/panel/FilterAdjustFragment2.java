/*
 * Shows a filter picker panel: a list of filters, a bar that sets the intensity of the chosen
 * filter, and a map that remembers the intensity for each filter. Picking a filter in the list
 * loads its config and applies the remembered intensity, or the config's own default the first
 * time. It then reports the filter, config and tag to filterListener with isReset true. Moving the
 * bar writes the new value into the map and the config, then reports again with isReset false. The
 * host can also drive the panel from outside through selectFilter and resetFilters.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.edit.FilterManageActivity;
import com.fenmevia.belribex.edit.adapter.FilterListAdapter;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.entity.BackgroundInfo;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.fenmevia.belribex.util.AppPreferences;
import com.fenmevia.belribex.util.FilterManager;
import com.umeng.analytics.MobclickAgent;
import com.belribex.adjust.ExtraData;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers with FilterManageActivity in initView and unregisters in onDestroyView, so onReload
 * only reaches a fragment whose view exists.
 */
public class FilterAdjustFragment2 extends EditPanelFragment implements FilterManageActivity.FilterManageListener {
    private RecyclerView              filterList;
    private AdjustBar                 adjustBar;
    private TextView                  indicatorText;
    public  FilterListAdapter         adapter;
    private FilterItem                selectedFilter;
    private   ExtraData                selectedConfig;
    /**
     * Intensity per filter as a 0–1 fraction. The picker path keys it by item.getTag();
     * selectFilter keys it by the whole filter string it is given.
     */
    private Map<String, Float> intensities = new HashMap<>();
    private String filterType;
    public FilterAdjustListener filterListener;

    @Override
    protected boolean usesFullHeight() {
        return true;
    }

    /**
     * Links the indicator text to the bar so the bar can show its value while it is dragged.
     */
    @Override
    protected void initPanelViews() {
        ((TextView) rootView.findViewById(R.id.a5a)).setText(R.string.k_);
        adjustBar = (AdjustBar) rootView.findViewById(R.id.ae);
        indicatorText = (TextView) rootView.findViewById(R.id.a3o);
        adjustBar.setIndicatorView(indicatorText);
        filterList = (RecyclerView) rootView.findViewById(R.id.vp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dz, container, false);
        onViewClick(view);
        initView();
        return view;
    }

    /**
     * The type stored here is read back into filterType by initView and sent to analytics. A
     * fragment built without this factory has no arguments, and initView would fail on
     * getArguments().
     */
    public static FilterAdjustFragment2 newInstance(String type) {
        Bundle bundle = new Bundle();
        FilterAdjustFragment2 filterFragment = new FilterAdjustFragment2();
        bundle.putString("intent_extra_type", type);
        filterFragment.setArguments(bundle);
        return filterFragment;
    }

    @Override
    public void initView() {
        filterType = getArguments().getString("intent_extra_type");
        FilterManageActivity.addListener(this);
        adapter = new FilterListAdapter(getContext());

        adapter.bindRecyclerView(filterList);
        adapter.listener = new FilterListAdapter.FilterCallback() {
            // A single timer shared by every tap on a locked filter, so rapid taps across
            // different locked items also count as fast clicks.
            private IntervalTimer timer = new IntervalTimer();

            // Clearing both fields makes the bar's change handler skip its update, so dragging no
            // longer changes any config. The listener gets a null filter and config only when the
            // user tapped.
            @Override
            public void onOriginalSelected(boolean fromUser) {
                selectedFilter = null;
                selectedConfig = null;
                if (filterListener != null && fromUser) {
                    filterListener.onFilterChanged(FilterAdjustFragment2.this, null, null, adapter.getOriginalFilter().getTag(), true);
                }
                adjustBar.setVisibility(View.INVISIBLE);
                adapter.selectFilter("", "", false, -1, fromUser);
            }

            @Override
            public void onNoneSelected() {
                AppPreferences.getInstance(getActivity() != null ? getActivity() : null);
                WebActivity.start(getActivity(), AppPreferences.getFilterStoreUrl());
            }

            @Override
            public void onFilterSelected(FilterItem item, int position, boolean fromUser) {
                Context context = getContext();
                String id = item.getFilterId();
                String type = filterType;
                HashMap<String, String> map = new HashMap<>();
                map.put("filter_id",id);
                map.put("tule_type",type);
                try{
                    MobclickAgent.onEvent(context, "filter_material_click", map);
                }catch (Exception e){
                    // analytics errors are ignored
                }

                // Only user taps on locked filters are diverted to the category's web page. A
                // programmatic selection of a locked item (fromUser false) goes down the apply
                // path.
                if (fromUser && adapter.isLocked(item)) {
                    // taps closer together than the timer's interval are ignored
                    long now = System.currentTimeMillis();
                    // lastTickTime is updated even when the tap is ignored. With a 500 ms interval
                    // and taps at 0, 400 and 800 ms, only the first opens a page, because each
                    // later tap is measured from the one before it.
                    boolean isFastClick = now - timer.lastTickTime < timer.interval;
                    timer.lastTickTime = now;
                    if (!isFastClick) {
                        FilterCategory category = item.getCategory();
                        if (category != null) {
                            WebActivity.start(getActivity() != null ? getActivity() : null, category.getH5Url());
                        }
                    }
                } else {

                    // The config is reloaded when nothing is selected yet, when the item differs
                    // from the adapter's current selection, or when no list position is given. A
                    // second user tap on the same selected filter only toggles the bar.
                    if (selectedFilter == null || selectedConfig == null || !item.equals(adapter.getSelectedFilter()) || position == -1) {

                        selectedFilter = item;
                        selectedConfig = FilterManager.loadFilterConfig(getContext() != null ? getContext() : null, item.getFilterPath());


                        String tag = item.getTag();
                        // On the first visit the config's default ratio is stored. For example, a
                        // default of 0.8 dragged to 0.5 means that returning to this filter later
                        // restores 0.5, not 0.8.
                        Float intensity = intensities.get(tag);
                        if (intensity == null) {
                            intensity = selectedConfig.ratio;
                            intensities.put(tag, intensity);
                        }
                        selectedConfig.ratio = intensity;
                        adjustBar.setProgress(intensity);
                        if (filterListener != null && fromUser) {
                            filterListener.onFilterChanged(FilterAdjustFragment2.this, selectedFilter, selectedConfig, tag, true);
                        }

                    } else if (fromUser) {
                            adjustBar.setVisibility(adjustBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }

                    // The adapter's selection is moved only when a real position is known. Calls
                    // with -1 leave the adapter as it is.
                    if (position != -1) {
                        adapter.selectFilter(item.getCategoryId(), item.getFilterId(), false, position, fromUser);
                    }
                }
            }
        };
        adjustBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public void onStartTrackingTouch(AdjustBar seekbar) {
                // Shows the value as a whole percent, truncated: 0.456 shows as 45.
                indicatorText.setText(String.valueOf((int) (seekbar.getProgress() * 100)));
            }

            @Override
            public void onProgressChanged(AdjustBar seekbar, float progress, boolean fromUser) {
                if (fromUser) {
                    indicatorText.setText(String.valueOf((int) (100 * progress)));
                }
                // The indicator text changes only on user drags. The intensity is still saved and
                // reported for any change, but only while a filter and its config are selected.
                if (selectedConfig != null && selectedFilter != null) {
                    String tag = selectedFilter.getTag();
                    intensities.put(tag, progress);
                    selectedConfig.ratio = progress;
                    if (filterListener != null) {
                        filterListener.onFilterChanged(FilterAdjustFragment2.this, selectedFilter, selectedConfig, selectedFilter.getTag(), false);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.release();
        FilterManageActivity.removeListener(this);
    }

    /**
     * Reloads only when the fragment is attached, resumed and visible, so hidden or paused panels
     * skip the work.
     */
    @Override
    public void onReload() {
        if (this != null && getActivity() != null && isResumed() && !isHidden()) {
            if (adapter != null) {
                adapter.reload(true);
            }
        }
    }

    /**
     * Takes the ids from the filter string parsed as resource JSON. If parsing returns null, empty
     * ids are passed, which is the same value onOriginalSelected uses to clear the adapter's
     * selection.
     */
    public void selectFilter(String filter, float alpha) {
        String categoryId = "";
        String filterId = "";
        BackgroundInfo bg = ResourceJson.fromJson(filter);
        if (bg != null) {
            categoryId = bg.getCategoryId();
            filterId = bg.getId();
        }
        intensities.put(filter, alpha);
        adjustBar.setProgress(alpha);
        adapter.selectFilter(categoryId, filterId, true, -1, false);
    }

    /**
     * Wipes the remembered intensities and the selection before reloading the adapter. The
     * listener is told last, once the panel is already in its cleared state.
     */
    public void resetFilters() {
        intensities.clear();
        adapter.selectFilter("", "", false, -1, false);
        selectedFilter = null;
        selectedConfig = null;
        adapter.reload(false);
        if (filterListener != null) {
            filterListener.onFilterReset(this);
        }
    }

    /**
     * In onFilterChanged, isReset is true when the selection changes and false for intensity
     * drags.
     */
    public interface FilterAdjustListener {

        void onFragmentResumed();

        void onFragmentPaused();

        void onFilterChanged(FilterAdjustFragment2 fragment, FilterItem filterItem, ExtraData config, String tag, boolean isReset);

        void onFilterReset(FilterAdjustFragment2 fragment);
    }

    /**
     * Confirm maps to onFragmentResumed and cancel maps to onFragmentPaused.
     */
    @Override
    protected void onConfirm() {
        super.onConfirm();
        if (filterListener != null) {
            filterListener.onFragmentResumed();
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (filterListener != null) {
            filterListener.onFragmentPaused();
        }
    }
}

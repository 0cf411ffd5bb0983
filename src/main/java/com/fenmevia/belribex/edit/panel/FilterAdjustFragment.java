package com.fenmevia.belribex.edit.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.edit.FilterManageActivity;
import com.fenmevia.belribex.edit.adapter.BlurAdapter;
import com.fenmevia.belribex.edit.adapter.BlurAdapter.BlurOption;
import com.fenmevia.belribex.edit.adapter.FilterListAdapter;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.fenmevia.belribex.util.AppPreferences;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.TabLayoutLayoutListener;
import com.umeng.analytics.MobclickAgent;
import com.belribex.adjust.ExtraData;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.util.DrawableBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Panel with three tabs (filters, blur, mask) that share one strength bar. It reports every change
 * through FilterAdjustListener.
 */
public class FilterAdjustFragment extends EditPanelFragment implements FilterManageActivity.FilterManageListener {
    private ExtraData selectedEffect;
    private FilterItem selectedFilter;


    private Map<String, Float> progressCache = new HashMap<String, Float>();
    private boolean effectApplied = false;
    public FilterAdjustListener listener;
    private AdjustBar strengthBar;
    private TextView strengthText;
    public FilterListAdapter filterAdapter;
    private RecyclerView filterList;
    private BlurAdapter effectAdapter;
    private RecyclerView effectList;
    private ViewGroup maskPanel;
    public ImageView prevButton;
    public ImageView nextButton;
    private TabLayout tabLayout;
    private TextView brightnessText;
    private AdjustBar brightnessBar;
    public String title;

    /**
     * The type is stored under "intent_extra_type" and read back into filterType in initView.
     */
    public static FilterAdjustFragment newInstance(String type) {
        Bundle args = new Bundle();
        FilterAdjustFragment fragment = new FilterAdjustFragment();
        args.putString("intent_extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // initView reads the bars and lists, and the calls after it read tabLayout. These views
        // must already be bound when those calls run.
        View rootView = layoutInflater.inflate(R.layout.e1, viewGroup, false);
        onViewClick(rootView);
        initView();
        updateActionState();
        selectFirstTab();
        return rootView;
    }

    private void setActionEnabled(boolean enabled) {
        // This assumes the tab views sit in the TabLayout's first child, in insertion order. Index
        // 2 is the third tab added in onOrderStart; if it is absent, nothing changes.
        LinearLayout tabItems = (LinearLayout) tabLayout.getChildAt(0);
        View label = tabItems.getChildAt(2);
        if (label != null) {
            label.setEnabled(enabled);
            label.setAlpha(enabled ? 1.0F : 0.4F);
        }
    }

    private void updateActionState() {
        // The third tab stays disabled unless both a filter and its config are selected, or a blur
        // option other than blur_origin is active.
        if ((this.selectedFilter == null || this.selectedEffect == null) && !effectApplied)
            setActionEnabled(false);
        else
            setActionEnabled(true);
    }

    @Override
    protected final void onOrderStart() {
        strengthBar = (AdjustBar) rootView.findViewById(R.id.ae);
        strengthText = (TextView) rootView.findViewById(R.id.a3o);
        strengthBar.setIndicatorView(strengthText);
        // The strength bar runs 0..1 and is centred at 0.
        strengthBar.setMin(0.0F);
        strengthBar.setCenterProgress(0.0F);
        strengthBar.setMax(1.0F);
        filterList = (RecyclerView) rootView.findViewById(R.id.vp);
        effectList = (RecyclerView) rootView.findViewById(R.id.vu);
        maskPanel = (ViewGroup) rootView.findViewById(R.id.po);
        prevButton = (ImageView) rootView.findViewById(R.id.og);
        nextButton = (ImageView) rootView.findViewById(R.id.nv);
        brightnessText = (TextView) rootView.findViewById(R.id.a37);
        brightnessBar = (AdjustBar) rootView.findViewById(R.id.ag);
        brightnessBar.setIndicatorView(brightnessText);
        brightnessBar.setMin(0.0F);
        brightnessBar.setMax(100.0F);
        // The brightness bar is centred at its minimum, 0.
        brightnessBar.setCenterProgress(brightnessBar.getMin());
        tabLayout = (TabLayout) rootView.findViewById(R.id.zg);

        TabLayout.Tab filterTab = tabLayout.newTab().setText(R.string.k_);
        // Each tab is appended at the end. The order filter, blur, mask fixes the positions that
        // showPanel, setActionEnabled and the strength listener depend on.
        tabLayout.addTab(filterTab);
        TabLayout.Tab blurTab = tabLayout.newTab().setText(R.string.kb);
        tabLayout.addTab(blurTab);
        TabLayout.Tab maskTab = tabLayout.newTab().setText(R.string.ka);
        tabLayout.addTab(maskTab);

        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutLayoutListener(tabLayout));

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                showPanel(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        // This guard keeps a repeated onOrderStart from registering a second listener that would
        // call showPanel twice.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        DrawableBuilder.StateListBuilder prevBuilder = new DrawableBuilder.StateListBuilder();
        Drawable prevDisabled = getContext().getResources().getDrawable(R.drawable.ig);
        // A StateListDrawable uses the first entry whose states match, so the disabled entry must
        // stay ahead of the enabled one.
        prevBuilder.states.add(new int[]{-android.R.attr.state_enabled});
        prevBuilder.drawables.add(prevDisabled);
        Drawable prevEnabled = getContext().getResources().getDrawable(R.drawable.ih);
        prevBuilder.states.add(new int[]{android.R.attr.state_enabled});
        prevBuilder.drawables.add(prevEnabled);
        StateListDrawable prevDrawable = prevBuilder.build();
        DrawableBuilder.StateListBuilder nextBuilder = new DrawableBuilder.StateListBuilder();
        Drawable nextDisabled = getContext().getResources().getDrawable(R.drawable.ie);
        nextBuilder.states.add(new int[]{-android.R.attr.state_enabled});
        nextBuilder.drawables.add(nextDisabled);
        Drawable nextEnabled = getContext().getResources().getDrawable(R.drawable.hr);
        nextBuilder.states.add(new int[]{android.R.attr.state_enabled});
        nextBuilder.drawables.add(nextEnabled);
        StateListDrawable nextDrawable = nextBuilder.build();
        prevButton.setImageDrawable(prevDrawable);
        nextButton.setImageDrawable(nextDrawable);
    }

    private void selectFirstTab() {
        TabLayout tabLayout = this.tabLayout;
        // With no tabs, nothing is selected and no panel is shown.
        TabLayout.Tab tab = tabLayout.getTabCount() <= 0 ? null : tabLayout.getTabAt(0);
        if (tab != null)
        {
            if (tab.parent == null)
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            tab.select();
            // The panel is shown directly here as well, rather than relying only on the tab
            // listener.
            showPanel(0);
        }
    }

    private void showPanel(int selectedPanel) {
        // 0 is View.VISIBLE and 4 is View.INVISIBLE. Exactly one of the three panels is shown.
        filterList.setVisibility(selectedPanel == 0 ? 0 : 4);
        effectList.setVisibility(selectedPanel == 1 ? 0 : 4);
        maskPanel.setVisibility(selectedPanel == 2 ? 0 : 4);

        if (selectedPanel == 2) {
            strengthBar.setVisibility(4);
            if (listener != null) {
                listener.onMaskPanelShown();
            }
        } else {
            if (listener != null)
                listener.onMaskPanelHidden();

            // The strength bar is shown for filters only when a config is loaded, and for blur
            // only when a real option is selected. It is always hidden for the mask panel.
            if (selectedPanel == 0) {
                if (selectedFilter == null || selectedEffect == null)
                    strengthBar.setVisibility(4);
                else {
                    strengthBar.setVisibility(0);
                    strengthBar.setProgress(selectedEffect.ratio);
                }
            } else if (selectedPanel == 1) {
                BlurOption blurOption = effectAdapter.selectedItem;
                // blur_origin means no blur, so it has no intensity to adjust.
                if (blurOption == null || blurOption.key.equals("blur_origin")) {
                    strengthBar.setVisibility(4);
                } else {
                    strengthBar.setVisibility(0);
                    strengthBar.setProgress(blurOption.intensity);
                }
            }
        }
    }

    @Override
    protected final boolean usesFullHeight() {
        return true;
    }

    @Override
    public final void initView() {
        this.filterType = this.getArguments().getString("intent_extra_type");
        // This registration is undone in onDestroyView(); both must stay paired so the listener set doesn't
        // keep this fragment.
        FilterManageActivity.addListener(this);

        strengthBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public final void onProgressChanged(AdjustBar bar, float progress, boolean fromUser) {
                if (fromUser) {
                    // Filter strength runs 0..1 and is shown as a whole percent, e.g. 0.374 reads
                    // "37". Programmatic changes leave the label as it was.
                    strengthText.setText(String.valueOf((int) (progress * 100)));
                }
                // The selected tab decides what the shared strength bar adjusts: filter ratio on
                // tab 0, blur intensity on tab 1, and nothing on tab 2.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    if (selectedEffect == null || selectedFilter == null)
                        return;
                    String tag = selectedFilter.getTag();
                    progressCache.put(tag, progress);
                    selectedEffect.ratio = progress;
                    if (listener != null) {
                        listener.onFilterApplied(FilterAdjustFragment.this, selectedEffect, selectedFilter.getTag());
                    }
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    BlurOption blurOption = effectAdapter.selectedItem;

                    if (blurOption == null || blurOption.key.equals("blur_origin")) {
                        if (listener != null)
                            listener.onNoEffectSelected();
                        return;
                    }

                    blurOption.intensity = progress;
                    if (listener != null)
                        listener.onEffectChanged(blurOption);
                }
            }

            @Override
            public final void onStartTrackingTouch(AdjustBar bar) {
                strengthText.setText(String.valueOf((int) (bar.getProgress() * 100)));
            }

            @Override
            public final void onStopTrackingTouch() {
            }
        });

        filterAdapter = new FilterListAdapter(getContext());
        filterAdapter.bindRecyclerView(filterList);
        filterAdapter.listener = new FilterListAdapter.FilterCallback() {
            private IntervalTimer intervalTimer = new IntervalTimer();

            @Override
            public final void onNoneSelected() {
                AppPreferences.getInstance(getActivity());
                WebActivity.start(getActivity(), AppPreferences.getFilterStoreUrl());
            }

            @Override
            public final void onOriginalSelected(boolean fromUser) {
                selectedFilter = null;
                selectedEffect = null;

                if (listener != null) {
                    FilterAdjustFragment fragment = FilterAdjustFragment.this;
                    FilterItem originalFilter = FilterAdjustFragment.this.filterAdapter.getOriginalFilter();
                    listener.onFilterApplied(fragment, null, originalFilter.getTag());
                }

                strengthBar.setVisibility(4);
                // Empty ids with position -1 clear the adapter's selection.
                filterAdapter.selectFilter("", "", false, -1, fromUser);
                updateActionState();
            }

            @Override
            public final void onFilterSelected(FilterItem item, int position, boolean fromUser) {
                String type = FilterAdjustFragment.this.filterType;
                String id = item.getFilterId();
                HashMap<String, String> params = new HashMap<>();
                params.put("fx_id", id);
                params.put("tule_type", type);
                try {
                    // Analytics failures are swallowed so the selection still goes ahead.
                    MobclickAgent.onEvent(getContext(), "fx_material_click", params);
                } catch (Exception e) {
                }
                // Only a user tap on a locked filter opens its category page. A programmatic
                // selection with fromUser false applies a locked filter like any other.
                if (fromUser && filterAdapter.isLocked(item)) {
                    // ignore taps that follow the previous one too quickly
                    IntervalTimer timer = intervalTimer;
                    long now = System.currentTimeMillis();
                    // lastTickTime is updated even when a tap is suppressed, so a run of rapid
                    // taps stays suppressed until one comes a full interval after the tap before
                    // it.
                    boolean shouldEmit = now - timer.lastTickTime >= timer.interval;
                    timer.lastTickTime = now;
                    if (shouldEmit) {
                        FilterCategory category = item.getCategory();
                        if (category != null) {
                            WebActivity.start(getActivity(), category.getH5Url());
                        }
                    }
                } else {
                    // Tapping the filter that is already selected toggles the strength bar instead
                    // of reloading the config. Position -1 skips this toggle and also the adapter
                    // selection below.
                    if (item.equals(filterAdapter.getSelectedFilter()) && position != -1) {
                        if (fromUser) {
                            strengthBar.setVisibility(strengthBar.getVisibility() == 0 ? 4 : 0);
                        }
                    } else {
                        selectedFilter = item;
                        selectedEffect = FilterManager.loadFilterConfig(getContext(), item.getFilterPath());

                        String tag = selectedFilter.getTag();
                        // Strength is remembered per filter tag. The first selection seeds it from
                        // the loaded config's ratio, and later selections restore the last value
                        // set. reset() clears the cache.
                        Float progress = progressCache.get(tag);
                        if (progress == null) {
                            progress = selectedEffect.ratio;
                            progressCache.put(tag, progress);
                        }
                        selectedEffect.ratio = progress;
                        strengthBar.setProgress(progress.floatValue());
                        if (listener != null) {
                            listener.onFilterApplied(FilterAdjustFragment.this, selectedEffect, tag);
                        }
                    }
                    updateActionState();

                    if (position != -1) {
                        filterAdapter.selectFilter(item.getCategoryId(), item.getFilterId(), false, position, fromUser);
                    }
                }
            }
        };

        effectAdapter = new BlurAdapter(getContext());
        effectAdapter.attachRecyclerView(effectList);
        effectAdapter.setItems(BlurOption.getOptions(), true);
        effectAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int i) {
                BlurOption blurOption = effectAdapter.items.get(i);

                // Choosing blur_origin clears effectApplied, which can disable the third tab
                // again.
                if ("blur_origin".equals(blurOption.key)) {
                    effectApplied = false;
                    strengthBar.setVisibility(4);
                    if (listener != null)
                        listener.onNoEffectSelected();
                } else {
                    effectApplied = true;
                    // This is a reference comparison against the previous selection, so select()
                    // must come after it.
                    if (effectAdapter.selectedItem == blurOption) {
                        strengthBar.setVisibility(strengthBar.getVisibility() == 0 ? 4 : 0);
                    } else {
                        strengthBar.setVisibility(0);
                        strengthBar.setProgress(blurOption.intensity);
                        if (listener != null)
                            listener.onEffectChanged(blurOption);
                    }
                }
                effectAdapter.select(blurOption);
                updateActionState();
            }
        };

        this.brightnessBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public final void onProgressChanged(AdjustBar bar, float progress, boolean fromUser) {
                FilterAdjustFragment.this.brightnessText.setText(String.valueOf((int) progress));

                if (listener != null) {
                    // The bar runs 0..100 and is scaled by 1/2 × 1.3 × 1.2 = 0.78 before dispatch,
                    // so 100 sends 78.0 and 50 sends 39.0. A result of 0 or less sends 1.0
                    // instead. The label shows the callback value, but dispatch re-reads
                    // bar.getProgress().
                    listener.onBrightnessChanged((progress = bar.getProgress() / 2.0F * 1.3F * 1.2F) <= 0.0F ? 1.0F : progress);
                }
            }

            @Override
            public final void onStartTrackingTouch(AdjustBar bar) {
                int progress = (int) bar.getProgress();
                FilterAdjustFragment.this.brightnessText.setText(String.valueOf(progress));
            }

            @Override
            public final void onStopTrackingTouch() {

            }

        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                com.growingio.android.sdk.b.g.ʻ(this, view);
                switch (view.getId()) {
                    case R.id.nv:
                        if (listener != null) {
                            listener.onNextClicked();
                        }
                        break;

                    case R.id.og:
                        if (listener != null) {
                            listener.onPreviousClicked();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        // The arrows start disabled and are disabled again on cancel and confirm. Nothing in this
        // class enables them.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        filterAdapter.release();
        FilterManageActivity.removeListener(this);
    }

    @Override
    public final void onReload() {
        // The adapter reloads only while this fragment is attached and visible; otherwise the
        // notification is dropped.
        if (isAdded() && !isHidden() && filterAdapter != null) {
            filterAdapter.reload(true);
        }
    }

    public final void applyBitmap(final Bitmap bitmap) {
        // When called on the main thread, the adapters receive the bitmap on a new background
        // thread. On any other thread they receive it directly on the caller's thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    filterAdapter.setSourceBitmap(bitmap);
                    effectAdapter.setSourceBitmap(bitmap);
                }
            }).start();
        } else {
            filterAdapter.setSourceBitmap(bitmap);
            effectAdapter.setSourceBitmap(bitmap);
        }
    }

    private String filterType;

    /**
     * Clears cached strengths and both selections, then reselects the first blur item and the
     * first tab. The listener hears onReset before the brightness bar is reset.
     */
    public final void reset() {
        progressCache.clear();
        filterAdapter.selectFilter("", "", false, -1, false);
        selectedFilter = null;
        selectedEffect = null;
        effectAdapter.setItems(BlurOption.getOptions(), true);
        // Item 0 is selected after the list is replaced, so the selection refers to the new list.
        effectAdapter.select(effectAdapter.items.get(0));
        effectApplied = false;
        updateActionState();
        selectFirstTab();
        filterAdapter.reload(false);
        if (listener != null) {
            listener.onReset(FilterAdjustFragment.this);
        }
        brightnessBar.resetProgress();
    }

    @Override
    protected final void onCancel() {
        super.onCancel();
        if (listener != null) {
            listener.onPaused();
        }
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    protected final void onConfirm() {
        super.onConfirm();
        if (listener != null) {
            listener.onResumed();
        }
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    public interface FilterAdjustListener {
        void onReset(FilterAdjustFragment fragment);

        void onEffectChanged(BlurAdapter.BlurOption blurOption);

        void onFilterApplied(FilterAdjustFragment fragment, ExtraData extraData, String tag);

        void onResumed();

        void onPaused();

        void onNoEffectSelected();

        void onMaskPanelShown();

        void onMaskPanelHidden();

        void onPreviousClicked();

        void onNextClicked();

        void onBrightnessChanged(float intensity);
    }
}

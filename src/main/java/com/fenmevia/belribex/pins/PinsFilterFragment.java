/*
 * Shows a horizontal list of filters loaded from assets, plus an intensity bar for the selected
 * filter. Selection arrives as EventBus events between onStart and onStop. A FlaggedStyle records
 * the selected TextSpanStyle and moves the bar to its stored intensity, and an IndexedStyle
 * decides whether the bar is shown. When the user lets go of the bar, the new intensity is written
 * into the selected style and posted again as an enabled FlaggedStyle.
 */
package com.fenmevia.belribex.pins;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.pins.adapter.FilterAdapter;
import com.fenmevia.belribex.pins.text.FlaggedStyle;
import com.fenmevia.belribex.pins.text.IndexedStyle;
import com.fenmevia.belribex.widget.SeekBarTooltip;
import com.fenmevia.belribex.widget.SpaceItemDecoration;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.filter.FilterLoader;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PinsFilterFragment extends BaseFragment {

    FilterAdapter filterAdapter;
    RecyclerView filterList;
    SeekBar intensitySeekBar;
    private SeekBarTooltip intensityController;

    private TextSpanStyle selectedFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.di, container, false);
        onViewClick(v);
        initView();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewClick(View v) {
        intensitySeekBar = v.findViewById(R.id.xh);
        filterList = v.findViewById(R.id.vp);
        filterAdapter = new FilterAdapter(getActivity());
        filterList.setAdapter(filterAdapter);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // A null animator turns off the list's item animations.
        filterList.setItemAnimator(null);
        intensityController = new SeekBarTooltip();
    }

    @Override
    public void initView() {
        // Load filter items
        List<TextSpanStyle> filters = FilterLoader.loadFilters(getActivity(),
                "filters_pins/files", "filters.wf");
        filterAdapter.filters = filters;
        filterAdapter.notifyDataSetChanged();
        // 9.5 dp in pixels, rounded. Density 2 gives (int) 19.5 = 19, and density 3 gives 29.
        int spacing = (int) (getActivity().getResources().getDisplayMetrics().density * 9.5f + 0.5f);
        filterList.addItemDecoration(new SpaceItemDecoration(spacing, 0), -1);

        // Handle seekbar
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intensityController.updateTip(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                intensityController.showTip(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                com.growingio.android.sdk.b.g.ʻ(seekBar);
                intensityController.animateOut();
                // Intensity is kept in the style's letterSpacing field as progress / 100, so
                // progress 40 stores 0.4. Nothing is posted until a FlaggedStyle has set
                // selectedFilter. While started, this fragment also receives its own post and sets
                // the bar from the stored value.
                float intensity = seekBar.getProgress() / 100.0f;
                if (selectedFilter != null) {
                    selectedFilter.letterSpacing = intensity;
                    EventBus.getDefault().post(new FlaggedStyle(selectedFilter, true));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IndexedStyle event) {
        // The bar shows only for an even index whose style has an endIndex other than 1. Index 2
        // with endIndex 0 shows it, while index 3, or endIndex 1, hides it.
        if (event.index % 2 == 0 && event.style.endIndex != 1) {
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlaggedStyle flagged) {
        TextSpanStyle filter = flagged.style;
        // Progress is the stored intensity times 100, truncated. A disabled style hides the bar,
        // but an enabled one leaves visibility to the IndexedStyle handler. The style is recorded
        // either way, so later drags still write into it.
        intensitySeekBar.setProgress((int) (filter.letterSpacing * 100));
        if (!flagged.enabled) {
            intensitySeekBar.setVisibility(View.GONE);
        }
        selectedFilter = filter;
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
    }
}

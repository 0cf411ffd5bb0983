/*
 * Adjustment panel with a list of adjustments and one slider. Tapping an item loads its range,
 * default and current value into the slider; the first tap on each item also records it in
 * effectMap. Dragging writes the slider value into the item, converts it with computeIntensity
 * into the item's AdjustParams, and reports the whole map through intensityListener. Cancel
 * returns every item to its default and reports the map before onReset, while confirm only reports
 * onConfirm. intensityListener must be set before onCreateView for onStart to be sent.
 */
package com.fenmevia.belribex.edit.panel;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.adapter.AdjustAdapter;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.belribex.data.AdjustParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adjustment panel. It keeps one AdjustParams per item name in effectMap and reports changes
 * through intensityListener.
 */
public class IntensityPanelFragment extends EditPanelFragment implements BaseRecyclerAdapter.OnItemClickListener {
    private AdjustBar intensityBar;
    private TextView intensityText;
    private AdjustAdapter filterAdapter;
    /**
     * True while the slider is being dragged. Item taps are ignored then, so the selection cannot
     * change in the middle of a drag.
     */
    private boolean trackingActive = false;
    private AdjustAdapter.AdjustItem selectedFilter = null;
    /**
     * Items tapped at least once since the last reset, so the first tap applies an item exactly
     * once.
     */
    private List<AdjustAdapter.AdjustItem> appliedFilters = new ArrayList();
    public HashMap<String, AdjustParams> effectMap = new HashMap();
    public IntensityPanelFragment.IntensityListener intensityListener;

    public static IntensityPanelFragment newInstance() {
        return new IntensityPanelFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dr, container, false);

        this.onViewClick(rootView);
        // The editor takes the photo for adjusting; confirm bakes the adjustments into it as an undo step.
        if (this.intensityListener != null) {
            this.intensityListener.onStart();
        }
        return rootView;
    }

    @Override
    public final void initPanelViews() {
        TextView titleText = (TextView) this.rootView.findViewById(R.id.a5a);
        titleText.setText(R.string.hx);
        this.intensityBar = (AdjustBar) this.rootView.findViewById(R.id.ae);
        this.intensityText = (TextView) this.rootView.findViewById(R.id.a3o);
        this.intensityBar.setIndicatorView(this.intensityText);
        this.intensityBar.setVisibility(View.INVISIBLE);
        this.intensityBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            // Gives the slider value as a signed percentage from an anchor. The anchor is min when
            // the default sits at min, max when it sits at max, and the default otherwise. With
            // range -1 to 1 and default 0, progress 0.35 gives 35; with the default at max 1,
            // progress 0.5 gives -50.
            private int toPercent(float progress, float min, float max, float center) {
                int percent;
                if (center == min) {
                    percent = Math.round((progress - min) * 100.0F);
                } else {
                    percent = center == max ? Math.round((progress - max) * 100.0F) : Math.round((progress - center) * 100.0F);
                }

                return percent;
            }

            @Override
            public final void onStartTrackingTouch(AdjustBar seekBar) {
                trackingActive = true;
                intensityText.setText(String.valueOf(this.toPercent(seekBar.getProgress(), seekBar.getMin(), seekBar.getMax(), seekBar.getCenterProgress())));
            }

            @Override
            public final void onProgressChanged(AdjustBar seekBar, float progress, boolean fromUser) {
                // Only drags by the user change the effect; the setProgress call in onItemClick
                // does not apply anything again.
                if (fromUser) {
                    intensityText.setText(String.valueOf(this.toPercent(progress, seekBar.getMin(), seekBar.getMax(), seekBar.getCenterProgress())));
                    if (selectedFilter != null) {
                        selectedFilter.value = progress;
                        applyIntensity(selectedFilter);
                        if (intensityListener != null) {
                            intensityListener.onEffectsChanged(effectMap);
                        }
                    }
                }

            }

            @Override
            public final void onStopTrackingTouch() {
                trackingActive = false;
            }
        });

        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.vf);
        filterAdapter = new AdjustAdapter(getContext());
        List<AdjustAdapter.AdjustItem> filterItems = AdjustAdapter.AdjustItem.createItems(getContext());
        filterAdapter.setItems(filterItems, true);
        filterAdapter.onItemClickListener = this;
        filterAdapter.setupRecyclerView(recyclerView);
    }

    @Override
    protected final boolean usesFullHeight() {
        return true;
    }

    @Override
    public final void onItemClick(View view, int position) {
        // Configures the slider from the tapped item: its max, min, current value and default as
        // the centre.
        if (!this.trackingActive) {
            this.intensityBar.setVisibility(View.VISIBLE);
            AdjustAdapter adapter = filterAdapter;
            adapter.selectedIndex = position;
            adapter.notifyDataSetChanged();
            this.selectedFilter = filterAdapter.items.get(position);
            this.intensityBar.setMax(this.selectedFilter.maxValue);
            this.intensityBar.setMin(this.selectedFilter.minValue);
            this.intensityBar.setProgress(this.selectedFilter.value);
            this.intensityBar.setCenterProgress(this.selectedFilter.defaultValue);
            // The centre colour is -1 only when the default lies strictly inside the range;
            // otherwise it is 0, which as an ARGB int is fully transparent.
            if (this.intensityBar.getCenterProgress() != this.intensityBar.getMin() && this.intensityBar.getCenterProgress() != this.intensityBar.getMax()) {
                this.intensityBar.setProgressCenterHelpColor(-1);
            } else {
                this.intensityBar.setProgressCenterHelpColor(0);
            }

            // Repeat taps only reselect the item; the effect is applied and reported on the first
            // tap alone.
            if (!this.appliedFilters.contains(this.selectedFilter)) {
                this.appliedFilters.add(this.selectedFilter);
                this.applyIntensity(this.selectedFilter);
                if (this.intensityListener != null) {
                    this.intensityListener.onEffectsChanged(this.effectMap);
                }
            }
        }

    }

    @Override
    public final void initView() {
    }

    /**
     * Keeps the entries in effectMap but sets each one to its item's default intensity, so the map
     * still holds every adjustment touched so far. It does not notify the listener; onCancel does
     * that.
     */
    public final void resetIntensities() {
        AdjustAdapter adapter = this.filterAdapter;
        adapter.selectedIndex = -1;
        adapter.notifyDataSetChanged();
        this.intensityBar.setVisibility(View.INVISIBLE);
        this.appliedFilters.clear();
        this.selectedFilter = null;
        for (AdjustAdapter.AdjustItem adjustItem : this.filterAdapter.items) {
            adjustItem.value = adjustItem.defaultValue;
            AdjustParams param = this.effectMap.get(adjustItem.name);
            if (param != null) {
                param.setIntensity(computeIntensity(adjustItem));
            }
        }

    }

    /**
     * Creates the AdjustParams for a name on first use and afterwards updates that same object, so
     * any holder of effectMap sees the change.
     */
    private void applyIntensity(AdjustAdapter.AdjustItem item) {
        AdjustParams param = this.effectMap.get(item.name);
        if (param == null) {
            param = new AdjustParams(item.name);
            this.effectMap.put(item.name, param);
        }

        param.setIntensity(computeIntensity(item));
    }

    /**
     * Maps a slider value to an effect intensity for each adjustment. Contrast is two straight
     * lines meeting at 1: value 0 gives 0.7, 1 gives 1.0 and 2 gives about 1.4. Warmth scales
     * negative values by 0.4 and positive values by 0.2, so -1 gives -0.4 and 1 gives 0.2. Fade is
     * 0.3 times the value, and the listed names and any unknown name pass the value through
     * unchanged.
     */
    private static float computeIntensity(AdjustAdapter.AdjustItem item) {
        float intensity;
        switch (item.name) {
            case "edit_adjust_contrast":
                if (item.value <= 1.0F) {
                    intensity = 0.7F + 0.3F * item.value;
                } else {
                    intensity = 1.0F + 0.39999998F * (item.value - 1.0F);
                }
                break;
            case "edit_adjust_warmth":
                if (item.value <= 0.0F) {
                    intensity = -(0.4F * Math.abs(item.value));
                } else {
                    intensity = 0.2F * item.value;
                }
                break;
            case "edit_adjust_saturation":
            case "edit_adjust_sharpen":
            case "edit_adjust_exposure":
            case "edit_adjust_vignette":
            case "edit_adjust_structure":
            case "edit_adjust_grain":
                intensity = item.value;
                break;
            case "edit_adjust_fade":
                intensity = 0.3F * item.value;
                break;
            default:
                intensity = item.value;
        }

        return intensity;
    }

    @Override
    protected final void onCancel() {
        // The panel-closed report goes out before the reset; the listener then receives the map at
        // defaults and finally onReset.
        super.onCancel();
        this.resetIntensities();
        if (this.intensityListener != null) {
            this.intensityListener.onEffectsChanged(this.effectMap);
        }
        if (this.intensityListener != null) {
            this.intensityListener.onReset();
        }
    }

    @Override
    protected final void onConfirm() {
        // Confirm leaves effectMap and the item values unchanged.
        super.onConfirm();
        if (this.intensityListener != null) {
            this.intensityListener.onConfirm();
        }
    }

    /**
     * Callbacks in the order they are used: onStart on view creation, onEffectsChanged with the
     * full map after each change, onReset after cancel, and onConfirm after confirm.
     */
    public interface IntensityListener {
        void onStart();

        void onEffectsChanged(HashMap<String, AdjustParams> effects);

        void onReset();

        void onConfirm();
    }
}

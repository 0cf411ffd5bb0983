/*
 * Applies filter list selections to RecordFragment by writing its filter, selected item and
 * per-tag intensities, and pushing the result into its camera preview.
 */
package com.fenmevia.belribex.fragment;

import android.view.View;

import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.util.FilterManager;

final class RecordFragmentListener implements FilterListFragment.FilterSelectListener {
    final RecordFragment recordFragment;

    RecordFragmentListener(RecordFragment recordFragment) {
        this.recordFragment = recordFragment;
    }

    @Override
    public final void onSelectionChanged() {
        // Clearing the selection drops the filter but keeps the beauty adjustment, and hides the
        // intensity bar.
        recordFragment.filter = null;
        recordFragment.selectedFilterItem = null;
        recordFragment.cameraPreview.setFilterAndAdjustment(null, recordFragment.adjustment);
        recordFragment.setAdjustBarVisible(false);
    }

    @Override
    public final void onFilterSelected(FilterItem filterItem, boolean isFilterTag, boolean isAdjustTag) {
        if (filterItem != null) {
            // A filter tag loads its config and restores the stored intensity, or records the
            // config's own ratio as the first one. An adjust tag toggles the intensity bar.
            if (isFilterTag) {
                recordFragment.selectedFilterItem = filterItem;
                recordFragment.filter = FilterManager.loadFilterConfig(recordFragment.getContext(), filterItem.getFilterPath());
                String tag = recordFragment.selectedFilterItem.getTag();
                Float intensity = recordFragment.filterIntensities.get(tag);
                if (intensity == null) {
                    intensity = recordFragment.filter.ratio;
                    recordFragment.filterIntensities.put(tag, intensity);
                }
                recordFragment.filter.ratio = intensity.floatValue();
                recordFragment.adjustBar.setProgress(intensity.floatValue());
                recordFragment.cameraPreview.setFilterAndAdjustment(recordFragment.filter, recordFragment.adjustment);
            } else if (isAdjustTag) {
                recordFragment.setAdjustBarVisible(recordFragment.adjustBar.getVisibility() != View.VISIBLE);
            }
        }
    }
}

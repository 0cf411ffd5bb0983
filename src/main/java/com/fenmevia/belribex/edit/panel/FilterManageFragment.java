/*
 * Builds the filter management screen: one favourites group followed by each category with its
 * filters, shown through FilterListAdapter2. Favourites, hidden categories and categories are read
 * from FilterStore on a new thread. The finished list is handed to the adapter on the UI thread.
 * Entity types mark the rows: 0 for a category, 1 for the favourites group, 2 for a filter. On a
 * category, the selected flag means hidden; on a filter, it means favourite. The clear button
 * writes both flags back to FilterStore and then notifies listener.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.adapter.FilterListAdapter2;
import com.fenmevia.belribex.edit.cache.FilterStore;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.FilterEntity;
import com.fenmevia.belribex.edit.entity.FilterFavor;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterManageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onViewClick, which has to run before the adapter is attached to it.
     */
    RecyclerView recyclerView;
    public ActionListener   listener;
    private View rootView;
    public FilterListAdapter2 categoryAdapter;

    public static FilterManageFragment newInstance() {
        return new FilterManageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.e0, container, false);
        onViewClick(rootView);
        categoryAdapter = new FilterListAdapter2(getActivity());
        categoryAdapter.attachToRecyclerView(recyclerView);
        // The list is built each time the view is created. setData(null) empties it while
        // loading.
        {
            categoryAdapter.setData((List<FilterEntity>) null);
            // The background thread uses only the application context, and it touches views only
            // through the posted Runnable below.
            final Context appContext = getContext().getApplicationContext();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final List<FilterFavor> favors = FilterStore.loadFavors(appContext);
                    List<String> hiddenCategoryIds = FilterStore.loadHiddenCategories(appContext);
                    List<FilterCategory> categories = FilterStore.loadCategories(appContext);
                    final List<FilterEntity> items = new ArrayList<>();
                    for (FilterCategory category : categories) {
                        FilterEntity categoryEntity = new FilterEntity();
                        categoryEntity.setType(0);
                        categoryEntity.setName(category.getName());
                        // A category whose id is in the stored hidden list starts out selected.
                        categoryEntity.setSelected(hiddenCategoryIds.contains(category.getCategoryId()));
                        categoryEntity.setCategoryId(category.getCategoryId());
                        categoryEntity.setFilterId("");
                        // Uses opaque black when the category's label color cannot be parsed.
                        categoryEntity.setLabelColor(ColorUtils.parseColor(category.getLabelColor(), 0xFF000000));
                        categoryEntity.setThumb(category.getPreview());
                        categoryEntity.setFilterManagerItemList(new ArrayList<FilterEntity>());
                        items.add(categoryEntity);

                        for (FilterItem c : category.getFilterList()) {
                            FilterEntity filterEntity = new FilterEntity();
                            // Filter rows start unselected. The favourites pass below marks the
                            // ones that are saved.
                            filterEntity.setType(2);
                            filterEntity.setSelected(false);
                            filterEntity.setCategoryId(category.getCategoryId());
                            filterEntity.setFilterId(c.getFilterId());
                            filterEntity.setLabelColor(ColorUtils.parseColor(category.getLabelColor(), 0xFF000000));
                            filterEntity.setName(c.getName());
                            filterEntity.setFilterPath(c.getFilterPath());
                            filterEntity.setThumb(c.getThumb());
                            categoryEntity.getFilterManagerItemList().add(filterEntity);
                        }
                    }

                    // The favourites group holds the same FilterEntity objects that sit in the
                    // category lists, so a filter and its favourite entry share one selected flag.
                    final FilterEntity selectedItem = new FilterEntity();
                    selectedItem.setType(1);
                    selectedItem.setSelected(false);
                    selectedItem.setCategoryId("");
                    selectedItem.setFilterId("");
                    selectedItem.setLabelColor(0xFFFFC640);
                    selectedItem.setName(appContext.getResources().getString(R.string.kf));
                    selectedItem.setFilterManagerItemList(new ArrayList<FilterEntity>());
                    // Each saved favourite is matched by category id and then by filter id. The
                    // break exits the category scan at the first match. A favourite with no
                    // matching filter is dropped, and saved order is kept.
                    for (FilterFavor filter : favors) {
                        boolean found = false;
                        for (FilterEntity item : items) {
                            if (item.getCategoryId().equals(filter.getCategoryId())) {
                                for (FilterEntity subItem : item.getFilterManagerItemList()) {
                                    if(subItem.getFilterId().equals(filter.getFilterId())){
                                        subItem.setSelected(true);
                                        selectedItem.getFilterManagerItemList().add(subItem);
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                    }
                    // The favourites group must stay first, because saveFilterSettings reads it from
                    // index 0 and skips that index when collecting hidden categories.
                    items.add(0, selectedItem);

                    // Posting through the RecyclerView runs setData on the UI thread, about 200 ms
                    // later.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            categoryAdapter.setData(items);
                        }
                    },200);
                }
            };
            // A new thread starts each time the view is created, so every visit reloads from
            // FilterStore.
            new Thread(runnable).start();
        }

        return rootView;
    }


    @Override
    public void onViewClick(View view) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.vq);
        rootView.findViewById(R.id.b0).setOnClickListener(this);
        TextView clearButton = (TextView) rootView.findViewById(R.id.wq);
        TextPaint paint = clearButton.getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Fills the clear button's text with a vertical gradient from the font's top to its bottom
        // metric.
        Shader gradient = new LinearGradient(0, fontMetrics.top, 0, fontMetrics.bottom, 0xFFFF5A94, 0xFFFF5D78, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Replaces categoryAdapter with a new adapter attached to the same recyclerView.
        categoryAdapter = new FilterListAdapter2(getActivity());
        categoryAdapter.attachToRecyclerView(recyclerView);
    }
    @Override
    public void onClick(View v) {
        com.growingio.android.sdk.b.g.ʻ(this, v);
        switch (v.getId()) {
            case R.id.b0:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.wq:
                //更新数据
                saveFilterSettings();
                if (listener != null) {
                    listener.onClear();
                }
                break;
        }
    }
    /**
     * Index 0 is saved as favourites only when it is the type 1 group. Every later group with
     * selected set counts as hidden: groups [favourites, A selected, B] store [A's id]. A null or
     * empty list writes nothing.
     */
    private void saveFilterSettings() {
        List<FilterEntity> items = categoryAdapter.groups;

        if (items != null && !items.isEmpty()) {
            FilterEntity firstItem = items.get(0);
            if (firstItem.getType() == 1) {
                saveCategoryFilters(firstItem);
            }
            List<String> hiddenItems = new ArrayList<>();
            for (int i = 1; i < items.size(); i++) {
                FilterEntity item = items.get(i);
                if (item.isSelected()) {
                    hiddenItems.add(item.getCategoryId());
                }
            }
            FilterStore.saveHiddenCategories(getContext(), hiddenItems);
        }
    }
    /**
     * A null member list saves an empty favourites list, which replaces the stored favourites.
     */
    private void saveCategoryFilters(FilterEntity category) {
        List<FilterFavor> favors = new ArrayList<>();
        if (category.getFilterManagerItemList() != null) {
            for (FilterEntity item : category.getFilterManagerItemList()) {
                favors.add(new FilterFavor(item.getCategoryId(),  item.getFilterId()));
            }
        }
        FilterStore.saveFavors(getContext(),favors);
    }
    public interface ActionListener {

        void onCancel();

        void onClear();

    }

}

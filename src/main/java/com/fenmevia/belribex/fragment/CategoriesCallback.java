/*
 * Handles the server's category list for CategoryTemplateFragment. On success it copies the
 * categories into the fragment's tab adapter, selects the second tab and starts loading that
 * category's first template page. The fragment is held so the callback can reach its adapter.
 */
package com.fenmevia.belribex.fragment;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.Category2;
import com.fenmevia.belribex.net.ApiCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class CategoriesCallback extends ApiCallback<ApiResult<Category2>> {
    final CategoryTemplateFragment outer;

    private void onCategoriesLoaded(ApiResult<Category2> result) {
        if (result != null) {
            List<Category2> category2List = result.getDataList();
            List<Object> objectList = new ArrayList();
            for (Category2 category : category2List) {
                objectList.add(category);
            }
            outer.categoryAdapter.setItems(objectList, true);
            // Index 1, not 0, is selected by default; tab 0 is the one the fragment's click
            // handler locks behind login. With fewer than two categories, no tab is selected and
            // no templates load.
            if (category2List.size() > 1) {
                String categoryId = category2List.get(1).getCategoryId();
                outer.categoryAdapter.setSelectedIndex(1);
                CategoryTemplateFragment.loadFirstPage(outer, categoryId);
            }
        }
    }

    CategoriesCallback(CategoryTemplateFragment categoryTemplateFragment, Type type) {
        super(type);
        outer = categoryTemplateFragment;
    }

    @Override
    public final void onSuccess(ApiResult<Category2> result) {
        onCategoriesLoaded(result);
    }

    @Override
    public final void onAfter() {
        super.onAfter();
    }
}

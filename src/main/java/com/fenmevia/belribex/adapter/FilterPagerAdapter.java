/*
 * Supplies one DiscoverCategoryFragment per category to a ViewPager and gives every page the same
 * group list. setFilters and setGroups store the data, getItem builds pages from it, and
 * instantiateItem and destroyItem keep a position-indexed map of live pages that getFragments
 * exposes. Returning POSITION_NONE makes each notifyDataSetChanged rebuild all pages.
 */
package com.fenmevia.belribex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenmevia.belribex.entity.BannerListItem;
import com.fenmevia.belribex.entity.Category;
import com.fenmevia.belribex.fragment.DiscoverCategoryFragment;

import java.util.ArrayList;

/**
 * The type Filter pager adapter.
 */
public final class FilterPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The adapter's own copy of the categories; its size is the page count.
     */
    private ArrayList<Category> filters = new ArrayList<>();
    private ArrayList<BannerListItem> filterGroups;
    private SparseArray<Fragment> fragments = new SparseArray<>();

    /**
     * Instantiates a new Filter pager adapter.
     *
     * @param fragmentManager the fragment manager
     */
    public FilterPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Sets filters.
     *
     * @param filters the filters
     */
    public final void setFilters(ArrayList<Category> filters) {
        // A null list is ignored and leaves the current categories in place. No notification is
        // sent, so callers call notifyDataSetChanged afterwards.
        if (filters != null) {
            this.filters.clear();
            this.filters.addAll(filters);
        }
    }

    /**
     * Sets groups.
     *
     * @param filterGroups the filter groups
     */
    public final void setGroups(ArrayList<BannerListItem> filterGroups) {
        // Kept by reference rather than copied, and handed to every page created after this call.
        this.filterGroups = filterGroups;
    }

    @Override
    public final Fragment getItem(int position) {
        final Category category = filters.get(position);
        return DiscoverCategoryFragment.Companion.newInstance(category, filterGroups);
    }

    @Override
    public final int getCount() {
        return filters.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Recorded under its position so that getFragments can reach the pages that are currently
        // instantiated.
        final DiscoverCategoryFragment discoverCategoryFragment = (DiscoverCategoryFragment) super.instantiateItem(container, position);
        fragments.put(position, discoverCategoryFragment);
        return discoverCategoryFragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);

        super.destroyItem(container, position, object);
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Gets fragments.
     *
     * @return the fragments
     */
    public final SparseArray<Fragment> getFragments() {
        // Returns the live map itself; it holds only pages between instantiateItem and
        // destroyItem, so positions without a live page have no entry.
        return fragments;
    }
}

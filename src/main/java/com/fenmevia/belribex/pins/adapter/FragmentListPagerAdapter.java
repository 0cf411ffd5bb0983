/*
 * Backs a FragmentStatePagerAdapter with a fragment list supplied by the caller: the page count is
 * the list size, each page is the fragment at its index, and a null list counts as empty.
 */
package com.fenmevia.belribex.pins.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public final class FragmentListPagerAdapter extends FragmentStatePagerAdapter {


    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // A position past the end of the list returns null instead of throwing.
        return fragments == null || fragments.size() <= position ? null :
                fragments.get(position);
    }
}

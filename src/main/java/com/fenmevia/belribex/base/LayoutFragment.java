/*
 * Adds pager visibility to LazyLoadFragment: a load now needs the user-visible hint as well as a
 * resumed fragment, a true needsLoad() and a network. The view comes from getLayoutId().
 */
package com.fenmevia.belribex.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.commons.base.NetworkMonitor;

public abstract class LayoutFragment extends LazyLoadFragment {
    public boolean userVisible;

    public final boolean getUserVisible() {
        return this.userVisible;
    }

    public abstract int getLayoutId();


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // Loads when the hint arrives after onResume. If the hint comes first,
        // LazyLoadFragment.onResume does not load by itself, so the load waits for a network
        // change or a call to loadIfNeeded.
        if (this.visible && this.userVisible && needsLoad() && NetworkMonitor.isNetworkAvailable()) {
            lazyLoad();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewClick(view);
        initView();
    }

    @Override
    protected final boolean shouldLoad() {
        return this.visible && this.userVisible && needsLoad() && NetworkMonitor.isNetworkAvailable();
    }
}

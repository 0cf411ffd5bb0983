package com.fenmevia.belribex.base;

import android.os.Bundle;
import android.view.View;

import com.belribex.commons.base.NetworkMonitor;

public abstract class LazyLoadFragment extends BaseFragment {
    protected boolean visible;
    /** The view made by onCreateView, kept from onViewCreated. */
    protected View rootView;
    private NetworkMonitor.NetworkChangeListener networkListener;

    public abstract void lazyLoad();

    public abstract boolean needsLoad();

    public abstract void showOffline();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.networkListener = new NetworkMonitor.NetworkChangeListener() {

            @Override
            public final void onNetworkChanged(boolean wifi, boolean mobile) {
                // This reacts to every change, connect or disconnect alike, because shouldLoad()
                // itself checks visibility and network availability.
                if (shouldLoad()) {
                    lazyLoad();
                }
            }
        };
        NetworkMonitor.addListener(this.networkListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.visible = true;
        afterResume();
    }

    /** Runs at the end of every onResume, once the fragment counts as visible. */
    public void afterResume() {
    }

    /** Sets up again with the views already made (hosts that keep the view call it). */
    public void onReload() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.visible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.networkListener != null) {
            NetworkMonitor.removeListener(this.networkListener);
        }
        afterDestroy();
    }

    /** Runs at the end of onDestroy. */
    public void afterDestroy() {
    }

    /**
     * A load needs all three: the fragment is resumed, needsLoad() returns true, and a network
     * is available.
     */
    protected boolean shouldLoad() {
        return this.visible && needsLoad() && NetworkMonitor.isNetworkAvailable();
    }

    /** Loads when shouldLoad() allows it. */
    protected final void loadIfNeeded() {
        if (shouldLoad()) {
            lazyLoad();
        }
    }

    protected final void refresh() {
        if (shouldLoad()) {
            lazyLoad();
        } else if (needsLoad() && !(NetworkMonitor.isNetworkAvailable())) {
            showOffline();
        }
    }
}

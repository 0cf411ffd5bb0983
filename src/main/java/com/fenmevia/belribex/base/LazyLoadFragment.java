package com.fenmevia.belribex.base;

import android.os.Bundle;

import com.belribex.commons.base.NetworkMonitor;

public abstract class LazyLoadFragment extends BaseFragment {
    protected boolean visible;
    private NetworkMonitor.NetworkChangeListener networkListener;

    public abstract void onOrderStart();

    public abstract boolean onOrderFailed();

    public abstract void showOffline();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.networkListener = new NetworkMonitor.NetworkChangeListener() {

            @Override
            public final void onNetworkChanged(boolean connected, boolean wifiConnected) {
                // This reacts to every change, connect or disconnect alike, because shouldLoad()
                // itself checks visibility and network availability.
                if (shouldLoad()) {
                    onOrderStart();
                }
            }
        };
        NetworkMonitor.addListener(this.networkListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.visible = true;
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
    }

    /**
     * A load needs all three: the fragment is resumed, onOrderFailed() returns true, and a network
     * is available.
     */
    protected boolean shouldLoad() {
        return this.visible && onOrderFailed() && NetworkMonitor.isNetworkAvailable();
    }

    protected final void refresh() {
        if (shouldLoad()) {
            onOrderStart();
        } else if (onOrderFailed() && !(NetworkMonitor.isNetworkAvailable())) {
            showOffline();
        }
    }
}

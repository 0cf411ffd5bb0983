/*
 * Activity counterpart of LazyLoadFragment: on resume it loads when shouldLoad() agrees and a
 * network is up, or else shows the offline state, and it loads again when the network returns
 * while resumed. The network listener is registered in onCreate and removed in onDestroy.
 */
package com.fenmevia.belribex.base;

import android.os.Bundle;

import com.belribex.commons.base.NetworkMonitor;

public abstract class LazyLoadActivity extends BaseActivity {
    private NetworkMonitor.NetworkChangeListener networkListener;
    /**
     * Set in onResume and cleared in onPause, so network changes while paused never trigger a
     * load.
     */
    private boolean resumed;

    public abstract void lazyLoad();

    public abstract boolean shouldLoad();

    public abstract void showOffline();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.networkListener = new NetworkMonitor.NetworkChangeListener() {

            @Override
            public final void onNetworkChanged(boolean wifi, boolean mobile) {
                if ((wifi || mobile) && LazyLoadActivity.this.resumed && LazyLoadActivity.this.shouldLoad()) {
                    LazyLoadActivity.this.lazyLoad();
                }
            }
        };
        NetworkMonitor.addListener(this.networkListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        if (shouldLoad()) {
            // Unlike the fragment version, shouldLoad() here has no network test, so the network
            // is checked separately.
            if (NetworkMonitor.isNetworkAvailable()) {
                lazyLoad();
            } else {
                showOffline();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.networkListener != null) {
            NetworkMonitor.removeListener(this.networkListener);
        }
    }
}

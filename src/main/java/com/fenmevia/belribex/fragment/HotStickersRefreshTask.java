/*
 * Runnable posted by HotStickersCallback that turns off the owning fragment's swipe-refresh
 * indicator when the delayed post fires.
 */
package com.fenmevia.belribex.fragment;

final class HotStickersRefreshTask implements Runnable {
    final HotStickersCallback callback;

    HotStickersRefreshTask(final HotStickersCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.fragment.swipeRecyclerView.setRefreshing(false);
    }
}

/*
 * Runnable posted by StickersCallback that turns off the fragment's swipe-refresh indicator when
 * the delayed post fires.
 */
package com.fenmevia.belribex.fragment;

final class StickersRefreshTask implements Runnable {
    final StickersCallback callback;

    StickersRefreshTask(final StickersCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.fragment.swipeRecyclerView.setRefreshing(false);
    }
}

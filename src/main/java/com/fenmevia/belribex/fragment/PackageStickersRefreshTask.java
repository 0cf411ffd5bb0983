/*
 * Runnable posted by PackageStickersCallback that turns off the fragment's swipe-refresh indicator
 * when the delayed post fires.
 */
package com.fenmevia.belribex.fragment;

final class PackageStickersRefreshTask implements Runnable {
    final PackageStickersCallback callback;

    PackageStickersRefreshTask(final PackageStickersCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.fragment.swipeRecyclerView.setRefreshing(false);
    }
}

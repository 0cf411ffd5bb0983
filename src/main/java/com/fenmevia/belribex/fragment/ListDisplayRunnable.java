/*
 * Runs on the handler's thread after BackgroundLoader and replaces the banner adapter's items with
 * the loaded filter list; it leaves them untouched when that list is null or empty.
 */
package com.fenmevia.belribex.fragment;

import java.util.List;

final class ListDisplayRunnable implements Runnable {
    final BackgroundLoader loader;
    final List list;

    ListDisplayRunnable(BackgroundLoader loader, List list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public final void run() {
        if (list != null && !list.isEmpty()) {
            loader.fragment.bannerAdapter.setItems(list, true);
        }
    }
}

/*
 * Worker-thread task that decodes the fragment's photo thumbnail if still needed, reads the
 * locally stored filter list, and posts it back through the fragment's handler to
 * ListDisplayRunnable.
 */
package com.fenmevia.belribex.fragment;

import com.fenmevia.belribex.util.FilterManager;

import java.util.List;

final class BackgroundLoader implements Runnable {
    final OnlineFilterFragment fragment;

    BackgroundLoader(OnlineFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.loadPhoto();
        List list = FilterManager.getFilterList(fragment.getActivity());
        fragment.handler.post(new ListDisplayRunnable(this, list));
    }
}

/*
 * Stops the refresh spinner of the activity held by the given DecorationHomeCallback, whose
 * onAfter posts this with a 500 ms delay.
 */
package com.fenmevia.belribex.decoration;

final class DecorationHomeRefreshStopper implements Runnable{
    final DecorationHomeCallback callback;

    DecorationHomeRefreshStopper(DecorationHomeCallback decorationHomeCallback) {
        this.callback = decorationHomeCallback;
    }

    @Override
    public final void run() {
        this.callback.activity.refreshLayout.setRefreshing(false);
    }
}

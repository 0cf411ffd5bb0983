/*
 * Reports the current statuses of the given items to the listener, as FINISHED or NONE per file,
 * and then calls onDispatched when the listener is a DownloadListenerAdapter, signalling that
 * every file of every item has been reported.
 */
package com.fenmevia.belribex.download;

import com.fenmevia.belribex.download.DownloadManager2.DownloadListener;
import com.fenmevia.belribex.download.DownloadManager2.DownloadListenerAdapter;

import java.util.List;

public final class LoadTask implements Runnable {
    final DownloadListener listener;
    final List<? extends DownloadItem> items;
    final DownloadManager2 manager;

    public LoadTask(DownloadManager2 downloadManager, List<? extends DownloadItem> downloadItems, DownloadListener downloadListener) {
        this.manager = downloadManager;
        this.items = downloadItems;
        this.listener = downloadListener;
    }

    @Override
    public final void run() {
        DownloadManager2.notifyListeners(this.items, this.listener);
        if (this.listener instanceof DownloadListenerAdapter) {
            ((DownloadListenerAdapter) this.listener).onDispatched();
        }
    }
}

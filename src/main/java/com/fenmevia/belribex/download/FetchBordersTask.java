/*
 * Cancels each listed item through cancelTask, which stops a shared download and deletes its cache
 * file only when no other task still waits on it.
 */
package com.fenmevia.belribex.download;

import java.util.List;

public final class FetchBordersTask implements Runnable {
    final List<? extends DownloadItem> items;
    final DownloadManager2 manager;

    public FetchBordersTask(DownloadManager2 downloadManager, List<? extends DownloadItem> downloadItems) {
        this.manager = downloadManager;
        this.items = downloadItems;
    }

    @Override
    public final void run() {
        for (DownloadItem downloadItem : this.items) {
            this.manager.cancelTask(downloadItem);
        }
    }
}

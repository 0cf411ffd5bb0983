/*
 * On a failed request, marks every index that uses the key as FAILED in each waiting task, then
 * lets each task try to settle and, if it does, drops its unused cache files. It iterates the copy
 * in waitingTasks because settling removes tasks from the live key set.
 */
package com.fenmevia.belribex.download;

import com.fenmevia.belribex.download.DownloadItem.DownloadStatus;

final class ErrorRunnable implements Runnable {
    final FileDownloadCallback callback;

    ErrorRunnable(FileDownloadCallback fileDownloadCallback) {
        this.callback = fileDownloadCallback;
    }

    @Override
    public final void run() {
        this.callback.collectTasks(this.callback.key, this.callback.waitingTasks);
        for (DownloadTask downloadTask : this.callback.waitingTasks) {
            for (Integer index : downloadTask.findIndexes(this.callback.key)) {
                downloadTask.setStatus(index.intValue(), DownloadStatus.FAILED);
            }
            if (downloadTask.prepareFiles(this.callback.manager.cacheDir)) {
                this.callback.manager.removeUnusedFiles(downloadTask);
            }
        }
        this.callback.waitingTasks.clear();
    }
}

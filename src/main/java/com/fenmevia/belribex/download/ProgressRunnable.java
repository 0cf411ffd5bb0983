package com.fenmevia.belribex.download;

import java.util.Set;

/**
 * Applies one download fraction to every index, in every task, that shares the key.
 */
final class ProgressRunnable implements Runnable {
    final FileDownloadCallback callback;
    final float progress;

    ProgressRunnable(FileDownloadCallback fileDownloadCallback, float f) {
        this.callback = fileDownloadCallback;
        this.progress = f;
    }

    @Override
    public final void run() {
        if (((Set) this.callback.manager.tasksByKey.get(this.callback.key)) != null) {
            // Iterates a copy of the shared set, cleared first so that tasks from an earlier fill
            // are not updated.
            this.callback.waitingTasks.clear();
            this.callback.waitingTasks.addAll(this.callback.keyTasks);
            for (DownloadTask downloadTask : this.callback.waitingTasks) {
                for (Integer intValue : downloadTask.findIndexes(this.callback.key)) {
                    downloadTask.updateProgress(intValue.intValue(), this.progress);
                }
            }
        }
    }
}

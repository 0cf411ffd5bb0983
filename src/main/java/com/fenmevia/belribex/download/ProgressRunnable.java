/*
 * Copies a download's progress fraction into every index that uses the key in each waiting task.
 * It snapshots keyTasks into waitingTasks before looping, as collectTasks does, and skips the
 * update when the key has no entry.
 */
package com.fenmevia.belribex.download;

final class ProgressRunnable implements Runnable {
    final FileDownloadCallback callback;
    final float progress;

    ProgressRunnable(FileDownloadCallback fileDownloadCallback, float progress) {
        this.callback = fileDownloadCallback;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (this.callback.manager.tasksByKey.get(this.callback.key) != null) {
            this.callback.waitingTasks.clear();
            this.callback.waitingTasks.addAll(this.callback.keyTasks);
            for (DownloadTask downloadTask : this.callback.waitingTasks) {
                for (Integer index : downloadTask.findIndexes(this.callback.key)) {
                    downloadTask.updateProgress(index.intValue(), this.progress);
                }
            }
        }
    }
}

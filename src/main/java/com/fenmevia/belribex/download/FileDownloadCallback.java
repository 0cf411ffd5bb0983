/*
 * Receives an OkGo file download for one key and forwards each event as a runnable to the
 * manager's single-thread taskExecutor. There ProgressRunnable, SuccessRunnable and ErrorRunnable
 * update the waiting tasks on the same thread as startDownloads.
 */
package com.fenmevia.belribex.download;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

final class FileDownloadCallback extends FileCallback {
    final DownloadManager2 manager;
    final String key;
    /**
     * The live set from tasksByKey for this key, so tasks that register or unregister after the
     * request starts are seen.
     */
    final Set keyTasks;
    /**
     * Scratch copy reused by each runnable; the runnables run one at a time, and copying lets
     * settling remove tasks from keyTasks during the loop.
     */
    Set<DownloadTask> waitingTasks = new HashSet();

    FileDownloadCallback(DownloadManager2 downloadManager, String destFileDir, String destFileName, String key, Set keyTasks) {
        super(destFileDir, destFileName);
        this.manager = downloadManager;
        this.key = key;
        this.keyTasks = keyTasks;
    }

    @Override
    public final void downloadProgress(Progress progress) {
        super.downloadProgress(progress);
        this.manager.taskExecutor.execute(new ProgressRunnable(this, progress.fraction));
    }

    @Override
    public final void onSuccess(Response<File> response) {
        File file = response.body();
        this.manager.taskExecutor.execute(new SuccessRunnable(this, file));
    }

    @Override
    public final void onError(Response<File> response) {
        super.onError(response);
        this.manager.taskExecutor.execute(new ErrorRunnable(this));
    }

    /**
     * Fills tasks with a copy of keyTasks, or leaves it empty if the key has no entry in tasksByKey.
     */
    final void collectTasks(String key, Set<DownloadTask> tasks) {
        tasks.clear();
        if (this.manager.tasksByKey.get(key) != null) {
            tasks.addAll(this.keyTasks);
        }
    }
}

package com.fenmevia.belribex.download;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance per request. keyTasks is the live set from tasksByKey, so it reflects tasks added
 * or removed after the request starts.
 */
final class FileDownloadCallback extends FileCallback {
    final DownloadManager2 manager;
    final String key;
    final Set keyTasks;
    /**
     * Reused snapshot buffer, cleared before each fill.
     */
    Set<DownloadTask> waitingTasks = new HashSet();

    FileDownloadCallback(DownloadManager2 downloadManager, String str, String str2, String str3, Set set) {
        super(str, str2);
        this.manager = downloadManager;
        this.key = str3;
        this.keyTasks = set;
    }

    @Override
    public final void downloadProgress(Progress progress) {
        super.downloadProgress(progress);
        float f = progress.fraction;
        // State changes are handed to taskExecutor, the thread that runs startDownloads.
        this.manager.taskExecutor.execute(new ProgressRunnable(this, f));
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
     * Fills set with a copy of keyTasks, or leaves it empty if the key has no entry in tasksByKey.
     */
    final void collectTasks(String str, Set<DownloadTask> set) {
        set.clear();
        if (((Set) this.manager.tasksByKey.get(str)) != null) {
            set.addAll(this.keyTasks);
        }
    }
}

package com.fenmevia.belribex.download;

import com.a.a.c.c_2;
import com.a.a.i.d_2;
import com.a.a.i.e;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance per request. keyTasks is the live set from tasksByKey, so it reflects tasks added
 * or removed after the request starts.
 */
final class FileDownloadCallback extends c_2 {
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
    public final void ʻ(d_2 progress) {
        super.ʻ(progress);
        float f = progress.fraction;
        // State changes are handed to taskExecutor, the thread that runs startDownloads.
        this.manager.taskExecutor.execute(new ProgressRunnable(this, f));
    }

    @Override
    public final void ʼ(e<File> response) {
        File file = response.ʻ;
        this.manager.taskExecutor.execute(new SuccessRunnable(this, file));
    }

    @Override
    public final void ʻ(e<File> response) {
        super.ʻ(response);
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

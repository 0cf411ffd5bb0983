/*
 * Coordinates multi-file downloads and lets tasks that share a file key wait on one request.
 * enqueue creates a DownloadTask per item and runs startDownloads on the single-thread
 * taskExecutor. startDownloads registers the task under each file key in tasksByKey, reuses
 * finished or verified cached files, and otherwise starts an OkGo GET tagged with the key that
 * writes into cacheDir. A file whose key already has a tagged call in flight is marked DOWNLOADING
 * rather than requested again, because the callback holds the live task set for that key. When a
 * task settles, removeUnusedFiles unregisters it and deletes cache files no remaining task waits
 * on.
 */
package com.fenmevia.belribex.download;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Call;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.fenmevia.belribex.download.DownloadItem.DownloadStatus;
import com.belribex.commons.util.AppStorage;
import com.belribex.commons.util.CryptoUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {
    /**
     * Built lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully constructed instance.
     */
    private static volatile DownloadManager2 instance;
    public ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    /**
     * One task per item while it is active; enqueue skips items already present, and
     * unregisterTask removes them.
     */
    private Map<DownloadItem, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<DownloadItem, DownloadTask>());
    /**
     * File key to every task currently waiting on that file. The same Set object is handed to the
     * file's FileDownloadCallback, so later additions and removals here are seen by its runnables;
     * unregisterTask only empties these sets and leaves the entries in the map.
     */
    Map<String, Set<DownloadTask>> tasksByKey = new HashMap();
    String cacheDir;

    private DownloadManager2(Context context) {
        // Cache files live here under the name from DownloadTask.getFileMd5 until they are copied
        // to their destinations.
        cacheDir = AppStorage.getBaseDir(context).getAbsolutePath() + "/cacheDownload";
        new File(cacheDir).mkdirs();
    }

    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void notifyListeners(List<? extends DownloadItem> list, DownloadListener downloadListener) {
        for (DownloadItem downloadItem : list) {
            notifyStatuses(downloadItem, downloadListener);
        }
    }

    public static void notifyStatuses(DownloadItem downloadItem, DownloadListener downloadListener) {
        int downloadSize = downloadItem.getDownloadSize();
        for (int i = 0; i < downloadSize; i++) {
            DownloadStatus queryStatus = queryStatus(downloadItem, i);
            // Only FINISHED and NONE are reported: any other status, including DOWNLOADING from a
            // tagged call, is reported as NONE.
            if (queryStatus != DownloadStatus.FINISHED) {
                queryStatus = DownloadStatus.NONE;
            }
            downloadListener.onStatusChanged(downloadItem, i, queryStatus);
        }
    }

    // A file is downloading when a running or queued HTTP call carries its key as tag.
    private static DownloadStatus queryStatus(DownloadItem downloadItem, int i) {
        File file = new File(downloadItem.getDestFileDir(i), downloadItem.getDestFileName(i));
        String fileKey = DownloadTask.getFileKey(downloadItem, i);
        String fileMD5 = downloadItem.getFileMD5(i);
        // A destination file counts as finished when no MD5 is given or when its MD5 matches; a
        // mismatched file falls through to the in-flight check.
        if (file.exists() && (fileMD5 == null || fileMD5.isEmpty() || CryptoUtils.md5File(file).equals(fileMD5))) {
            return DownloadStatus.FINISHED;
        }
        OkGo okGo = OkGo.getInstance();
        // Only reached when the destination is not finished, so a missing OkHttp client fails here
        // and not for files already in place.
        if (okGo.getOkHttpClient() == null) {
            throw new NullPointerException("please call OkGo.getInstance().setOkHttpClient() first in application!");
        }
        for (Call call : okGo.getOkHttpClient().dispatcher().queuedCalls()) {
            if (fileKey.equals(call.request().tag())) {
                return DownloadStatus.DOWNLOADING;
            }
        }
        for (Call call : okGo.getOkHttpClient().dispatcher().runningCalls()) {
            if (fileKey.equals(call.request().tag())) {
                return DownloadStatus.DOWNLOADING;
            }
        }
        return DownloadStatus.NONE;
    }

    /**
     * Does nothing if the item already has an active task, even with a different listener; the
     * work runs later on taskExecutor, so no status arrives before this returns.
     */
    public final void enqueue(DownloadItem downloadItem, DownloadListener downloadListener) {
        if (this.tasks.get(downloadItem) == null) {
            final DownloadTask downloadTask = new DownloadTask(downloadItem, downloadListener);
            this.tasks.put(downloadItem, downloadTask);
            this.taskExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    DownloadManager2.this.startDownloads(downloadTask);
                }
            });
        }
    }

    /**
     * prepareFiles is only attempted at the last index, so an item whose files are all ready
     * settles in this pass; an item with a file still to fetch settles later from SuccessRunnable
     * or ErrorRunnable.
     */
    private void startDownloads(DownloadTask downloadTask) {
        int downloadSize = downloadTask.info.getDownloadSize();
        for (int i = 0; i < downloadSize; i++) {
            String fileKey = DownloadTask.getFileKey(downloadTask.info, i);
            // Registered before any status check so that a request started by this or an earlier
            // task also reports to this task.
            registerTask(fileKey, downloadTask);
            String fileMD5 = downloadTask.info.getFileMD5(i);
            // fileMD5 is the expected checksum and may be empty; fileMd5 is the cache file name,
            // which falls back to a hash of the key.
            String fileMd5 = DownloadTask.getFileMd5(downloadTask.info, i);
            DownloadStatus queryStatus = queryStatus(downloadTask.info, i);
            if (queryStatus == DownloadStatus.NONE) {
                File file = new File(this.cacheDir, fileMd5);
                if (file.exists()) {
                    // A cached copy is reused only when an expected MD5 is given and matches; with
                    // no MD5 it cannot be checked, so it is deleted and fetched again.
                    if (!TextUtils.isEmpty(fileMD5) && CryptoUtils.md5File(file).equals(fileMD5)) {
                        downloadTask.updateProgress(i, 1.0f);
                        downloadTask.setStatus(i, DownloadStatus.PREPARED);
                        if (i == downloadSize - 1 && downloadTask.prepareFiles(this.cacheDir)) {
                            removeUnusedFiles(downloadTask);
                        }
                        continue;
                    } else {
                        file.delete();
                    }
                }
            }
            // FINISHED or DOWNLOADING: the file is already at its destination, or a tagged call
            // will reach this task through the shared key set.
            if (queryStatus != DownloadStatus.NONE) {
                if (queryStatus == DownloadStatus.FINISHED) {
                    downloadTask.updateProgress(i, 1.0f);
                }
                downloadTask.setStatus(i, queryStatus);
                if (i == downloadSize - 1 && downloadTask.prepareFiles(this.cacheDir)) {
                    removeUnusedFiles(downloadTask);
                }
            } else {
                // The set is non-null because registerTask ran for this key above. Every waiting
                // task, including those of other items, has each index with this key moved from
                // NONE to DOWNLOADING.
                Set set = this.tasksByKey.get(fileKey);
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    DownloadTask waitingTask = (DownloadTask) it.next();
                    Set indexes = waitingTask.findIndexes(fileKey);
                    Iterator indexIterator = indexes.iterator();
                    while (indexIterator.hasNext()) {
                        int index = ((Integer) indexIterator.next()).intValue();
                        // Indexes past the task's arrays are treated as FAILED, so they are left
                        // unchanged.
                        DownloadStatus status = index >= waitingTask.progresses.length ? DownloadStatus.FAILED : waitingTask.statuses[index];
                        if (status == DownloadStatus.NONE) {
                            waitingTask.setStatus(index, DownloadStatus.DOWNLOADING);
                        }
                    }
                }
                ((GetRequest) OkGo.get(downloadTask.info.getDownloadUrl(i)).tag(fileKey)).execute(new FileDownloadCallback(this, this.cacheDir, fileMd5, fileKey, set));
            }
        }
    }

    /**
     * Creates the key's set on first use; a task is held once per key even when several of its
     * files share that key.
     */
    private void registerTask(String key, DownloadTask downloadTask) {
        Set set = this.tasksByKey.get(key);
        if (set == null) {
            set = new HashSet();
            this.tasksByKey.put(key, set);
        }
        set.add(downloadTask);
    }

    /**
     * The HTTP call and cache file are dropped only when no other task still waits on the key, so
     * a shared download keeps running for the others.
     */
    void cancelTask(DownloadItem downloadItem) {
        DownloadTask downloadTask = this.tasks.get(downloadItem);
        if (downloadTask != null) {
            unregisterTask(downloadTask);
            int downloadSize = downloadTask.info.getDownloadSize();
            for (int i = 0; i < downloadSize; i++) {
                Set set = this.tasksByKey.get(DownloadTask.getFileKey(downloadTask.info, i));
                // Checked after unregisterTask removed this task, so an empty set means no other
                // task wants the file.
                if (set != null && set.isEmpty()) {
                    OkGo.getInstance().cancelTag(DownloadTask.getFileKey(downloadTask.info, i));
                    String fileMd5 = DownloadTask.getFileMd5(downloadTask.info, i);
                    File file = new File(this.cacheDir, fileMd5);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // The task is already unregistered here, yet the listener still hears CANCELED for
                // every file.
                downloadTask.setStatus(i, DownloadStatus.CANCELED);
            }
        }
    }

    /**
     * Lets the item be enqueued again once removed from tasks.
     */
    private void unregisterTask(DownloadTask downloadTask) {
        int downloadSize = downloadTask.info.getDownloadSize();
        for (int i = 0; i < downloadSize; i++) {
            Set set = this.tasksByKey.get(DownloadTask.getFileKey(downloadTask.info, i));
            if (set != null) {
                set.remove(downloadTask);
            }
        }
        this.tasks.remove(downloadTask.info);
    }

    /**
     * Called once a task has settled; its files are then copied or marked failed, so cache files
     * no other task waits on are deleted.
     */
    final void removeUnusedFiles(DownloadTask downloadTask) {
        unregisterTask(downloadTask);
        int downloadSize = downloadTask.info.getDownloadSize();
        for (int i = 0; i < downloadSize; i++) {
            Set set = this.tasksByKey.get(DownloadTask.getFileKey(downloadTask.info, i));
            if (set != null && set.isEmpty()) {
                String fileMd5 = DownloadTask.getFileMd5(downloadTask.info, i);
                File file = new File(this.cacheDir, fileMd5);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * onFinished fires after prepareFiles settles a task; selectSaveIndexes receives which files
     * are not FAILED and must return an array at least as long, marking which prepared files to
     * copy.
     */
    public interface DownloadListener {
        void onFinished(DownloadItem downloadItem);

        void onProgressChanged();

        void onStatusChanged(DownloadItem downloadItem, int i, DownloadStatus downloadStatus);

        boolean[] selectSaveIndexes(boolean[] saveIndexes);
    }

    /**
     * Tracks statuses only: progress and completion are ignored and every non-failed file is
     * saved. LoadTask calls onDispatched after reporting statuses.
     */
    public static abstract class DownloadListenerAdapter implements DownloadListener {
        public abstract void onDispatched();

        @Override
        public final void onProgressChanged() {
        }

        @Override
        public final void onFinished(DownloadItem downloadItem) {
        }

        @Override
        public final boolean[] selectSaveIndexes(boolean[] saveIndexes) {
            return saveIndexes;
        }
    }
}

/*
 * Handles a completed download for one key: each waiting task's indexes with that key become
 * PREPARED when the downloaded file matches their MD5 or they have none, and FAILED otherwise.
 * Each task then tries to settle through prepareFiles, and a settled task is unregistered with its
 * unused cache files deleted. The snapshot is cleared at the end.
 */
package com.fenmevia.belribex.download;

import com.fenmevia.belribex.download.DownloadItem.DownloadStatus;
import com.belribex.commons.util.CryptoUtils;

import java.io.File;

final class SuccessRunnable implements Runnable {
    final FileDownloadCallback callback;
    final File file;

    SuccessRunnable(FileDownloadCallback fileDownloadCallback, File file) {
        this.callback = fileDownloadCallback;
        this.file = file;
    }

    @Override
    public final void run() {
        this.callback.collectTasks(this.callback.key, this.callback.waitingTasks);
        for (DownloadTask downloadTask : this.callback.waitingTasks) {
            for (Integer index : downloadTask.findIndexes(this.callback.key)) {
                int i = index.intValue();
                String fileMD5 = downloadTask.info.getFileMD5(i);
                if (fileMD5 == null || fileMD5.isEmpty() || CryptoUtils.md5File(this.file).equals(fileMD5)) {
                    downloadTask.setStatus(i, DownloadStatus.PREPARED);
                } else {
                    downloadTask.setStatus(i, DownloadStatus.FAILED);
                }
            }
            if (downloadTask.prepareFiles(this.callback.manager.cacheDir)) {
                this.callback.manager.removeUnusedFiles(downloadTask);
            }
        }
        this.callback.waitingTasks.clear();
    }
}

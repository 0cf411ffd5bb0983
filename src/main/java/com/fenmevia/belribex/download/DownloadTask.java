/*
 * Holds the per-file status and progress of one download item and turns a settled set of cached
 * files into destination files. The manager and the callback runnables change entries through
 * setStatus and updateProgress, each of which forwards to the listener. prepareFiles then checks
 * whether every file is PREPARED, FINISHED or FAILED and, if so, copies the chosen prepared cache
 * files out and reports onFinished. The static getFileKey and getFileMd5 derive the request key
 * and cache file name used across the package.
 */
package com.fenmevia.belribex.download;

import android.text.TextUtils;

import com.fenmevia.belribex.download.DownloadItem.DownloadStatus;
import com.belribex.commons.util.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

final class DownloadTask {
    DownloadItem info;
    private DownloadManager2.DownloadListener listener;
    float[] progresses;
    DownloadStatus[] statuses;

    /**
     * Arrays are sized once from getDownloadSize, so later index checks compare against that size.
     */
    DownloadTask(DownloadItem downloadItem, DownloadManager2.DownloadListener downloadListener) {
        this.info = downloadItem;
        this.listener = downloadListener;
        int downloadSize = downloadItem.getDownloadSize();
        this.statuses = new DownloadStatus[downloadSize];
        this.progresses = new float[downloadSize];
        for (int i = 0; i < downloadSize; i++) {
            this.statuses[i] = DownloadStatus.NONE;
        }
    }

    // Key of a file: its MD5, or its destination path when no MD5 is given.
    static String getFileKey(DownloadItem downloadItem, int i) {
        // Indexes past the item's size return early. With no MD5, directory and name are joined
        // without a separator: directory a/b and name c.png give the key a/bc.png.
        if (i >= downloadItem.getDownloadSize()) {
            return "";
        }
        String fileMD5 = downloadItem.getFileMD5(i);
        String key = downloadItem.getFileMD5(i);
        if (TextUtils.isEmpty(fileMD5)) {
            key = downloadItem.getDestFileDir(i).concat(downloadItem.getDestFileName(i));
        }
        return key;
    }

    /**
     * Several indexes can share one key when their files have the same MD5 or the same path.
     */
    final Set<Integer> findIndexes(String key) {
        Set<Integer> indexes = new HashSet();
        int downloadSize = this.info.getDownloadSize();
        for (int i = 0; i < downloadSize; i++) {
            if (getFileKey(this.info, i).equals(key)) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    static String getFileMd5(DownloadItem downloadItem, int i) {
        if (i >= downloadItem.getDownloadSize()) {
            return null;
        }
        String fileMD5 = downloadItem.getFileMD5(i);
        // The given MD5, or the MD5 of the key's bytes when none is given, so a file without a
        // checksum still gets a stable cache name per destination path; out-of-range indexes give
        // null.
        return fileMD5 == null || fileMD5.isEmpty() ? CryptoUtils.md5(getFileKey(downloadItem, i).getBytes()) : fileMD5;
    }

    /**
     * Out-of-range indexes are ignored; the listener is told of a change without arguments.
     */
    final void updateProgress(int index, float progress) {
        if (index < this.progresses.length) {
            this.progresses[index] = progress;
            float total = 0.0f;
            for (float fileProgress : this.progresses) {
                total += fileProgress;
            }
            Math.min(1.0f, Math.max(0.0f, total / ((float) this.progresses.length)));
            this.listener.onProgressChanged();
        }
    }

    /**
     * Out-of-range indexes are ignored and produce no callback.
     */
    final void setStatus(int i, DownloadStatus downloadStatus) {
        if (i < this.statuses.length) {
            this.statuses[i] = downloadStatus;
            this.listener.onStatusChanged(this.info, i, this.statuses[i]);
        }
    }

    // Once every file is prepared, finished or failed, moves the prepared files from the cache to their destination.
    final boolean prepareFiles(String cacheDir) {
        int size;
        boolean allSettled;
        // Stops at the first file still NONE, DOWNLOADING or CANCELED, which means the task has
        // not settled and nothing is copied; an empty status array counts as settled.
        DownloadStatus[] downloadStatusArr = this.statuses;
        int length = downloadStatusArr.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                allSettled = true;
                break;
            }
            DownloadStatus downloadStatus = downloadStatusArr[index];
            if (downloadStatus != DownloadStatus.PREPARED && downloadStatus != DownloadStatus.FINISHED && downloadStatus != DownloadStatus.FAILED) {
                allSettled = false;
                break;
            }
            index++;
        }
        if (allSettled) {
            size = this.info.getDownloadSize();
            // Default choice saves every file that did not fail: statuses PREPARED, FAILED,
            // FINISHED give true, false, true.
            boolean[] saveIndexes = new boolean[size];
            for (index = 0; index < size; index++) {
                saveIndexes[index] = this.statuses[index] != DownloadStatus.FAILED;
            }
            saveIndexes = this.listener.selectSaveIndexes(saveIndexes);
            // A shorter array would overrun in the loop below, so it is rejected before any
            // copying.
            if (saveIndexes.length < size) {
                throw new IllegalArgumentException("必须返回正确的保存策略");
            }
            for (index = 0; index < size; index++) {
                // Only PREPARED files are copied; FINISHED files are already in place, and
                // unselected prepared files keep their status.
                if (saveIndexes[index] && this.statuses[index] == DownloadStatus.PREPARED) {
                    String fileMd5 = this.info.getFileMD5(index);
                    File cacheFile = new File(cacheDir, getFileMd5(this.info, index));
                    File destFile = new File(this.info.getDestFileDir(index));
                    destFile.mkdirs();
                    destFile = new File(destFile, this.info.getDestFileName(index));
                    // A destination that already matches, or any existing destination when no MD5
                    // is given, is accepted without copying.
                    if (destFile.exists() && (fileMd5 == null || fileMd5.isEmpty() || fileMd5.equals(CryptoUtils.md5File(destFile)))) {
                        setStatus(index, DownloadStatus.FINISHED);
                    } else {
                        // The cache copy is verified again before copying; a missing or mismatched
                        // cache file fails the file.
                        if (cacheFile.exists() && (fileMd5 == null || fileMd5.isEmpty() || fileMd5.equals(CryptoUtils.md5File(cacheFile)))) {
                            copyFile(cacheFile, destFile);
                            setStatus(index, destFile.exists() ? DownloadStatus.FINISHED : DownloadStatus.FAILED);
                        } else {
                            setStatus(index, DownloadStatus.FAILED);
                        }
                    }
                }
            }
            // Called whenever the task settles, even if every file failed or none was selected.
            this.listener.onFinished(this.info);
        }
        return allSettled;
    }

    /**
     * Copies through a fixed buffer. Any failure is printed and the destination is deleted, so the
     * caller can tell the result from whether the destination exists.
     */
    private static void copyFile(File source, File dest) {
        try {
            if (!dest.exists()) {
                dest.createNewFile();
            }
            try (InputStream fileInputStream = new FileInputStream(source);
                 FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1444];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            dest.delete();
        }
    }
}

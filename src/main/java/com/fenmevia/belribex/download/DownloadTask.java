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

/**
 * Per-item download state: one status and one progress entry per file index, from 0 to
 * getDownloadSize() - 1.
 */
final class DownloadTask {
    DownloadItem info;
    private DownloadManager2.DownloadListener listener;
    float[] progresses;
    DownloadStatus[] statuses;

    DownloadTask(DownloadItem downloadItem, DownloadManager2.DownloadListener downloadListener) {
        this.info = downloadItem;
        this.listener = downloadListener;
        int downloadSize = downloadItem.getDownloadSize();
        // Every file starts as NONE, which prepareFiles treats as still pending.
        this.statuses = new DownloadStatus[downloadSize];
        this.progresses = new float[downloadSize];
        for (int i = 0; i < downloadSize; i++) {
            this.statuses[i] = DownloadStatus.NONE;
        }
    }

    // Key of a file: its MD5, or its destination path when no MD5 is given.
    static String getFileKey(DownloadItem downloadItem, int i) {
        // An out-of-range index yields an empty key.
        if (i >= downloadItem.getDownloadSize()) {
            return "";
        }
        String fileMD5 = downloadItem.getFileMD5(i);
        String key = downloadItem.getFileMD5(i);
        if (TextUtils.isEmpty(fileMD5)) {
            // Directory and name are joined with no separator, so the directory must end in one:
            // "/a/" + "b.png" gives "/a/b.png", while "/a" gives "/ab.png".
            key = downloadItem.getDestFileDir(i).concat(downloadItem.getDestFileName(i));
        }
        return key;
    }

    /**
     * Several indexes of one item can share a key, so all of them are returned. An unknown key
     * gives an empty set.
     */
    final Set<Integer> findIndexes(String str) {
        Set<Integer> hashSet = new HashSet();
        int downloadSize = this.info.getDownloadSize();
        for (int i = 0; i < downloadSize; i++) {
            if (getFileKey(this.info, i).equals(str)) {
                hashSet.add(i);
            }
        }
        return hashSet;
    }

    /**
     * Name of the file in the cache directory: the given MD5, or else the MD5 of the path key, so
     * equal keys always map to the same cache file. Returns null for an out-of-range index.
     */
    static String getFileMd5(DownloadItem downloadItem, int i) {
        if (i >= downloadItem.getDownloadSize()) {
            return null;
        }
        String fileMD5 = downloadItem.getFileMD5(i);
        return fileMD5 == null || fileMD5.isEmpty() ? CryptoUtils.md5(getFileKey(downloadItem, i).getBytes()) : fileMD5;
    }

    /**
     * Indexes past the array are ignored. The listener is told on every accepted update.
     */
    final void updateProgress(int i, float f) {
        if (i < this.progresses.length) {
            this.progresses[i] = f;
            float f2 = 0.0f;
            for (float f3 : this.progresses) {
                f2 += f3;
            }
            Math.min(1.0f, Math.max(0.0f, f2 / ((float) this.progresses.length)));
            this.listener.onProgressChanged();
        }
    }

    /**
     * Indexes past the array are ignored and cause no listener call.
     */
    final void setStatus(int i, DownloadStatus downloadStatus) {
        if (i < this.statuses.length) {
            this.statuses[i] = downloadStatus;
            this.listener.onStatusChanged(this.info, i, this.statuses[i]);
        }
    }

    // Once every file is prepared, finished or failed, moves the prepared files from the cache to their destination.
    final boolean prepareFiles(String str) {
        int i;
        boolean z;
        DownloadStatus[] downloadStatusArr = this.statuses;
        int length = downloadStatusArr.length;
        int i3 = 0;
        while (true) {
            if (i3 >= length) {
                z = true;
                break;
            }
            DownloadStatus downloadStatus = downloadStatusArr[i3];
            // NONE, DOWNLOADING and CANCELED all stop the check, so nothing is copied while any
            // file is pending or canceled.
            if (downloadStatus != DownloadStatus.PREPARED && downloadStatus != DownloadStatus.FINISHED && downloadStatus != DownloadStatus.FAILED) {
                z = false;
                break;
            }
            i3++;
        }
        if (z) {
            i = this.info.getDownloadSize();
            boolean[] zArr = new boolean[i];
            for (i3 = 0; i3 < i; i3++) {
                zArr[i3] = this.statuses[i3] != DownloadStatus.FAILED;
            }
            // The listener may clear entries to skip saving them. Initially only non-failed files
            // are marked.
            zArr = this.listener.selectSaveIndexes(zArr);
            // A shorter mask is rejected. A longer one is read only up to the download size.
            if (zArr.length < i) {
                throw new IllegalArgumentException("必须返回正确的保存策略");
            }
            for (i3 = 0; i3 < i; i3++) {
                if (zArr[i3] && this.statuses[i3] == DownloadStatus.PREPARED) {
                    String fileMd5 = this.info.getFileMD5(i3);
                    File file = new File(str, getFileMd5(this.info, i3));
                    File file2 = new File(this.info.getDestFileDir(i3));
                    file2.mkdirs();
                    file2 = new File(file2, this.info.getDestFileName(i3));
                    // An existing destination is kept without copying if it matches the MD5, or if
                    // no MD5 is given.
                    if (file2.exists() && (fileMd5 == null || fileMd5.isEmpty() || fileMd5.equals(CryptoUtils.md5File(file2)))) {
                        setStatus(i3, DownloadStatus.FINISHED);
                    } else {
                        // The cache copy is used only if it exists and matches the expected MD5,
                        // when one is given.
                        if (file.exists() && (fileMd5 == null || fileMd5.isEmpty() || fileMd5.equals(CryptoUtils.md5File(file)))) {
                            copyFile(file, file2);
                            setStatus(i3, file2.exists() ? DownloadStatus.FINISHED : DownloadStatus.FAILED);
                        } else {
                            setStatus(i3, DownloadStatus.FAILED);
                        }
                    }
                }
            }
            this.listener.onFinished(this.info);
        }
        return z;
    }

    /**
     * Copies through a fixed buffer. Any failure is printed and the destination is deleted, so the
     * caller can tell the result from whether the destination exists.
     */
    private static void copyFile(File file, File file2) {
        try {
            if (!file2.exists()) {
                file2.createNewFile();
            }
            try (InputStream fileInputStream = new FileInputStream(file);
                 FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                byte[] bArr = new byte[1444];
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            file2.delete();
        }
    }
}

/*
 * Describes one download made of getDownloadSize() files, each indexed from zero with its URL,
 * destination and optional MD5.
 */
package com.fenmevia.belribex.download;

public interface DownloadItem {

    enum DownloadStatus {
        NONE,
        DOWNLOADING,
        PREPARED,
        FINISHED,
        FAILED,
        CANCELED
    }

    String getDestFileDir(int i);

    String getDestFileName(int i);

    int getDownloadSize();

    String getDownloadUrl(int i);

    String getFileMD5(int i);
}

/*
 * Glide fetcher that opens the file at the model's path as a buffered stream and reads its EXIF
 * orientation. It then rewinds the stream and hands it to the callback. Mirrored orientations are
 * replaced before delivery, while rotations and unknown values pass through untouched. The stream
 * is closed in finally as soon as onDataReady returns, so the callback must finish reading
 * synchronously. Any IOException is reported through onLoadFailed instead of being thrown.
 */
package com.fenmevia.belribex.edit.fileloader;

import android.media.ExifInterface;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.ExifOrientationStream;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileStreamFetcher implements DataFetcher<InputStream> {
  private final FileModel model;

  FileStreamFetcher(FileModel model) {
    this.model = model;
  }

  @Override public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
    InputStream is = null;
    try {
      File file = new File(model.path);
      is = new BufferedInputStream(new FileInputStream(file));
      // lets the header be read and the stream rewound to its start
      is.mark(81920);
      DefaultImageHeaderParser parser = new DefaultImageHeaderParser();
      // The parser borrows byte arrays from a fresh pool on each load. If it reads past the
      // 81920-byte mark limit, reset below throws IOException and the load fails.
      int orientation = parser.getOrientation(is, new LruArrayPool());
      is.reset();
      switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
        case ExifInterface.ORIENTATION_ROTATE_180:
        case ExifInterface.ORIENTATION_ROTATE_90:
        case ExifInterface.ORIENTATION_ROTATE_270:
          // Rotations are passed on unchanged, with the orientation tag intact.
          callback.onDataReady(is);
          break;
        // mirrored orientations are wrapped with orientation 0
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        case ExifInterface.ORIENTATION_TRANSPOSE:
        case ExifInterface.ORIENTATION_TRANSVERSE:
          // The wrapper presents the same bytes but makes the orientation tag read as 0 instead of
          // the mirrored value.
          InputStream exifStream = new ExifOrientationStream(is, 0);
          callback.onDataReady(exifStream);
          break;
        default:
          // Unrecognised values, including the parser's unknown result, deliver the plain stream.
          callback.onDataReady(is);
      }
    } catch (IOException e) {
      // Covers a missing or unreadable file, a failed header read and a failed reset.
      callback.onLoadFailed(e);
    } finally {
      // is stays null only when opening the file threw. Closing it also ends exifStream, which
      // wraps it.
      if (is != null) {
        try {
          is.close();
        } catch (IOException ignore) {
        }
      }
    }
  }

  /**
   * Nothing to release, because loadData already closes its stream.
   */
  @Override public void cleanup() {
  }

  /**
   * Loading runs synchronously to completion, so there is nothing to interrupt.
   */
  @Override public void cancel() {
  }

  @Override public Class<InputStream> getDataClass() {
    return InputStream.class;
  }

  @Override public DataSource getDataSource() {
    // Reported as LOCAL, because the data comes from a file on the device.
    return DataSource.LOCAL;
  }
}

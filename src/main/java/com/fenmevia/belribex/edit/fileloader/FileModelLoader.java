/*
 * A Glide ModelLoader for FileModel: the path becomes the ObjectKey cache key, and
 * FileStreamFetcher supplies the data. The width, height and options arguments are unused.
 */
package com.fenmevia.belribex.edit.fileloader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

// loads local image files, keyed by their path
public final class FileModelLoader implements ModelLoader<FileModel, InputStream> {
  @Override public LoadData<InputStream> buildLoadData(FileModel model, int width, int height,
      Options options) {
    return new LoadData<>(new ObjectKey(model.path), new FileStreamFetcher(model));
  }

  /**
   * Accepts every FileModel without checking that the file exists; a missing file surfaces later
   * through the fetcher's onLoadFailed.
   */
  @Override public boolean handles(FileModel model) {
    return true;
  }
}

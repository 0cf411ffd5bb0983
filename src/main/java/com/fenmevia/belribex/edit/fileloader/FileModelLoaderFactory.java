/*
 * A Glide factory that builds a new stateless FileModelLoader on each call, ignoring multiFactory;
 * teardown has nothing to release.
 */
package com.fenmevia.belribex.edit.fileloader;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public final class FileModelLoaderFactory implements ModelLoaderFactory<FileModel, InputStream> {
  @Override public ModelLoader<FileModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
    return new FileModelLoader();
  }

  @Override public void teardown() {
  }
}

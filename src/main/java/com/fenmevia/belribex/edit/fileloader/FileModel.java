/*
 * Wraps a file path as an image-load model whose equality and hash come only from that path; a
 * null path makes equals and hashCode throw NullPointerException.
 */
package com.fenmevia.belribex.edit.fileloader;

public class FileModel {
  String path;

  public FileModel(String path) {
    this.path = path;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FileModel fileModel = (FileModel) o;
    return path.equals(fileModel.path);
  }

  @Override public int hashCode() {
    return path.hashCode();
  }
}

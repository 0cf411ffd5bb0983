/*
 * A Java wrapper around a native reader for an archive of chunks. A data source is set by path,
 * then the directory-like chunk entries under a parent path can be listed and a chunk's bytes
 * loaded by path. Each instance owns native state through nativeContext, which native_setup
 * creates and finalize releases. native_init runs once per class load, guarded by the static flag.
 */
package com.google.android.sdk;

import java.io.IOException;

public class WFParser {

  /**
   * One archive entry as reported by native_list. Its fields have no Java setters, so they arrive
   * already filled from the native side.
   */
  static public class Chunk {
    // is a directory
    private boolean isDir;
    // path in wfile
    private String path;
    // chunk name
    private String name;
    // parent path
    private String parent;

    public boolean isDir() {
      return isDir;
    }

    public String getPath() {
      return path;
    }

    public String getName() {
      return name;
    }

    public String getParent() {
      return parent;
    }

    @Override
    public String toString(){
      return "Chunk{"+
              "isDir=" + isDir +
              ", path='" + path + '\'' +
              ", name='" + name + '\'' +
              ", parent='" + parent + '\'' +
              '}';
    }
  }

  // address pointer for native method
  private long nativeContext;

  public WFParser() {
    // Same once-per-class-load guard as in the generator: only the first constructed parser
    // triggers native_init.
    if(!initialized){
      initialized = true;
      native_init();
    }
    native_setup();
  }

  /**
   * Forwards the archive path to the native loader, which may throw IOException.
   */
  public final void setDataSourcePath(String WFileSource) throws IOException {
    native_setDataSource(WFileSource);
  }

  /**
   * Returns the entries under the given parent path as the native side builds them.
   */
  public final Chunk[] listChunks(String parent){
    return native_list(parent);
  }

  /**
   * Returns the raw bytes of the chunk at the given path, exactly as the native call returns them.
   */
  public final byte[] loadData(String chunkPath){
    return native_loadDataByPath(chunkPath);
  }

  @Override
  protected void finalize() throws Throwable {
    // Releases the native state before the normal finalization chain runs.
    native_finalize();
    super.finalize();
  }

  private native void native_setDataSource(byte[] data) throws IOException;
  private native void native_setDataSource(String path) throws IOException;

  private native String native_version();

  private native void native_setup();
  private native void native_release();
  private native void native_finalize();

  private native byte[] native_loadDataByPath(String path);
  private native Chunk[] native_list(String parent);

  // code to unzip .wfile
  private static native boolean native_unzipWFile(String wFilePath, String dstFolder);

  static {
    // Loads the native library at class initialization so the native methods below are bound
    // before first use.
    System.loadLibrary("friday");
  }
  private static boolean initialized = false;
  private static native void native_init();
}

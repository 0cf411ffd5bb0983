/*
 * A Java wrapper around a native builder that collects folders into a generated output and
 * finishes it at a path. Each instance owns native state through nativeContext, which native_setup
 * creates and finalize releases. native_init runs once per class load, guarded by the static flag.
 */
package com.google.android.sdk;

import java.io.IOException;

public class WFGenerator {
  // address pointer for native method
  private long nativeContext;

  public WFGenerator() {
    // Static flag so the one-time native_init runs only for the first instance created after the
    // class loads.
    if(!initialized){
      initialized = true;
      native_init();
    }
    native_setup();
  }

  @Override
  protected void finalize() throws Throwable {
    // Releases the native resources tied to nativeContext before the normal finalization chain
    // runs.
    native_finalize();
    super.finalize();
  }

  public final boolean addFolder(String folder){
    return native_addFolder(folder);
  }

  /**
   * Hands the target path to the native side and returns its String result; the native side may
   * throw IOException.
   */
  public final String finish(String path) throws IOException {
    return native_finish(path);
  }

  private native boolean native_addData(byte[] data, String path, int size);
  private native boolean native_addFolder(String folder);
  private native boolean native_addFile(String srcFile, String dstPath);
  private native String native_finish(String path) throws IOException;
  private native void native_setup();
  private native void native_finalize();

  static {
    // Loads the native library when the class initializes, before any constructor can call a
    // native method.
    System.loadLibrary("friday");
  }
  private static boolean initialized = false;
  private static native void native_init();
}

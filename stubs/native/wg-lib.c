/*
 * Stand-in for the native library libwg-lib, which com.belribex.kuafu.jni.GLEngine, Model and Target
 * load after libWG. All of the renderer's JNI functions are in the libWG stand-in (WG.c); this one
 * only lets System.loadLibrary("wg-lib") succeed.
 */
#include <jni.h>

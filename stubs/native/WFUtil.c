/*
 * Stand-in for the native library libWFUtil behind com.belribex.wfutil.WFParser and WFGenUtil (the
 * app's other WF archive reader and writer). WF archives are encrypted and this stand-in decodes
 * none: an archive opens as empty (no chunks, no data, unzip fails) and generating one fails.
 */
#include <jni.h>

#define PKG(name) Java_com_belribex_wfutil_##name

JNIEXPORT void JNICALL PKG(WFParser_native_1init)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1setup)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1release)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1finalize)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1setDataSource)(JNIEnv *env, jobject thiz, jstring path) {}

JNIEXPORT jbyteArray JNICALL PKG(WFParser_native_1loadDataByPath)(JNIEnv *env, jobject thiz, jstring path) {
    return NULL;
}

JNIEXPORT jobjectArray JNICALL PKG(WFParser_native_1getAllChunkPaths)(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jobjectArray JNICALL PKG(WFParser_native_1list)(JNIEnv *env, jobject thiz, jstring path) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "com/belribex/wfutil/WFParser$Chunk"), NULL);
}

JNIEXPORT jboolean JNICALL PKG(WFParser_native_1unzipWFFile)(JNIEnv *env, jclass clazz, jstring root, jstring out) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PKG(WFGenUtil_native_1genWFFile)(JNIEnv *env, jclass clazz, jstring root, jstring out) {
    return JNI_FALSE;
}

/*
 * Stand-in for the native library libfriday behind com.google.android.sdk.WFParser and WFGenerator
 * (the WF archive reader and writer). WF archives are encrypted and this stand-in decodes none: an
 * archive opens as empty (no chunks, no data, unzip fails) and the writer writes nothing (every add
 * and finish fail).
 */
#include <jni.h>

#define PKG(name) Java_com_google_android_sdk_##name

JNIEXPORT void JNICALL PKG(WFParser_native_1init)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1setup)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1release)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1finalize)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1setDataSource___3B)(JNIEnv *env, jobject thiz, jbyteArray data) {}
JNIEXPORT void JNICALL PKG(WFParser_native_1setDataSource__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring path) {}

JNIEXPORT jstring JNICALL PKG(WFParser_native_1version)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL PKG(WFParser_native_1loadDataByPath)(JNIEnv *env, jobject thiz, jstring path) {
    return NULL;
}

JNIEXPORT jobjectArray JNICALL PKG(WFParser_native_1list)(JNIEnv *env, jobject thiz, jstring parent) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "com/google/android/sdk/WFParser$Chunk"), NULL);
}

JNIEXPORT jboolean JNICALL PKG(WFParser_native_1unzipWFile)(JNIEnv *env, jclass clazz, jstring src, jstring dst) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL PKG(WFGenerator_native_1init)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL PKG(WFGenerator_native_1setup)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(WFGenerator_native_1finalize)(JNIEnv *env, jobject thiz) {}

JNIEXPORT jboolean JNICALL PKG(WFGenerator_native_1addData)(JNIEnv *env, jobject thiz, jbyteArray data, jstring path, jint size) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PKG(WFGenerator_native_1addFolder)(JNIEnv *env, jobject thiz, jstring folder) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PKG(WFGenerator_native_1addFile)(JNIEnv *env, jobject thiz, jstring src, jstring dst) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL PKG(WFGenerator_native_1finish)(JNIEnv *env, jobject thiz, jstring path) {
    return NULL;
}

/*
 * Stand-in for the native renderer libWG (with libwg-lib) behind com.belribex.kuafu.jni.GLEngine,
 * Model and Target. It draws nothing. It keeps what the Java side asks it to keep: handles for
 * engines, models and targets, the links between models and targets (so the next/previous counts
 * answer), each model's disabled flag, and a render thread per initThread that runs the queued
 * Runnables in order. Pixel reads leave the buffer as it is; texture ids are 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PKG(name) Java_com_belribex_kuafu_jni_##name

/* ---- nodes: models and targets share one handle space, 1-based ---- */
typedef struct { jlong *next; int count, cap, disabled; } Node;
static Node *nodes;
static jlong node_count, node_cap;
static jlong engine_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jlong new_node(void) {
    pthread_mutex_lock(&lock);
    if (node_count == node_cap) {
        node_cap = node_cap ? node_cap * 2 : 64;
        nodes = realloc(nodes, node_cap * sizeof(Node));
    }
    memset(&nodes[node_count], 0, sizeof(Node));
    jlong handle = ++node_count;
    pthread_mutex_unlock(&lock);
    return handle;
}

/* Call with lock held. */
static Node *node(jlong h) { return h > 0 && h <= node_count ? &nodes[h - 1] : NULL; }

static jlong handle_of(JNIEnv *env, jobject thiz, const char *field) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetLongField(env, thiz, (*env)->GetFieldID(env, cls, field, "J"));
}

static void link_nodes(jlong from, jlong to) {
    pthread_mutex_lock(&lock);
    Node *n = node(from);
    if (n && node(to)) {
        int i;
        for (i = 0; i < n->count && n->next[i] != to; i++);
        if (i == n->count) {
            if (n->count == n->cap) {
                n->cap = n->cap ? n->cap * 2 : 4;
                n->next = realloc(n->next, n->cap * sizeof(jlong));
            }
            n->next[n->count++] = to;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* Call with lock held. */
static void remove_next(Node *n, jlong to) {
    for (int i = 0; n && i < n->count;) {
        if (n->next[i] == to) n->next[i] = n->next[--n->count];
        else i++;
    }
}

static void unlink_nodes(jlong from, jlong to) {
    pthread_mutex_lock(&lock);
    remove_next(node(from), to);
    pthread_mutex_unlock(&lock);
}

/* Drops the node's outgoing links, and its incoming ones too when both is set. */
static void disconnect(jlong h, int both) {
    pthread_mutex_lock(&lock);
    Node *n = node(h);
    if (n) n->count = 0;
    for (jlong i = 1; both && i <= node_count; i++) remove_next(node(i), h);
    pthread_mutex_unlock(&lock);
}

/* ---- render threads: each runs its queued Runnables in order ---- */
typedef struct Event { jobject runnable; struct Event *next; } Event;
typedef struct {
    JavaVM *vm;
    pthread_mutex_t mutex;
    pthread_cond_t cond;
    Event *head, *tail;
    int exit;
} RenderThread;

static void *render_loop(void *arg) {
    RenderThread *t = arg;
    JNIEnv *env;
    (*t->vm)->AttachCurrentThreadAsDaemon(t->vm, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&t->mutex);
        while (!t->head && !t->exit) pthread_cond_wait(&t->cond, &t->mutex);
        Event *e = t->head;
        if (e) {
            t->head = e->next;
            if (!t->head) t->tail = NULL;
        }
        pthread_mutex_unlock(&t->mutex);
        if (!e) break;
        jclass cls = (*env)->GetObjectClass(env, e->runnable);
        (*env)->CallVoidMethod(env, e->runnable, (*env)->GetMethodID(env, cls, "run", "()V"));
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteGlobalRef(env, e->runnable);
        free(e);
    }
    (*t->vm)->DetachCurrentThread(t->vm);
    return NULL;
}

static void enqueue(JNIEnv *env, jobject runnable, jlong handle) {
    RenderThread *t = (RenderThread *) (intptr_t) handle;
    if (!t || !runnable) return;
    pthread_mutex_lock(&t->mutex);
    if (!t->exit) {
        Event *e = malloc(sizeof(Event));
        e->runnable = (*env)->NewGlobalRef(env, runnable);
        e->next = NULL;
        if (t->tail) t->tail->next = e; else t->head = e;
        t->tail = e;
        pthread_cond_signal(&t->cond);
    }
    pthread_mutex_unlock(&t->mutex);
}

/* ---- GLEngine ---- */
JNIEXPORT jlong JNICALL PKG(GLEngine_nativeInitEngine)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    jlong handle = ++engine_count;
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jlong JNICALL PKG(GLEngine_initThread)(JNIEnv *env, jobject thiz) {
    RenderThread *t = calloc(1, sizeof(RenderThread));
    pthread_t id;
    (*env)->GetJavaVM(env, &t->vm);
    pthread_mutex_init(&t->mutex, NULL);
    pthread_cond_init(&t->cond, NULL);
    pthread_create(&id, NULL, render_loop, t);
    pthread_detach(id);
    return (jlong) (intptr_t) t;
}

JNIEXPORT void JNICALL PKG(GLEngine_queueEvent)(JNIEnv *env, jobject thiz, jobject runnable, jlong threadHandle) {
    enqueue(env, runnable, threadHandle);
}

JNIEXPORT void JNICALL PKG(GLEngine_queueEventAtLast)(JNIEnv *env, jobject thiz, jobject runnable, jlong threadHandle) {
    enqueue(env, runnable, threadHandle);
}

/* The thread runs what is queued, then ends; its record stays so a late queueEvent is dropped safely. */
JNIEXPORT void JNICALL PKG(GLEngine_exitThread)(JNIEnv *env, jobject thiz, jlong threadHandle) {
    RenderThread *t = (RenderThread *) (intptr_t) threadHandle;
    if (!t) return;
    pthread_mutex_lock(&t->mutex);
    t->exit = 1;
    pthread_cond_signal(&t->cond);
    pthread_mutex_unlock(&t->mutex);
}

JNIEXPORT void JNICALL PKG(GLEngine_nativeDeleteModelAndChain)(JNIEnv *env, jobject thiz, jlong modelHandle) {
    disconnect(modelHandle, 0);
}

JNIEXPORT void JNICALL PKG(GLEngine_nativeAddModel)(JNIEnv *env, jobject thiz, jlong modelHandle) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeInsertModel)(JNIEnv *env, jobject thiz, jlong modelHandle, jint layer) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeSetModels)(JNIEnv *env, jobject thiz, jlongArray modelHandles, jint modelCount) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeSizeChanged)(JNIEnv *env, jobject thiz, jint w, jint h) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeDraw)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeFinalize)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeGlobalExit)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeOnCreated)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeOnDestroy)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeResetRenderer)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeDestroyRenderer)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeOnPause)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(GLEngine_nativeOnResume)(JNIEnv *env, jobject thiz) {}

/* ---- Model ---- */
#define MODEL(env, thiz) handle_of(env, thiz, "mModelHandle")

JNIEXPORT jlong JNICALL PKG(Model_nativeInit)(JNIEnv *env, jobject thiz) {
    return new_node();
}

JNIEXPORT jlong JNICALL PKG(Model_nativeInitFromOtherModel)(JNIEnv *env, jobject thiz, jlong modelHandle) {
    return new_node();
}

JNIEXPORT jint JNICALL PKG(Model_nativeIsDisable)(JNIEnv *env, jobject thiz) {
    jlong h = MODEL(env, thiz);
    pthread_mutex_lock(&lock);
    Node *n = node(h);
    jint disabled = n ? n->disabled : 0;
    pthread_mutex_unlock(&lock);
    return disabled;
}

JNIEXPORT void JNICALL PKG(Model_nativeSetDisable)(JNIEnv *env, jobject thiz, jint value) {
    jlong h = MODEL(env, thiz);
    pthread_mutex_lock(&lock);
    Node *n = node(h);
    if (n) n->disabled = value;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL PKG(Model_addTarget)(JNIEnv *env, jobject thiz, jlong target) {
    link_nodes(MODEL(env, thiz), target);
}

JNIEXPORT void JNICALL PKG(Model_nativeModelDisconnect)(JNIEnv *env, jobject thiz) {
    disconnect(MODEL(env, thiz), 0);
}

JNIEXPORT void JNICALL PKG(Model_nativeModelDisconnectWrapTargetFor)(JNIEnv *env, jobject thiz, jlong target) {
    unlink_nodes(MODEL(env, thiz), target);
}

JNIEXPORT void JNICALL PKG(Model_nativeDeleteTarget)(JNIEnv *env, jobject thiz, jlong target) {
    unlink_nodes(MODEL(env, thiz), target);
}

JNIEXPORT void JNICALL PKG(Model_nativeDeleteChain)(JNIEnv *env, jobject thiz) {
    disconnect(MODEL(env, thiz), 0);
}

JNIEXPORT jint JNICALL PKG(Model_nativeGetFramebufferTextureId)(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL PKG(Model_nativeMatrix)(JNIEnv *env, jobject thiz, jfloatArray matrix) {}
JNIEXPORT void JNICALL PKG(Model_draw)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(Model_nativeFinalize)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetShaderBlend)(JNIEnv *env, jobject thiz, jint value) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetTransparentValue)(JNIEnv *env, jobject thiz, jfloat value) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetMatrixForBlend)(JNIEnv *env, jobject thiz, jfloatArray values) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetBlendValue)(JNIEnv *env, jobject thiz, jfloat value) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetPrevMultiply)(JNIEnv *env, jobject thiz, jboolean value) {}
JNIEXPORT void JNICALL PKG(Model_nativeReplaceFramebufferTexture)(JNIEnv *env, jobject thiz, jlong target) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetMVPMatrix)(JNIEnv *env, jobject thiz, jfloatArray mat) {}
JNIEXPORT void JNICALL PKG(Model_nativeEnableGLBlend)(JNIEnv *env, jobject thiz, jboolean enable) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetBlend)(JNIEnv *env, jobject thiz, jint src, jint dst) {}
JNIEXPORT void JNICALL PKG(Model_nativeSetBlendWithAlpha)(JNIEnv *env, jobject thiz, jint srcRgb, jint dstRgb, jint srcA, jint dstA) {}

/* ---- Target ---- */
#define TARGET(env, thiz) handle_of(env, thiz, "mTargetHandle")

JNIEXPORT jlong JNICALL PKG(Target_init)(JNIEnv *env, jobject thiz, jstring name) {
    return new_node();
}

JNIEXPORT jlong JNICALL PKG(Target_initWithShader)(JNIEnv *env, jobject thiz, jstring name, jstring vs, jstring fs) {
    return new_node();
}

JNIEXPORT jlong JNICALL PKG(Target_initGaussianBlur__FFZZ)(JNIEnv *env, jobject thiz, jfloat w, jfloat h, jboolean destFbo, jboolean useAlpha) {
    return new_node();
}

JNIEXPORT jlong JNICALL PKG(Target_initGaussianBlur__FFZ)(JNIEnv *env, jobject thiz, jfloat w, jfloat h, jboolean destFbo) {
    return new_node();
}

JNIEXPORT jlong JNICALL PKG(Target_initSoftFocusTarget)(JNIEnv *env, jobject thiz, jfloat w, jfloat h, jboolean destFbo, jboolean useAlpha) {
    return new_node();
}

JNIEXPORT void JNICALL PKG(Target_addTarget)(JNIEnv *env, jobject thiz, jlong target) {
    link_nodes(TARGET(env, thiz), target);
}

JNIEXPORT void JNICALL PKG(Target_nativeDisconnect)(JNIEnv *env, jobject thiz) {
    disconnect(TARGET(env, thiz), 1);
}

JNIEXPORT void JNICALL PKG(Target_nativeDisconnectTarget)(JNIEnv *env, jobject thiz, jlong next) {
    unlink_nodes(TARGET(env, thiz), next);
}

JNIEXPORT jint JNICALL PKG(Target_nativeGetNextTargetCount)(JNIEnv *env, jobject thiz) {
    jlong h = TARGET(env, thiz);
    pthread_mutex_lock(&lock);
    Node *n = node(h);
    jint count = n ? n->count : 0;
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT jint JNICALL PKG(Target_nativeGetPreviousTargetCount)(JNIEnv *env, jobject thiz) {
    jlong h = TARGET(env, thiz);
    jint count = 0;
    pthread_mutex_lock(&lock);
    for (jlong i = 1; i <= node_count; i++)
        for (int j = 0; j < nodes[i - 1].count; j++) count += nodes[i - 1].next[j] == h;
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT void JNICALL PKG(Target_updateParam__Ljava_lang_String_2I)(JNIEnv *env, jobject thiz, jstring name, jint value) {}
JNIEXPORT void JNICALL PKG(Target_updateParam__Ljava_lang_String_2F)(JNIEnv *env, jobject thiz, jstring name, jfloat value) {}
JNIEXPORT void JNICALL PKG(Target_updateParam__Ljava_lang_String_2_3F)(JNIEnv *env, jobject thiz, jstring name, jfloatArray value) {}
JNIEXPORT void JNICALL PKG(Target_nativeSetClearColor)(JNIEnv *env, jobject thiz, jfloat r, jfloat g, jfloat b, jfloat a) {}
JNIEXPORT void JNICALL PKG(Target_nativeReadPixels___3B)(JNIEnv *env, jobject thiz, jbyteArray data) {}
JNIEXPORT void JNICALL PKG(Target_nativeReadPixels___3BII)(JNIEnv *env, jobject thiz, jbyteArray data, jint offset, jint length) {}
JNIEXPORT void JNICALL PKG(Target_nativeSetDrivingModel)(JNIEnv *env, jobject thiz, jlong model) {}
JNIEXPORT void JNICALL PKG(Target_nativeFinalize)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(Target_nativeEnableScissor)(JNIEnv *env, jobject thiz, jint x, jint y, jint w, jint h) {}
JNIEXPORT void JNICALL PKG(Target_nativeDisableScissor)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL PKG(Target_nativeChangedFramebufferSize)(JNIEnv *env, jobject thiz, jint w, jint h) {}

/* Stand-in for the ForceTV engine's native library (libforcetv.so) behind com.drarilin.android.ForceTV:
 * it only records the state and returns 0. The engine's local command endpoint on 127.0.0.1:9906 is a
 * separate stand-in server (stubs/server). */
#include <jni.h>

static int started;
static int port;
static int buf_max;

JNIEXPORT jint JNICALL
Java_com_drarilin_android_ForceTV_start(JNIEnv *env, jobject self, jint p, jint max) {
    started = 1;
    port = p;
    buf_max = max;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_drarilin_android_ForceTV_stop(JNIEnv *env, jobject self) {
    started = 0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_drarilin_android_ForceTV_startWithLog(JNIEnv *env, jobject self, jint p, jint max, jbyteArray path) {
    return Java_com_drarilin_android_ForceTV_start(env, self, p, max);
}

/*
 * Stand-in for the EGL settings library (libJni_eglSettings): GLRenderer asks it to keep the back
 * buffer after a swap. There is no EGL surface here, so the request always succeeds.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_viewer_GLRenderer_preserveBackBuffer(JNIEnv *env, jobject thiz)
{
    return JNI_TRUE;
}

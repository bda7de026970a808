/*
 * Stand-in for the check library (libJni_checkLibrary): tells HttpConnect whether this build runs
 * on an ARM CPU with NEON, which picks the NEON or the plain video frame library.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_viewer_HttpConnect_isSupportedNeon(JNIEnv *env, jclass cls)
{
#if defined(__aarch64__) || defined(__ARM_NEON)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

/*
 * Stand-in for the AVI recorder library (libJni_AVIBackup): records the frames AVIBackup gets to a
 * file or to a descriptor it was handed, each as a 4-byte big-endian length followed by the bytes.
 * One recorder per process.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int out = -1;

/** Writes all n bytes; returns 0 on success. */
static int write_all(const unsigned char *p, size_t n)
{
    while (n > 0) {
        ssize_t w = write(out, p, n);
        if (w <= 0)
            return -1;
        p += w;
        n -= (size_t)w;
    }
    return 0;
}

static void begin(int fd)
{
    pthread_mutex_lock(&lock);
    if (out >= 0)
        close(out);
    out = fd;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_viewer_AVIBackup_start__Ljava_lang_String_2(JNIEnv *env, jobject thiz, jstring path)
{
    if (path == NULL)
        return;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    if (name == NULL)
        return;
    int fd = open(name, O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0644);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd >= 0)
        begin(fd);
}

/** Takes over fd (the Java side detached it): stop() closes it. */
JNIEXPORT void JNICALL Java_viewer_AVIBackup_start__I(JNIEnv *env, jobject thiz, jint fd)
{
    if (fd >= 0)
        begin(fd);
}

JNIEXPORT void JNICALL Java_viewer_AVIBackup_stop(JNIEnv *env, jobject thiz)
{
    begin(-1);
}

JNIEXPORT jboolean JNICALL Java_viewer_AVIBackup_isRecording(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    jboolean recording = out >= 0 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return recording;
}

JNIEXPORT void JNICALL Java_viewer_AVIBackup_writeFrame(JNIEnv *env, jobject thiz, jbyteArray frame)
{
    if (frame == NULL)
        return;
    jsize n = (*env)->GetArrayLength(env, frame);
    unsigned char *buf = malloc(4 + (size_t)n);
    if (buf == NULL)
        return;
    buf[0] = (unsigned char)(n >> 24);
    buf[1] = (unsigned char)(n >> 16);
    buf[2] = (unsigned char)(n >> 8);
    buf[3] = (unsigned char)n;
    (*env)->GetByteArrayRegion(env, frame, 0, n, (jbyte *)buf + 4);
    pthread_mutex_lock(&lock);
    if (out >= 0)
        write_all(buf, 4 + (size_t)n);
    pthread_mutex_unlock(&lock);
    free(buf);
}

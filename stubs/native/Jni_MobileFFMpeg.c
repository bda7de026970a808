/*
 * Stand-in for the ffmpeg conversion library (libJni_MobileFFMpeg): takes an ffmpeg argument
 * vector ({"ffmpeg", options..., "-i", input, ..., output}) and copies the input file to the output
 * file unchanged, overwriting it. Returns 0 on success, 1 on a bad argument vector or an I/O error.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/** Writes all n bytes to fd; returns 0 on success. */
static int write_all(int fd, const char *p, size_t n)
{
    for (ssize_t w; n > 0; p += w, n -= (size_t)w)
        if ((w = write(fd, p, n)) <= 0)
            return 1;
    return 0;
}

/** Copies in to out; returns 0 on success. */
static int copy(const char *in, const char *out)
{
    char buf[16384];
    int src = open(in, O_RDONLY | O_CLOEXEC);
    if (src < 0)
        return 1;
    int dst = open(out, O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0644), rc = dst < 0;
    ssize_t n = 0;
    while (!rc && (n = read(src, buf, sizeof(buf))) > 0)
        rc = write_all(dst, buf, (size_t)n);
    if (n < 0 || (dst >= 0 && close(dst) != 0))
        rc = 1;
    close(src);
    return rc;
}

/** A malloc'd copy of args[i], or NULL. */
static char *arg(JNIEnv *env, jobjectArray args, jsize i)
{
    jstring s = (jstring)(*env)->GetObjectArrayElement(env, args, i);
    if (s == NULL)
        return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *dup = utf ? strdup(utf) : NULL;
    if (utf)
        (*env)->ReleaseStringUTFChars(env, s, utf);
    (*env)->DeleteLocalRef(env, s);
    return dup;
}

JNIEXPORT jint JNICALL Java_viewer_ConvertFFMpeg_ffmpeg_1convert(JNIEnv *env, jobject thiz, jobjectArray args)
{
    jsize n = args ? (*env)->GetArrayLength(env, args) : 0;
    char *in = NULL, *out = NULL;
    for (jsize i = 1; i + 1 < n && in == NULL; i++) {
        char *a = arg(env, args, i);
        if (a && strcmp(a, "-i") == 0)
            in = arg(env, args, i + 1);
        free(a);
    }
    /* The output is the last argument, and it must not be the input itself. */
    int rc = 1;
    if (in != NULL && n >= 2 && (out = arg(env, args, n - 1)) != NULL && strcmp(out, in) != 0)
        rc = copy(in, out);
    free(in);
    free(out);
    return rc;
}

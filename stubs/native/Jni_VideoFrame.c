/*
 * Stand-in for the video frame library (libJni_VideoFrame, also built as libJni_VideoFrame_noNeon):
 * parses the DVR's video frame payload (16-byte header: channel, codec, flags with bit 0 the
 * I-picture, 0, time int32, width u16, height u16, 4 zero bytes, all big-endian; then the Y, U and
 * V planes of a 4:2:0 picture) and "decodes" a frame by copying its planes into per-channel buffers.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define HEADER 16
#define CHANNELS 16

typedef struct {
    jsize length;
    unsigned char data[];
} Frame;

/* One lock per channel: threads decoding different channels never share a buffer. */
typedef struct {
    pthread_mutex_t lock;
    int width, height;
    unsigned char *plane[3];
} Channel;

typedef struct {
    Channel ch[CHANNELS];
} Decoder;

static Frame *frame(jlong obj) { return (Frame *)(intptr_t)obj; }
static int u16(const unsigned char *p) { return p[0] << 8 | p[1]; }
static int width(const Frame *f) { return u16(f->data + 8); }
static int height(const Frame *f) { return u16(f->data + 10); }

static size_t plane_size(int w, int h, int plane)
{
    return plane == 0 ? (size_t)w * h : (size_t)(w / 2) * (h / 2);
}

static int valid(const Frame *f)
{
    if (f == NULL)
        return 0;
    int w = width(f), h = height(f);
    return w > 0 && h > 0 && (size_t)f->length >= HEADER + plane_size(w, h, 0) + 2 * plane_size(w, h, 1);
}

/** The channel buffers of decoder d for frame f, or NULL. */
static Channel *channel(jlong d, jlong f)
{
    Decoder *dec = (Decoder *)(intptr_t)d;
    if (dec == NULL || frame(f) == NULL || frame(f)->data[0] >= CHANNELS)
        return NULL;
    return &dec->ch[frame(f)->data[0]];
}

JNIEXPORT jlong JNICALL Java_viewer_HttpConnect_VideoFrameSetData(JNIEnv *env, jobject thiz, jbyteArray data)
{
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    if (n < HEADER)
        return 0;
    Frame *f = malloc(sizeof(Frame) + n);
    if (f == NULL)
        return 0;
    f->length = n;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)f->data);
    return (jlong)(intptr_t)f;
}

JNIEXPORT void JNICALL Java_viewer_HttpConnect_VideoFrameResetData(JNIEnv *env, jobject thiz, jlong obj)
{
    free(frame(obj));
}

JNIEXPORT jboolean JNICALL Java_viewer_HttpConnect_VideoFrameIsValid(JNIEnv *env, jobject thiz, jlong obj)
{
    return valid(frame(obj)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_viewer_HttpConnect_VideoFrameIsIPicture(JNIEnv *env, jobject thiz, jlong obj)
{
    return obj && (frame(obj)->data[2] & 1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetChannel(JNIEnv *env, jobject thiz, jlong obj)
{
    return obj ? frame(obj)->data[0] : 0;
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetCodecType(JNIEnv *env, jobject thiz, jlong obj)
{
    return obj ? frame(obj)->data[1] : 0;
}

JNIEXPORT jlong JNICALL Java_viewer_HttpConnect_VideoFrameGetTime(JNIEnv *env, jobject thiz, jlong obj)
{
    if (!obj)
        return 0;
    const unsigned char *p = frame(obj)->data + 4;
    return (int32_t)((uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3]);
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetImageWidth(JNIEnv *env, jobject thiz, jlong obj)
{
    return obj ? width(frame(obj)) : 0;
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetImageHeight(JNIEnv *env, jobject thiz, jlong obj)
{
    return obj ? height(frame(obj)) : 0;
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetRecReason(JNIEnv *env, jobject thiz, jlong obj)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetDataOffset(JNIEnv *env, jobject thiz, jlong obj)
{
    return HEADER;
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetRawDataSize(JNIEnv *env, jobject thiz, jlong obj)
{
    return obj ? frame(obj)->length - HEADER : 0;
}

JNIEXPORT jlong JNICALL Java_viewer_HttpConnect_VideoFrameInit(JNIEnv *env, jobject thiz, jint channel_count, jboolean isRgbOnly)
{
    Decoder *dec = calloc(1, sizeof(Decoder));
    if (dec == NULL)
        return 0;
    for (int i = 0; i < CHANNELS; i++)
        pthread_mutex_init(&dec->ch[i].lock, NULL);
    return (jlong)(intptr_t)dec;
}

JNIEXPORT jboolean JNICALL Java_viewer_HttpConnect_VideoFrameIsInit(JNIEnv *env, jobject thiz, jlong obj)
{
    return obj ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_viewer_HttpConnect_VideoFrameDeinit(JNIEnv *env, jobject thiz, jlong obj)
{
    Decoder *dec = (Decoder *)(intptr_t)obj;
    if (dec == NULL)
        return;
    for (int i = 0; i < CHANNELS; i++) {
        for (int p = 0; p < 3; p++)
            free(dec->ch[i].plane[p]);
        pthread_mutex_destroy(&dec->ch[i].lock);
    }
    free(dec);
}

/** Copies the frame's planes into its channel's buffers; returns w*h*3/2, or 0 when it cannot. */
JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameDecodeFrame(JNIEnv *env, jobject thiz, jlong decodeObj, jlong obj, jbyteArray raw)
{
    Frame *f = frame(obj);
    Channel *c = channel(decodeObj, obj);
    if (c == NULL || !valid(f))
        return 0;
    int w = width(f), h = height(f), ok = 1;
    const unsigned char *src = f->data + HEADER;
    pthread_mutex_lock(&c->lock);
    if (c->width != w || c->height != h) {
        for (int p = 0; p < 3; p++) {
            free(c->plane[p]);
            c->plane[p] = malloc(plane_size(w, h, p) + 1);
            ok = ok && c->plane[p];
        }
        c->width = ok ? w : 0;
        c->height = ok ? h : 0;
    }
    for (int p = 0; ok && p < 3; p++) {
        memcpy(c->plane[p], src, plane_size(w, h, p));
        src += plane_size(w, h, p);
    }
    pthread_mutex_unlock(&c->lock);
    return ok ? w * h * 3 / 2 : 0;
}

/** A new byte[] with the channel's planes first..last (0 Y, 1 U, 2 V) as last decoded. */
static jbyteArray planes(JNIEnv *env, Channel *c, int first, int last)
{
    if (c == NULL)
        return NULL;
    pthread_mutex_lock(&c->lock);
    size_t n = 0;
    for (int p = first; p <= last && c->width; p++)
        n += plane_size(c->width, c->height, p);
    jbyteArray out = (*env)->NewByteArray(env, (jsize)n);
    for (int p = first, at = 0; out && p <= last && c->width; p++) {
        jsize size = (jsize)plane_size(c->width, c->height, p);
        (*env)->SetByteArrayRegion(env, out, at, size, (const jbyte *)c->plane[p]);
        at += size;
    }
    pthread_mutex_unlock(&c->lock);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_viewer_HttpConnect_VideoFrameGetYUVData(JNIEnv *env, jobject thiz, jlong decodeObj, jlong obj, jint plane)
{
    if (plane < 0 || plane > 2)
        return NULL;
    return planes(env, channel(decodeObj, obj), plane, plane);
}

JNIEXPORT jbyteArray JNICALL Java_viewer_HttpConnect_VideoFrameGetDecodedFrame(JNIEnv *env, jobject thiz, jlong decodeObj, jlong obj, jint fmt)
{
    return planes(env, channel(decodeObj, obj), 0, 2);
}

JNIEXPORT jint JNICALL Java_viewer_HttpConnect_VideoFrameGetYUVLinesize(JNIEnv *env, jobject thiz, jlong decodeObj, jlong obj, jint plane)
{
    if (!obj)
        return 0;
    return plane == 0 ? width(frame(obj)) : width(frame(obj)) / 2;
}

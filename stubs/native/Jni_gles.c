/*
 * Stand-in for the GLES renderer library (libJni_gles): no GL here. It keeps what GLRenderer hands
 * it (view size, one rectangle per channel, zoom and pan) and counts the frames rendered per channel.
 */
#include <jni.h>
#include <string.h>

#define CHANNELS 16

static jint rects[CHANNELS][4]; /* left, top, right, bottom */
static jint view_width, view_height;
static jfloat zoom = 1, pan_x, pan_y;
static long rendered[CHANNELS];

JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeInitGL(JNIEnv *env, jobject thiz)
{
    memset(rendered, 0, sizeof(rendered));
}

JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeClear(JNIEnv *env, jobject thiz)
{
    /* Clears the screen: nothing is drawn here, so nothing to do. */
}

JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeDeinitGL(JNIEnv *env, jobject thiz)
{
    memset(rects, 0, sizeof(rects));
    memset(rendered, 0, sizeof(rendered));
    view_width = view_height = 0;
    zoom = 1;
    pan_x = pan_y = 0;
}

JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeResizeView(JNIEnv *env, jobject thiz, jint width, jint height)
{
    view_width = width;
    view_height = height;
}

JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeRenderFrame(JNIEnv *env, jobject thiz, jint channel, jobject info)
{
    if (channel >= 0 && channel < CHANNELS && info != NULL)
        rendered[channel]++;
}

/** Reads the left, top, right and bottom fields of an android.graphics.Rect. */
JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeSetRect(JNIEnv *env, jobject thiz, jint channel, jobject rect)
{
    if (channel < 0 || channel >= CHANNELS || rect == NULL)
        return;
    static const char *names[4] = { "left", "top", "right", "bottom" };
    jclass cls = (*env)->GetObjectClass(env, rect);
    jint value[4];
    for (int i = 0; i < 4; i++) {
        jfieldID id = (*env)->GetFieldID(env, cls, names[i], "I");
        if (id == NULL)
            return; /* NoSuchFieldError is pending for the caller */
        value[i] = (*env)->GetIntField(env, rect, id);
    }
    memcpy(rects[channel], value, sizeof(value));
}

JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeSetZoom(JNIEnv *env, jobject thiz, jfloat scale)
{
    zoom = scale;
}

JNIEXPORT void JNICALL Java_viewer_GLRenderer_nativeSetPan(JNIEnv *env, jobject thiz, jfloat x, jfloat y)
{
    pan_x = x;
    pan_y = y;
}

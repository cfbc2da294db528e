/* Stand-in for the captetown_ac10 native library behind ac10.Studio.Core.OnlineService: the live stream and the device's notify socket. */
#include "stream.h"

static stream video = STREAM_INIT;
static int video_mode = 0;
static int dev_fd = -1;

/*
 * CallbackFunForDataServer(serverIP, data, len, cameraid = OpenRtspVideo's mode, totalFrame = NAL units so far,
 * totalConFrame = 2 for SPS/PPS/IDR and 1 otherwise, currFrame = pictures so far, frameSize = len).
 */
static void ac10_nal(JNIEnv *env, stream *s, const unsigned char *nal, int len)
{
    int i = 0, type;
    jstring ip = (*env)->NewStringUTF(env, s->host);
    jbyteArray data = (*env)->NewByteArray(env, len);

    while (i < len - 1 && nal[i] == 0)
        i++;
    type = i + 1 < len ? nal[i + 1] & 0x1f : 0;
    s->nals++;
    if (type == 1 || type == 5)
        s->pictures++;
    (*env)->SetByteArrayRegion(env, data, 0, len, (const jbyte *) nal);
    (*env)->CallVoidMethod(env, s->obj, s->mid, ip, data, len, video_mode, s->nals,
            type == 5 || type == 7 || type == 8 ? 2 : 1, s->pictures, len);
    (*env)->DeleteLocalRef(env, data);
    (*env)->DeleteLocalRef(env, ip);
}

JNIEXPORT jint JNICALL Java_ac10_Studio_Core_OnlineService_RegionDataServer(JNIEnv *env, jobject thiz)
{
    (*env)->GetJavaVM(env, &video.vm);
    return 0;
}

/* Returns 0 once the stream is read, -1 when it can't be opened. */
JNIEXPORT jint JNICALL Java_ac10_Studio_Core_OnlineService_OpenRtspVideo(JNIEnv *env, jobject thiz, jstring url, jint mode)
{
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    int ret = stream_open(env, &video, thiz, u, "CallbackFunForDataServer", "(Ljava/lang/String;[BIIIIII)V", ac10_nal);

    (*env)->ReleaseStringUTFChars(env, url, u);
    if (ret != 0)
        return -1;
    video_mode = mode;
    return stream_go(env, &video);
}

JNIEXPORT jint JNICALL Java_ac10_Studio_Core_OnlineService_CloseRtspVideo(JNIEnv *env, jobject thiz)
{
    stream_stop(env, &video);
    return 0;
}

JNIEXPORT jint JNICALL Java_ac10_Studio_Core_OnlineService_sccDoInitCmd(JNIEnv *env, jobject thiz)
{
    return 0;
}

/* Connects the device's notify socket (one at a time). Returns 0, or -1. */
JNIEXPORT jint JNICALL Java_ac10_Studio_Core_OnlineService_sccConnectDev(JNIEnv *env, jobject thiz, jstring host, jint port)
{
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);

    if (dev_fd >= 0)
        close(dev_fd);
    dev_fd = tcp_connect(h, port);
    (*env)->ReleaseStringUTFChars(env, host, h);
    return dev_fd >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_ac10_Studio_Core_OnlineService_sccCloseConnectDev(JNIEnv *env, jobject thiz)
{
    if (dev_fd >= 0)
        close(dev_fd);
    dev_fd = -1;
    return 0;
}

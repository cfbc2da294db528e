/* Stand-in for the live555 RTSP client library behind com.brasario.ctl.TQLiveHApi. */
#include "stream.h"

static stream live = STREAM_INIT;

/* RespVideoDate(payload, payloadlen, codecType 0 = H.264, nLen): the NAL unit with its start code. */
static void live_nal(JNIEnv *env, stream *s, const unsigned char *nal, int len)
{
    jbyteArray payload = (*env)->NewByteArray(env, len);

    (*env)->SetByteArrayRegion(env, payload, 0, len, (const jbyte *) nal);
    (*env)->CallVoidMethod(env, s->obj, s->mid, payload, len, 0, len);
    (*env)->DeleteLocalRef(env, payload);
}

JNIEXPORT void JNICALL Java_com_brasario_ctl_TQLiveHApi_InitRTSP(JNIEnv *env, jobject thiz)
{
    (*env)->GetJavaVM(env, &live.vm);
}

/* Returns 0 after RespPlaySuccess, -1 after RespPlayFail. */
JNIEXPORT jint JNICALL Java_com_brasario_ctl_TQLiveHApi_StartVideo(JNIEnv *env, jobject thiz, jbyteArray url)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jsize n = (*env)->GetArrayLength(env, url);
    char *u = malloc(n + 1);
    int ret;

    (*env)->GetByteArrayRegion(env, url, 0, n, (jbyte *) u);
    u[n] = 0;
    ret = stream_open(env, &live, thiz, u, "RespVideoDate", "([BIII)V", live_nal);
    free(u);
    if (ret != 0) {
        (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "RespPlayFail", "(I)V"), 0);
        return -1;
    }
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "RespPlaySuccess", "(I)V"), 0);
    return stream_go(env, &live);
}

JNIEXPORT void JNICALL Java_com_brasario_ctl_TQLiveHApi_StopVideo(JNIEnv *env, jobject thiz)
{
    stream_stop(env, &live);
}

/* Shared by the native stand-ins: opens the camera's live stream (rtsp://host[:port]/path, a "PLAY <url>" line, then raw H.264 Annex-B bytes) and hands each NAL unit, start code included, to a callback from its own thread. */
#ifndef STREAM_H
#define STREAM_H

#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct stream stream;
typedef void (*nal_fn)(JNIEnv *env, stream *s, const unsigned char *nal, int len);

struct stream {
    JavaVM *vm;
    jobject obj;        /* the Java object called back; NULL when no stream is open */
    jmethodID mid;
    nal_fn on_nal;
    int fd;
    volatile int running;
    pthread_t thread;
    char host[256];
    int nals;
    int pictures;
};

#define STREAM_INIT {NULL, NULL, NULL, NULL, -1, 0}

/* Returns a connected TCP socket, or -1. */
static int tcp_connect(const char *host, int port)
{
    struct addrinfo hints, *res, *ai;
    char service[16];
    int fd = -1;

    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0)
        return -1;
    for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

static void stream_stop(JNIEnv *env, stream *s)
{
    if (s->obj == NULL)
        return;
    s->running = 0;
    shutdown(s->fd, SHUT_RDWR);
    pthread_join(s->thread, NULL);
    close(s->fd);
    s->fd = -1;
    (*env)->DeleteGlobalRef(env, s->obj);
    s->obj = NULL;
}

/* Stops an open stream, connects and asks for url; the reading starts with stream_go. Returns 0, or -1 when it can't connect. */
static int stream_open(JNIEnv *env, stream *s, jobject obj, const char *url, const char *method, const char *sig, nal_fn on_nal)
{
    const char *host = strstr(url, "://");
    const char *end;
    size_t n;
    int port = 554;

    stream_stop(env, s);
    host = host != NULL ? host + 3 : url;
    end = host + strcspn(host, ":/");
    n = end - host;
    if (n >= sizeof s->host)
        return -1;
    memcpy(s->host, host, n);
    s->host[n] = 0;
    if (*end == ':')
        port = atoi(end + 1);
    s->fd = tcp_connect(s->host, port);
    if (s->fd < 0)
        return -1;
    if (send(s->fd, "PLAY ", 5, MSG_NOSIGNAL) != 5 || send(s->fd, url, strlen(url), MSG_NOSIGNAL) != (ssize_t) strlen(url)
            || send(s->fd, "\r\n", 2, MSG_NOSIGNAL) != 2) {
        close(s->fd);
        s->fd = -1;
        return -1;
    }
    (*env)->GetJavaVM(env, &s->vm);
    s->obj = (*env)->NewGlobalRef(env, obj);
    s->mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), method, sig);
    s->on_nal = on_nal;
    s->nals = 0;
    s->pictures = 0;
    return 0;
}

static void stream_emit(JNIEnv *env, stream *s, const unsigned char *nal, size_t len)
{
    s->on_nal(env, s, nal, (int) len);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Reads until stopped or the server closes, splitting at 00 00 01 / 00 00 00 01. */
static void *stream_run(void *arg)
{
    stream *s = arg;
    JNIEnv *env;
    size_t cap = 1 << 20, len = 0, start = 0, scan = 0;
    unsigned char *buf = malloc(cap);
    int found = 0;
    ssize_t r;

    (*s->vm)->AttachCurrentThreadAsDaemon(s->vm, (void **) &env, NULL);
    while (s->running) {
        if (start > 0) {
            memmove(buf, buf + start, len - start);
            len -= start;
            scan -= start;
            start = 0;
        }
        if (len == cap) {
            cap *= 2;
            buf = realloc(buf, cap);
        }
        r = recv(s->fd, buf + len, cap - len, 0);
        if (r <= 0)
            break;
        len += r;
        while (scan + 3 <= len) {
            if (buf[scan] == 0 && buf[scan + 1] == 0 && buf[scan + 2] == 1) {
                size_t code = scan > start && buf[scan - 1] == 0 ? scan - 1 : scan;
                if (found && code > start)
                    stream_emit(env, s, buf + start, code - start);
                found = 1;
                start = code;
                scan += 3;
            } else {
                scan++;
            }
        }
        if (!found)
            start = scan;   /* bytes before the first start code are dropped */
    }
    if (s->running && found && len > start)
        stream_emit(env, s, buf + start, len - start);
    free(buf);
    (*s->vm)->DetachCurrentThread(s->vm);
    return NULL;
}

/* Starts the reading thread of an opened stream. Returns 0, or -1. */
static int stream_go(JNIEnv *env, stream *s)
{
    s->running = 1;
    if (pthread_create(&s->thread, NULL, stream_run, s) != 0) {
        close(s->fd);
        s->fd = -1;
        (*env)->DeleteGlobalRef(env, s->obj);
        s->obj = NULL;
        return -1;
    }
    return 0;
}

#endif

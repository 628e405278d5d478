/*
 * Stand-in for the native library "triton" (the audio engine's short-audio decoder), which cannot be had.
 * It decodes a 16-bit PCM WAV (RIFF/WAVE) file, or an asset read through the AssetManager it is given,
 * into PCM data in memory and answers its sample rate and channel count. A missing file or one that is
 * not such a WAV gives 0. The loader keeps its data in a list, so native_release frees what is left.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct PcmData {
    int sampleRate;
    int channels;
    size_t size;
    unsigned char *samples;
    struct PcmData *next;
} PcmData;

typedef struct {
    pthread_mutex_t lock;
    PcmData *head;
} Loader;

static unsigned rd16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned rd32(const unsigned char *p) { return rd16(p) | (unsigned) rd16(p + 2) << 16; }

/* Parses a WAV held in buf; on success links the new data into the loader. */
static jlong parse_wav(Loader *loader, const unsigned char *buf, size_t len) {
    int rate = 0, channels = 0, bits = 0, fmt = 0;
    size_t pos = 12;
    if (loader == NULL || len < 12 || memcmp(buf, "RIFF", 4) || memcmp(buf + 8, "WAVE", 4)) {
        return 0;
    }
    while (pos + 8 <= len) {
        size_t n = rd32(buf + pos + 4), body = pos + 8;
        if (n > len - body) {
            n = len - body;
        }
        if (!memcmp(buf + pos, "fmt ", 4) && n >= 16) {
            fmt = rd16(buf + body);
            channels = rd16(buf + body + 2);
            rate = rd32(buf + body + 4);
            bits = rd16(buf + body + 14);
        } else if (!memcmp(buf + pos, "data", 4)) {
            PcmData *d;
            if (fmt != 1 || bits != 16 || channels <= 0 || rate <= 0 || (d = calloc(1, sizeof(PcmData))) == NULL) {
                return 0;
            }
            d->sampleRate = rate;
            d->channels = channels;
            d->size = n;
            if ((d->samples = malloc(n ? n : 1)) == NULL) {
                free(d);
                return 0;
            }
            memcpy(d->samples, buf + body, n);
            pthread_mutex_lock(&loader->lock);
            d->next = loader->head;
            loader->head = d;
            pthread_mutex_unlock(&loader->lock);
            return (jlong) (intptr_t) d;
        }
        pos = body + n + (n & 1);
    }
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_elrinix_triton_data_ShortAudioDataPreLoader_native_1init(JNIEnv *env, jclass cls) {
    Loader *loader = calloc(1, sizeof(Loader));
    if (loader == NULL) {
        return 0;
    }
    pthread_mutex_init(&loader->lock, NULL);
    return (jlong) (intptr_t) loader;
}

JNIEXPORT jlong JNICALL Java_com_elrinix_triton_data_ShortAudioDataPreLoader_native_1decode_1file(
        JNIEnv *env, jclass cls, jlong handle, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    unsigned char *buf = NULL;
    long len = 0;
    jlong result = 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return 0;
    }
    if (fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0
            && (buf = malloc(len)) != NULL && fread(buf, 1, len, f) == (size_t) len) {
        result = parse_wav((Loader *) (intptr_t) handle, buf, len);
    }
    free(buf);
    fclose(f);
    return result;
}

/* Reads the asset through AssetManager.open(path) and InputStream.read(byte[]) from Java. */
JNIEXPORT jlong JNICALL Java_com_elrinix_triton_data_ShortAudioDataPreLoader_native_1decode_1asset(
        JNIEnv *env, jclass cls, jlong handle, jobject assets, jstring path) {
    jclass amClass = (*env)->GetObjectClass(env, assets);
    jobject in = (*env)->CallObjectMethod(env, assets,
            (*env)->GetMethodID(env, amClass, "open", "(Ljava/lang/String;)Ljava/io/InputStream;"), path);
    jmethodID read;
    jbyteArray chunk;
    unsigned char *buf = NULL;
    size_t len = 0;
    jint n = 0;
    jlong result = 0;
    if ((*env)->ExceptionCheck(env) || in == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "read", "([B)I");
    chunk = (*env)->NewByteArray(env, 8192);
    while ((n = (*env)->CallIntMethod(env, in, read, chunk)) > 0
            && !(*env)->ExceptionCheck(env)) {
        unsigned char *more = realloc(buf, len + n);
        if (more == NULL) {
            break;
        }
        buf = more;
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) buf + len);
        len += n;
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    } else if (n < 0) {
        result = parse_wav((Loader *) (intptr_t) handle, buf, len);
    }
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "close", "()V"));
    (*env)->ExceptionClear(env);
    free(buf);
    return result;
}

JNIEXPORT jint JNICALL Java_com_elrinix_triton_data_ShortAudioDataPreLoader_native_1get_1sampleRate(
        JNIEnv *env, jclass cls, jlong handle, jlong data) {
    return data ? ((PcmData *) (intptr_t) data)->sampleRate : 0;
}

JNIEXPORT jint JNICALL Java_com_elrinix_triton_data_ShortAudioDataPreLoader_native_1get_1channelCount(
        JNIEnv *env, jclass cls, jlong handle, jlong data) {
    return data ? ((PcmData *) (intptr_t) data)->channels : 0;
}

/* Unlinks and frees the data; data the loader does not hold (0, or already freed) is left alone. */
JNIEXPORT void JNICALL Java_com_elrinix_triton_data_ShortAudioDataPreLoader_native_1delete_1data(
        JNIEnv *env, jclass cls, jlong handle, jlong data) {
    Loader *loader = (Loader *) (intptr_t) handle;
    PcmData **p;
    if (loader == NULL || data == 0) {
        return;
    }
    pthread_mutex_lock(&loader->lock);
    for (p = &loader->head; *p != NULL; p = &(*p)->next) {
        if (*p == (PcmData *) (intptr_t) data) {
            PcmData *d = *p;
            *p = d->next;
            free(d->samples);
            free(d);
            break;
        }
    }
    pthread_mutex_unlock(&loader->lock);
}

JNIEXPORT void JNICALL Java_com_elrinix_triton_data_ShortAudioDataPreLoader_native_1release(
        JNIEnv *env, jclass cls, jlong handle) {
    Loader *loader = (Loader *) (intptr_t) handle;
    if (loader == NULL) {
        return;
    }
    while (loader->head != NULL) {
        PcmData *d = loader->head;
        loader->head = d->next;
        free(d->samples);
        free(d);
    }
    pthread_mutex_destroy(&loader->lock);
    free(loader);
}

/*
 * Stand-in for the caller-ID native library libCallerID (not the vendor's code): the JNI side of
 * com.lge.dit.callerid.calleridmaker.CallerIDWavMaker. It reads the WAV that the system TTS wrote
 * (16-bit PCM, any rate and channel count), mixes it to mono, brings it to the 8 kHz AMR-NB rate
 * and encodes it with opencore-amrnb into an AMR file ("#!AMR\n" then 20 ms frames). The encoder
 * is linked in, so the library path the caller passes is not used.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>

#define AMR_RATE 8000
#define FRAME_SAMPLES 160

static unsigned le16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long le32(const unsigned char *p) { return le16(p) | ((unsigned long) le16(p + 2) << 16); }

static unsigned char *read_file(const char *path, long *size)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
    if (!f)
        return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0) {
        buf = malloc(*size);
        if (buf && fread(buf, 1, *size, f) != (size_t) *size) {
            free(buf);
            buf = NULL;
        }
    }
    fclose(f);
    return buf;
}

/* Returns the 8 kHz mono samples of a 16-bit PCM WAV file, or NULL. */
static short *load_wav_8k(const char *path, long *count)
{
    long size, pos = 12, frames, i;
    unsigned channels = 0, bits = 0, format = 0;
    unsigned long rate = 0, data_size = 0;
    const unsigned char *data = NULL;
    short *out;
    double step;
    unsigned char *wav = read_file(path, &size);

    if (!wav)
        return NULL;
    if (size < 12 || memcmp(wav, "RIFF", 4) != 0 || memcmp(wav + 8, "WAVE", 4) != 0) {
        free(wav);
        return NULL;
    }
    while (pos + 8 <= size) {
        unsigned long len = le32(wav + pos + 4);
        const unsigned char *body = wav + pos + 8;
        if (len > (unsigned long) (size - pos - 8))
            len = size - pos - 8; /* a writer that never filled in the length */
        if (memcmp(wav + pos, "fmt ", 4) == 0 && len >= 16) {
            format = le16(body);
            channels = le16(body + 2);
            rate = le32(body + 4);
            bits = le16(body + 14);
        } else if (memcmp(wav + pos, "data", 4) == 0) {
            data = body;
            data_size = len;
        }
        pos += 8 + len + (len & 1);
    }
    if (!data || format != 1 || bits != 16 || channels == 0 || rate == 0) {
        free(wav);
        return NULL;
    }

    frames = data_size / (2 * channels);
    step = (double) rate / AMR_RATE;
    *count = (long) (frames / step);
    out = malloc((*count + 1) * sizeof(short));
    for (i = 0; out && i < *count; i++) {
        /* Each output sample averages the input samples it covers (a plain low-pass for
         * downsampling); for upsampling it repeats the nearest earlier one. */
        long from = (long) (i * step), to = (long) ((i + 1) * step), n, c;
        long sum = 0;
        if (to <= from)
            to = from + 1;
        if (to > frames)
            to = frames;
        for (n = from; n < to; n++)
            for (c = 0; c < channels; c++)
                sum += (short) le16(data + 2 * (n * channels + c));
        out[i] = (short) (sum / ((to - from) * (long) channels));
    }
    free(wav);
    return out;
}

static const char *compress(const char *wav_path, const char *amr_path)
{
    long count, i;
    short *pcm = load_wav_8k(wav_path, &count);
    short frame[FRAME_SAMPLES];
    unsigned char packed[64];
    void *enc;
    FILE *out;
    int ok;

    if (!pcm)
        return "WAV_READ_FAILED";
    out = fopen(amr_path, "wb");
    if (!out) {
        free(pcm);
        return "AMR_WRITE_FAILED";
    }
    enc = Encoder_Interface_init(0);
    ok = fwrite("#!AMR\n", 1, 6, out) == 6;
    for (i = 0; ok && i < count; i += FRAME_SAMPLES) {
        long n = count - i < FRAME_SAMPLES ? count - i : FRAME_SAMPLES;
        int len;
        memset(frame, 0, sizeof(frame));
        memcpy(frame, pcm + i, n * sizeof(short));
        len = Encoder_Interface_Encode(enc, MR122, frame, packed, 0);
        ok = len > 0 && fwrite(packed, 1, len, out) == (size_t) len;
    }
    Encoder_Interface_exit(enc);
    free(pcm);
    if (fclose(out) != 0 || !ok)
        return "AMR_WRITE_FAILED";
    return "AMR_COMPRESSED";
}

JNIEXPORT jstring JNICALL
Java_com_lge_dit_callerid_calleridmaker_CallerIDWavMaker_compressFromJNI(JNIEnv *env, jclass cls,
        jstring lib_path, jstring wav_path, jstring amr_path)
{
    const char *wav = (*env)->GetStringUTFChars(env, wav_path, NULL);
    const char *amr = (*env)->GetStringUTFChars(env, amr_path, NULL);
    const char *result = compress(wav, amr);
    (*env)->ReleaseStringUTFChars(env, wav_path, wav);
    (*env)->ReleaseStringUTFChars(env, amr_path, amr);
    return (*env)->NewStringUTF(env, result);
}

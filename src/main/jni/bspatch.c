/*
 * Native side of SdkResPatch.bspatchNative: applies a BSDIFF40 patch, the format that bsdiff
 * writes. A 32-byte header ("BSDIFF40", the control and diff blocks' compressed lengths, the new
 * file's size) comes before three bzip2 blocks: control, diff and extra.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* An 8-byte sign-and-magnitude little-endian number. */
static long offtin(const unsigned char *b) {
    long y = b[7] & 0x7f;
    int i;
    for (i = 6; i >= 0; i--) {
        y = y * 256 + b[i];
    }
    return (b[7] & 0x80) ? -y : y;
}

static unsigned char *readFile(const char *path, long *len) {
    unsigned char *buf = NULL;
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    if (fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
            && (buf = malloc(*len + 1)) != NULL && fread(buf, 1, *len, f) != (size_t) *len) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

/* Decompresses exactly n bytes of a block into out; 0 when the block is short or corrupt. */
static int take(bz_stream *s, unsigned char *out, long n) {
    s->next_out = (char *) out;
    s->avail_out = (unsigned int) n;
    while (s->avail_out > 0) {
        unsigned int before = s->avail_out;
        int r = BZ2_bzDecompress(s);
        if (r == BZ_STREAM_END) {
            break;
        }
        if (r != BZ_OK || (s->avail_out == before && s->avail_in == 0)) {
            return 0;
        }
    }
    return s->avail_out == 0;
}

static int patch(const char *oldPath, const char *newPath, const char *patchPath) {
    long oldSize = 0, patchSize = 0, newSize = 0, ctrlLen, diffLen, oldPos = 0, newPos = 0, i, bounds[4];
    unsigned char *old = readFile(oldPath, &oldSize), *p = readFile(patchPath, &patchSize);
    unsigned char *out = NULL, ctrl[24];
    bz_stream s[3];
    int ok = 0, opened = 0;
    FILE *f;
    memset(s, 0, sizeof s);
    if (old == NULL || p == NULL || patchSize < 32 || memcmp(p, "BSDIFF40", 8) != 0) {
        goto done;
    }
    ctrlLen = offtin(p + 8);
    diffLen = offtin(p + 16);
    newSize = offtin(p + 24);
    if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || ctrlLen > patchSize - 32
            || diffLen > patchSize - 32 - ctrlLen || (out = malloc(newSize + 1)) == NULL) {
        goto done;
    }
    bounds[0] = 32;
    bounds[1] = 32 + ctrlLen;
    bounds[2] = 32 + ctrlLen + diffLen;
    bounds[3] = patchSize;
    for (; opened < 3; opened++) {
        if (BZ2_bzDecompressInit(&s[opened], 0, 0) != BZ_OK) {
            goto done;
        }
        s[opened].next_in = (char *) p + bounds[opened];
        s[opened].avail_in = (unsigned int) (bounds[opened + 1] - bounds[opened]);
    }
    while (newPos < newSize) {
        long x, y;
        if (!take(&s[0], ctrl, 24)) {
            goto done;
        }
        x = offtin(ctrl);
        y = offtin(ctrl + 8);
        /* Each entry must stay inside the new file, and its diff bytes inside the old one. */
        if (x < 0 || y < 0 || x > newSize - newPos || y > newSize - newPos - x
                || (x > 0 && (oldPos < 0 || x > oldSize - oldPos)) || !take(&s[1], out + newPos, x)) {
            goto done;
        }
        for (i = 0; i < x; i++) {
            out[newPos + i] += old[oldPos + i];
        }
        newPos += x;
        oldPos += x;
        if (!take(&s[2], out + newPos, y)) {
            goto done;
        }
        newPos += y;
        oldPos += offtin(ctrl + 16);
    }
    f = fopen(newPath, "wb");
    ok = f != NULL && fwrite(out, 1, newSize, f) == (size_t) newSize;
    if (f != NULL && fclose(f) != 0) {
        ok = 0;
    }
done:
    for (i = 0; i < opened; i++) {
        BZ2_bzDecompressEnd(&s[i]);
    }
    free(old);
    free(p);
    free(out);
    return ok;
}

JNIEXPORT jint JNICALL Java_cn_alletia_adpsdk_update_lib_so_SdkResPatch_bspatchNative(
        JNIEnv *env, jclass clazz, jstring oldFile, jstring newFile, jstring patchFile) {
    const char *oldPath = (*env)->GetStringUTFChars(env, oldFile, NULL);
    const char *newPath = (*env)->GetStringUTFChars(env, newFile, NULL);
    const char *patchPath = (*env)->GetStringUTFChars(env, patchFile, NULL);
    jint ret = patch(oldPath, newPath, patchPath);
    (*env)->ReleaseStringUTFChars(env, oldFile, oldPath);
    (*env)->ReleaseStringUTFChars(env, newFile, newPath);
    (*env)->ReleaseStringUTFChars(env, patchFile, patchPath);
    return ret;
}

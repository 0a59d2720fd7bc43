/*
 * native-lib: PipleTool.patch applies a bsdiff patch (BSDIFF40: a 32-byte header, then the
 * bzip2-compressed control, diff and extra blocks) to a game file.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    bz_stream stream;
    int ended;
} BzReader;

static long long offtin(const unsigned char *buf) {
    long long y = buf[7] & 0x7F;
    int i;
    for (i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

static int bz_open(BzReader *reader, unsigned char *data, long long len) {
    memset(reader, 0, sizeof(*reader));
    reader->stream.next_in = (char *) data;
    reader->stream.avail_in = (unsigned int) len;
    return BZ2_bzDecompressInit(&reader->stream, 0, 0) == BZ_OK ? 0 : -1;
}

/* Reads exactly len bytes; -1 when the block is corrupt or ends early. */
static int bz_read(BzReader *reader, unsigned char *out, long long len) {
    reader->stream.next_out = (char *) out;
    reader->stream.avail_out = (unsigned int) len;
    while (reader->stream.avail_out > 0) {
        unsigned int before = reader->stream.avail_out;
        int rc;
        if (reader->ended) {
            return -1;
        }
        rc = BZ2_bzDecompress(&reader->stream);
        if (rc == BZ_STREAM_END) {
            reader->ended = 1;
        } else if (rc != BZ_OK || (reader->stream.avail_in == 0 && reader->stream.avail_out == before)) {
            return -1;
        }
    }
    return 0;
}

static unsigned char *read_all(const char *path, long long *len) {
    FILE *file = fopen(path, "rb");
    unsigned char *data;
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    *len = ftell(file);
    fseek(file, 0, SEEK_SET);
    data = malloc(*len + 1);
    if (data != NULL && fread(data, 1, *len, file) != (size_t) *len) {
        free(data);
        data = NULL;
    }
    fclose(file);
    return data;
}

/* Returns NULL on success, or what went wrong. */
static const char *apply_patch(const char *oldPath, const char *patchPath, const char *newPath) {
    long long oldSize, patchSize, ctrlLen, diffLen, newSize, oldPos = 0, newPos = 0;
    unsigned char *oldData, *patch, *newData = NULL, header[8];
    const char *error = NULL;
    BzReader ctrl, diff, extra;
    long long ctrlValues[3];
    FILE *out;
    char tmpPath[4096];
    int i;

    patch = read_all(patchPath, &patchSize);
    if (patch == NULL) {
        return "cannot read patch";
    }
    oldData = read_all(oldPath, &oldSize);
    if (oldData == NULL) {
        free(patch);
        return "cannot read old file";
    }
    if (patchSize < 32 || memcmp(patch, "BSDIFF40", 8) != 0) {
        error = "bad patch header";
        goto done;
    }
    ctrlLen = offtin(patch + 8);
    diffLen = offtin(patch + 16);
    newSize = offtin(patch + 24);
    if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patchSize) {
        error = "corrupt patch header";
        goto done;
    }
    newData = malloc(newSize + 1);
    if (newData == NULL
            || bz_open(&ctrl, patch + 32, ctrlLen) != 0
            || bz_open(&diff, patch + 32 + ctrlLen, diffLen) != 0
            || bz_open(&extra, patch + 32 + ctrlLen + diffLen, patchSize - 32 - ctrlLen - diffLen) != 0) {
        error = "cannot open patch blocks";
        goto done;
    }
    while (newPos < newSize) {
        for (i = 0; i < 3; i++) {
            if (bz_read(&ctrl, header, 8) != 0) {
                error = "corrupt control block";
                goto close;
            }
            ctrlValues[i] = offtin(header);
        }
        if (ctrlValues[0] < 0 || ctrlValues[1] < 0 || newPos + ctrlValues[0] > newSize) {
            error = "corrupt control data";
            goto close;
        }
        if (bz_read(&diff, newData + newPos, ctrlValues[0]) != 0) {
            error = "corrupt diff block";
            goto close;
        }
        for (i = 0; i < ctrlValues[0]; i++) {
            if (oldPos + i >= 0 && oldPos + i < oldSize) {
                newData[newPos + i] += oldData[oldPos + i];
            }
        }
        newPos += ctrlValues[0];
        oldPos += ctrlValues[0];
        if (newPos + ctrlValues[1] > newSize) {
            error = "corrupt control data";
            goto close;
        }
        if (bz_read(&extra, newData + newPos, ctrlValues[1]) != 0) {
            error = "corrupt extra block";
            goto close;
        }
        newPos += ctrlValues[1];
        oldPos += ctrlValues[2];
    }
    snprintf(tmpPath, sizeof(tmpPath), "%s.patching", newPath);
    out = fopen(tmpPath, "wb");
    if (out == NULL || fwrite(newData, 1, newSize, out) != (size_t) newSize) {
        error = "cannot write new file";
    }
    if (out != NULL && fclose(out) != 0) {
        error = "cannot write new file";
    }
    if (error == NULL && rename(tmpPath, newPath) != 0) {
        error = "cannot replace old file";
    }
close:
    BZ2_bzDecompressEnd(&ctrl.stream);
    BZ2_bzDecompressEnd(&diff.stream);
    BZ2_bzDecompressEnd(&extra.stream);
done:
    free(newData);
    free(oldData);
    free(patch);
    return error;
}

JNIEXPORT void JNICALL
Java_com_sh_utils_PipleTool_patch(JNIEnv *env, jobject thiz, jstring tmpPath, jstring gamePath, jstring name) {
    const char *tmp = (*env)->GetStringUTFChars(env, tmpPath, NULL);
    const char *game = (*env)->GetStringUTFChars(env, gamePath, NULL);
    const char *file = (*env)->GetStringUTFChars(env, name, NULL);
    char patchFile[4096], gameFile[4096], message[4096 + 64];
    const char *error;

    snprintf(patchFile, sizeof(patchFile), "%s/%s", tmp, file);
    snprintf(gameFile, sizeof(gameFile), "%s/%s", game, file);
    error = apply_patch(gameFile, patchFile, gameFile);
    if (error != NULL) {
        snprintf(message, sizeof(message), "%s: %s", error, file);
    }
    (*env)->ReleaseStringUTFChars(env, tmpPath, tmp);
    (*env)->ReleaseStringUTFChars(env, gamePath, game);
    (*env)->ReleaseStringUTFChars(env, name, file);
    if (error != NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
    }
}

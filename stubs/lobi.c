/*
 * Stand-in for the native library "lobi" that LobiJni loads: generatePostScoreHashImpl returns
 * the 64-bit FNV-1a digest, in hex, of its six strings joined by ":". No key, no secret.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t fnv1a(uint64_t hash, const char *s) {
    for (; *s; s++) {
        hash = (hash ^ (unsigned char) *s) * 1099511628211ULL;
    }
    return hash;
}

JNIEXPORT jstring JNICALL Java_com_melvodor_lobi_ranking_sdk_jni_LobiJni_generatePostScoreHashImpl(
        JNIEnv *env, jclass cls, jobject ctx, jstring clientId, jstring playResultId,
        jstring timestamp, jstring score, jstring nonce, jstring token) {
    jstring parts[] = { clientId, playResultId, timestamp, score, nonce, token };
    uint64_t hash = 14695981039346656037ULL;
    char hex[17];
    for (int i = 0; i < 6; i++) {
        const char *s = parts[i] ? (*env)->GetStringUTFChars(env, parts[i], NULL) : "";
        hash = fnv1a(i ? fnv1a(hash, ":") : hash, s);
        if (parts[i]) {
            (*env)->ReleaseStringUTFChars(env, parts[i], s);
        }
    }
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, hex);
}

/*
 * Stand-in for libTRSec, the native library that com.drarovo.gamesdk.secret.Keytool loads.
 * encode returns a plain, reversible encoding of the key: the lowercase hex of its UTF-8 bytes.
 * It is no protection at all; it only lets the SDK's requests run.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_drarovo_gamesdk_secret_Keytool_encode(JNIEnv *env, jclass cls,
        jobject context, jstring key) {
    static const char digits[] = "0123456789abcdef";
    if (key == NULL) {
        return NULL;
    }
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, key, getBytes,
            (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    char *hex = malloc((size_t) length * 2 + 1);
    for (jsize i = 0; i < length; i++) {
        unsigned char b = (unsigned char) data[i];
        hex[i * 2] = digits[b >> 4];
        hex[i * 2 + 1] = digits[b & 0x0f];
    }
    hex[length * 2] = '\0';
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, hex);
    free(hex);
    return result;
}

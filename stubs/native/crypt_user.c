/*
 * Stand-in for the native library crypt_user (outside code that can't be had: the maker's own library,
 * built on Crypto++). It binds the three native methods of com.galtetor.core.io.Crypto and forwards each
 * call to the Java class cryptuser.CryptUser (stubs/cryptuser), which does the work with javax.crypto.
 * pom.xml compiles it, with empty libc++_shared and libcryptopp beside it, into target/native.
 */
#include <jni.h>
#include <stdarg.h>

static void forward(JNIEnv *env, const char *name, const char *signature, ...) {
    /* Called from Crypto's native method, FindClass uses Crypto's class loader. */
    jclass stand_in = (*env)->FindClass(env, "cryptuser/CryptUser");
    if (stand_in == NULL) return; /* the pending error reaches the Java caller */
    jmethodID method = (*env)->GetStaticMethodID(env, stand_in, name, signature);
    if (method != NULL) {
        va_list args;
        va_start(args, signature);
        (*env)->CallStaticVoidMethodV(env, stand_in, method, args);
        va_end(args);
    }
    (*env)->DeleteLocalRef(env, stand_in);
}

JNIEXPORT void JNICALL Java_com_galtetor_core_io_Crypto_getKey(JNIEnv *env, jclass crypto, jbyteArray key) {
    forward(env, "getKey", "([B)V", key);
}

JNIEXPORT void JNICALL Java_com_galtetor_core_io_Crypto_incrementCounter(JNIEnv *env, jclass crypto,
                                                                         jbyteArray iv, jint delta) {
    forward(env, "incrementCounter", "([BI)V", iv, delta);
}

JNIEXPORT void JNICALL Java_com_galtetor_core_io_Crypto_processBlock(JNIEnv *env, jclass crypto, jbyteArray data,
                                                                     jint length, jbyteArray key, jbyteArray iv,
                                                                     jint mode) {
    forward(env, "processBlock", "([BI[B[BI)V", data, length, key, iv, mode);
}

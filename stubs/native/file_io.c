/*
 * Stand-in for the native library file_io (outside code that can't be had: the maker's own library).
 * It binds the four native methods of com.galtetor.core.io.FileIO to the POSIX calls they name:
 * stat(2) for existence, size and regular files, strerror(3) for the message of an errno.
 * pom.xml compiles it into target/native beside the crypto stand-ins.
 */
#include <jni.h>
#include <errno.h>
#include <string.h>
#include <sys/stat.h>

static int stat_path(JNIEnv *env, jstring path, struct stat *st) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int result = stat(chars, st) == 0 ? 0 : errno;
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return result;
}

/* 0 when the path exists, else the errno of stat. */
JNIEXPORT jint JNICALL Java_com_galtetor_core_io_FileIO_fileExists(JNIEnv *env, jclass cls, jstring path) {
    struct stat st;
    return stat_path(env, path, &st);
}

/* { errno, size }: the size is valid only when the errno is 0. */
JNIEXPORT jlongArray JNICALL Java_com_galtetor_core_io_FileIO_fileSize(JNIEnv *env, jclass cls, jstring path) {
    struct stat st;
    jlong values[2] = { stat_path(env, path, &st), 0 };
    if (values[0] == 0) values[1] = st.st_size;
    jlongArray result = (*env)->NewLongArray(env, 2);
    if (result != NULL) (*env)->SetLongArrayRegion(env, result, 0, 2, values);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_galtetor_core_io_FileIO_strerror(JNIEnv *env, jclass cls, jint errnum) {
    return (*env)->NewStringUTF(env, strerror(errnum));
}

/* 0 for a regular file, -1 for anything else that exists, else the errno of stat. */
JNIEXPORT jint JNICALL Java_com_galtetor_core_io_FileIO_isFile(JNIEnv *env, jclass cls, jstring path) {
    struct stat st;
    int result = stat_path(env, path, &st);
    if (result != 0) return result;
    return S_ISREG(st.st_mode) ? 0 : -1;
}

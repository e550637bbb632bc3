/*
 * Wraps native file checks that report an errno-style code, turning each code into a boolean, a
 * size or an ErrnoException that carries the code and its native message. The native libraries are
 * loaded when the class is first initialized.
 */
package com.galtetor.core.io;

import com.galtetor.app.App;

import java.io.File;
import java.io.IOException;

import unnamed.NativeLibraries;
import unnamed.NativeLibraryLoader;

public class FileIO {

    public static class ErrnoException extends IOException {

        public final int errno;

        public ErrnoException(int errno) {
            super(errnoMessage(errno) + " (errno " + errno + ")");
            this.errno = errno;
        }
    }

    public static String errnoMessage(int errno) {
        return strerror(errno);
    }

    public static boolean exists(File file) throws ErrnoException {
        int errno = fileExists(file.getAbsolutePath());

        if (errno == 0) {
            return true;
        } else if (errno == 2 || errno == 20 || errno == 36) {
            return false;
        }

        throw new ErrnoException(errno);
    }

    public static boolean isRegularFile(File file) throws ErrnoException {
        int errno = isFile(file.getAbsolutePath());

        // The native call uses 0 for a regular file and -1 for anything else; other negative
        // values are not expected, and positive ones are errors.
        if (errno == 0) {
            return true;
        } else if (errno == -1) {
            return false;
        } else if (errno < 0) {
            throw new AssertionError("Unexpected native errno value: " + errno);
        } else {
            throw new ErrnoException(errno);
        }
    }

    public static long getSize(File file) throws ErrnoException {
        long[] result = fileSize(file.getAbsolutePath());

        // The native result is a pair: element 0 is the error code, element 1 the size, read only
        // when the code is 0.
        if (result[0] != 0) {
            throw new ErrnoException((int) result[0]);
        }

        return result[1];
    }

    private static native int fileExists(String path);

    private static native long[] fileSize(String path);

    private static native String strerror(int errno);

    private static native int isFile(String path);

    static {
        // Runs at class initialization, so App.instance must already be set before any method here
        // is first used.
        NativeLibraryLoader loader = NativeLibraries.loader();
        loader.load(App.instance, "c++_shared");
        loader.load(App.instance, "file_io");
    }
}

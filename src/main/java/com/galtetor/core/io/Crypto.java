/*
 * Declares native key, IV and block routines and loads the native libraries that implement them.
 */
package com.galtetor.core.io;

import android.content.Context;

import unnamed.NativeLibraries;
import unnamed.NativeLibraryLoader;

public class Crypto {

    public native static void getKey(byte[] key);

    public native static void incrementCounter(byte[] iv, int delta);

    public native static void processBlock(byte[] data, int length, byte[] key, byte[] iv, int mode);

    /**
     * Must run before any native method here is called, or the JVM throws UnsatisfiedLinkError;
     * c++_shared is loaded first as the shared runtime.
     */
    public static void loadNativeLibraries(Context context) {
        NativeLibraryLoader loader = NativeLibraries.loader();
        loader.load(context, "c++_shared");
        loader.load(context, "cryptopp");
        loader.load(context, "crypt_user");
    }
}

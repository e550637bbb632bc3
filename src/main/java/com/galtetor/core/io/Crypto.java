package com.galtetor.core.io;

import android.content.Context;

import unnamed.Si2;
import unnamed.Ti2;

public class Crypto {

    public native static void getKey(byte[] key);

    public native static void incrementCounter(byte[] iv, int delta);

    public native static void processBlock(byte[] temp, int delta, byte[] buffer, byte[] iv, int length);

    /**
     * This must run before any native method here is called, or the call throws
     * UnsatisfiedLinkError. The C++ runtime is loaded first.
     */
    public static void loadNativeLibraries(Context context) {
        Ti2 loader = Si2.c();
        loader.e(context, "c++_shared");
        loader.e(context, "cryptopp");
        loader.e(context, "crypt_user");
    }
}

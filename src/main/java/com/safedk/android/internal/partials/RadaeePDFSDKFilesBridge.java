/*
 * Replaces file-stream construction with static methods. Each method logs its own signature, opens
 * the stream the way the normal constructor would, and then passes the stream, its path and the
 * "com.radaee" string to CreativeInfoManager.a. The two output-stream methods return whatever that
 * call returns. The input-stream method ignores the call's result and returns the stream it opened
 * itself.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class RadaeePDFSDKFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("RadaeePDFSDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RadaeePDFSDKFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // If the file cannot be opened, FileNotFoundException propagates before anything is passed
        // on, so only opened streams reach CreativeInfoManager.a.
        FileOutputStream stream = new FileOutputStream(file);
        return CreativeInfoManager.a("com.radaee", file.getPath(), stream);
    }

    public static FileOutputStream fileOutputStreamCtor(String fileName) throws FileNotFoundException {
        Logger.d("RadaeePDFSDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RadaeePDFSDKFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        FileOutputStream stream = new FileOutputStream(fileName);
        // The name is passed exactly as the caller gave it, so a relative path stays relative
        // here.
        return CreativeInfoManager.a("com.radaee", fileName, stream);
    }

    public static FileInputStream fileInputStreamCtor(String fileName) throws FileNotFoundException {
        Logger.d("RadaeePDFSDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/RadaeePDFSDKFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        FileInputStream fileInputStream = new FileInputStream(fileName);
        CreativeInfoManager.a("com.radaee", fileInputStream, fileName);
        return fileInputStream;
    }
}

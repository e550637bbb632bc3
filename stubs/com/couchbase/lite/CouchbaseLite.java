// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import android.content.Context;

import java.io.File;

public final class CouchbaseLite {
    private static volatile File defaultDirectory;

    private CouchbaseLite() {}

    /** Must run before a database is opened; databases without a directory go to the app's files dir. */
    public static void init(Context context) {
        defaultDirectory = context.getApplicationContext().getFilesDir();
    }

    static File defaultDirectory() {
        if (defaultDirectory == null) throw new IllegalStateException("Must call CouchbaseLite.init() first");
        return defaultDirectory;
    }
}

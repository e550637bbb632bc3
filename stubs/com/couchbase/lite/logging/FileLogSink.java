// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite.logging;

/** Logs to files; the app only ever turns it off (LogSinks.setFile(null)). */
public final class FileLogSink {
    private FileLogSink() {}
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite.logging;

import com.couchbase.lite.LogLevel;

/** Logs to the console at this level and above. */
public final class ConsoleLogSink {
    private final LogLevel level;

    public ConsoleLogSink(LogLevel level) {
        this.level = level;
    }
}

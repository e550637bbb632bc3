// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import com.couchbase.lite.logging.ConsoleLogSink;
import com.couchbase.lite.logging.FileLogSink;

/** Where the database's own log goes; this stand-in writes no log of its own, it keeps the choice. */
public final class LogSinks {
    private static final LogSinks INSTANCE = new LogSinks();
    private volatile ConsoleLogSink console;
    private volatile FileLogSink file;

    private LogSinks() {}

    public static LogSinks get() {
        return INSTANCE;
    }

    public void setConsole(ConsoleLogSink console) {
        this.console = console;
    }

    public void setFile(FileLogSink file) {
        this.file = file;
    }
}

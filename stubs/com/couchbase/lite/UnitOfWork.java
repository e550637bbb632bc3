// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** Work that Database.inBatch runs as one transaction. */
public interface UnitOfWork<T extends Exception> {
    void run() throws T;
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** A database, query or replication error with its error code. */
public class CouchbaseLiteException extends Exception {
    private final int code;

    public CouchbaseLiteException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CouchbaseLiteException{" + code + ", '" + getMessage() + "'}";
    }
}

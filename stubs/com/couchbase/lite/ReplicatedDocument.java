// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** A document that a replication pushed or pulled, with the error it met, if any. */
public final class ReplicatedDocument {
    private final String id;
    private final CouchbaseLiteException error;

    ReplicatedDocument(String id, CouchbaseLiteException error) {
        this.id = id;
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public CouchbaseLiteException getError() {
        return error;
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** What a live query hands its listener: new results, or the error that stopped it from running. */
public final class QueryChange {
    private final ResultSet results;
    private final CouchbaseLiteException error;

    QueryChange(ResultSet results, CouchbaseLiteException error) {
        this.results = results;
        this.error = error;
    }

    public ResultSet getResults() {
        return results;
    }

    public CouchbaseLiteException getError() {
        return error;
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class Select {
    private final SelectResult[] results;

    Select(SelectResult[] results) {
        this.results = results;
    }

    public From from(DataSource dataSource) {
        return new From(results, dataSource.collection);
    }
}

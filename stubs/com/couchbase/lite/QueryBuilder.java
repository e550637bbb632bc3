// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class QueryBuilder {
    private QueryBuilder() {}

    public static Select select(SelectResult... results) {
        return new Select(results);
    }
}

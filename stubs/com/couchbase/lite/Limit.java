// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class Limit extends Query {
    Limit(Query query, Expression limit) {
        super(query);
        this.limit = limit;
    }
}

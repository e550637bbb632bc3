// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class OrderBy extends Query {
    OrderBy(Query query, Ordering[] orderBy) {
        super(query);
        this.orderBy = orderBy;
    }

    public Limit limit(Expression limit) {
        return new Limit(this, limit);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class From extends Query {
    From(SelectResult[] select, Collection source) {
        this.select = select;
        this.source = source;
    }

    public Where where(Expression expression) {
        return new Where(this, expression);
    }
}

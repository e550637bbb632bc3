// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class Where extends Query {
    Where(Query query, Expression where) {
        super(query);
        this.where = where;
    }

    public OrderBy orderBy(Ordering... orderings) {
        return new OrderBy(this, orderings);
    }

    public GroupBy groupBy(Expression... expressions) {
        return new GroupBy(this, expressions);
    }
}

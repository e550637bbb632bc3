// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class Ordering {
    final Expression expression;
    final boolean ascending;

    private Ordering(Expression expression, boolean ascending) {
        this.expression = expression;
        this.ascending = ascending;
    }

    public static Ordering expression(Expression expression) {
        return new Ordering(expression, true);
    }

    public Ordering ascending() {
        return new Ordering(expression, true);
    }

    public Ordering descending() {
        return new Ordering(expression, false);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** A key of a value index; queries here scan the documents, so indexes only record their keys. */
public final class ValueIndexItem {
    final Expression expression;

    private ValueIndexItem(Expression expression) {
        this.expression = expression;
    }

    public static ValueIndexItem property(String property) {
        return expression(Expression.property(property));
    }

    public static ValueIndexItem expression(Expression expression) {
        return new ValueIndexItem(expression);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** A result column: an expression and the key it gets in each Result. */
public final class SelectResult {
    final Expression expression;
    final String alias;

    private SelectResult(Expression expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public static SelectResult property(String property) {
        return expression(Expression.property(property));
    }

    public static SelectResult expression(Expression expression) {
        return new SelectResult(expression, null);
    }

    public SelectResult as(String alias) {
        return new SelectResult(expression, alias);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers: query expressions, evaluated for real.
package com.couchbase.lite;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * An expression of the query language, evaluated on one row (or on a group of rows for
 * aggregates). A property that a document lacks is MISSING; comparisons with MISSING or null give
 * MISSING or null, which a WHERE clause treats as not true.
 */
public abstract class Expression {
    /** A row of a query: a document, or a group of documents for aggregate functions. */
    static final class Row {
        final String id;
        final Map<String, Object> properties;
        final List<Row> group;

        Row(String id, Map<String, Object> properties, List<Row> group) {
            this.id = id;
            this.properties = properties;
            this.group = group;
        }
    }

    static final Row NO_ROW = new Row(null, Collections.emptyMap(), null);

    interface Rule {
        Object apply(Object[] values);
    }

    /** An expression computed from the values of its arguments. */
    static class Op extends Expression {
        private final Rule rule;
        private final Expression[] args;

        Op(Rule rule, Expression... args) {
            this.rule = rule;
            this.args = args;
        }

        @Override
        Object eval(Row row) {
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) values[i] = args[i].eval(row);
            return rule.apply(values);
        }

        @Override
        boolean isAggregate() {
            for (Expression arg : args) if (arg.isAggregate()) return true;
            return false;
        }
    }

    private static final class Property extends Expression {
        private final String path;

        Property(String path) {
            this.path = path;
        }

        @Override
        Object eval(Row row) {
            Object value = row.properties;
            for (String key : path.split("\\.")) {
                if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(key)) return Values.MISSING;
                value = ((Map<?, ?>) value).get(key);
            }
            return value;
        }

        @Override
        String columnName() {
            return path.substring(path.lastIndexOf('.') + 1);
        }
    }

    abstract Object eval(Row row);

    boolean isAggregate() {
        return false;
    }

    /** The name of a result column of this expression when it has no alias, or null. */
    String columnName() {
        return null;
    }

    public static Expression property(String property) {
        return new Property(property);
    }

    public static Expression value(Object value) {
        Object constant = Values.plain(value);
        return new Op(v -> constant);
    }

    public static Expression string(String value) {
        return value(value);
    }

    public static Expression booleanValue(boolean value) {
        return value(value);
    }

    public static Expression intValue(int value) {
        return value(value);
    }

    public static Expression not(Expression expression) {
        return new Op(v -> absent(v[0]) ? v[0] : (Object) !Values.isTrue(v[0]), expression);
    }

    private static boolean absent(Object value) {
        return value == null || value == Values.MISSING;
    }

    private static boolean isFalse(Object value) {
        return !absent(value) && !Values.isTrue(value);
    }

    private Expression comparison(Expression other, BiPredicate<Object, Object> test) {
        return new Op(v -> v[0] == Values.MISSING || v[1] == Values.MISSING ? Values.MISSING
                : v[0] == null || v[1] == null ? null : (Object) test.test(v[0], v[1]), this, other);
    }

    public Expression equalTo(Expression expression) {
        return comparison(expression, Values::same);
    }

    public Expression notEqualTo(Expression expression) {
        return comparison(expression, (a, b) -> !Values.same(a, b));
    }

    public Expression greaterThanOrEqualTo(Expression expression) {
        return comparison(expression, (a, b) -> Values.compare(a, b) >= 0);
    }

    /** Like equalTo, but null IS null and MISSING IS MISSING are true. */
    public Expression is(Expression expression) {
        return new Op(v -> absent(v[0]) || absent(v[1]) ? v[0] == v[1] : Values.same(v[0], v[1]), this, expression);
    }

    public Expression isNot(Expression expression) {
        return not(is(expression));
    }

    /** True when the value is null or missing. */
    public Expression isNotValued() {
        return new Op(v -> absent(v[0]), this);
    }

    public Expression and(Expression expression) {
        return new Op(v -> isFalse(v[0]) || isFalse(v[1]) ? Boolean.FALSE
                : v[0] == Values.MISSING || v[1] == Values.MISSING ? Values.MISSING
                : v[0] == null || v[1] == null ? null : Boolean.TRUE, this, expression);
    }

    public Expression or(Expression expression) {
        return new Op(v -> Values.isTrue(v[0]) || Values.isTrue(v[1]) ? Boolean.TRUE
                : v[0] == Values.MISSING || v[1] == Values.MISSING ? Values.MISSING
                : v[0] == null || v[1] == null ? null : Boolean.FALSE, this, expression);
    }

    public Expression in(Expression... expressions) {
        Expression[] args = new Expression[expressions.length + 1];
        args[0] = this;
        System.arraycopy(expressions, 0, args, 1, expressions.length);
        return new Op(v -> {
            if (absent(v[0])) return v[0];
            for (int i = 1; i < v.length; i++) if (!absent(v[i]) && Values.same(v[0], v[i])) return true;
            return false;
        }, args);
    }
}

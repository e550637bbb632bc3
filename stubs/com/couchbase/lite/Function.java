// Stand-in for Couchbase Lite 3, written from this app's callers: query functions, evaluated for real.
package com.couchbase.lite;

import java.util.Collections;
import java.util.List;

public final class Function {
    private Function() {}

    /** An aggregate: folds the values of its argument over the rows of a group. */
    private static final class Aggregate extends Expression {
        private final Expression argument;
        private final boolean sum;

        Aggregate(Expression argument, boolean sum) {
            this.argument = argument;
            this.sum = sum;
        }

        @Override
        Object eval(Row row) {
            List<Row> rows = row.group != null ? row.group : Collections.singletonList(row);
            long count = 0, longSum = 0;
            double doubleSum = 0;
            boolean fractional = false;
            for (Row r : rows) {
                Object value = argument.eval(r);
                if (value == null || value == Values.MISSING) continue;
                count++;
                if (value instanceof Boolean) value = (Boolean) value ? 1L : 0L;
                if (!(value instanceof Number)) continue;
                fractional |= value instanceof Double;
                longSum += ((Number) value).longValue();
                doubleSum += ((Number) value).doubleValue();
            }
            if (!sum) return count;
            return fractional ? (Object) doubleSum : (Object) longSum;
        }

        @Override
        boolean isAggregate() {
            return true;
        }
    }

    /** The number of rows where the value is neither null nor missing. */
    public static Expression count(Expression expression) {
        return new Aggregate(expression, false);
    }

    /** The sum of the numeric values; true counts as 1 and false as 0. */
    public static Expression sum(Expression expression) {
        return new Aggregate(expression, true);
    }

    public static Expression contains(Expression expression, Expression substring) {
        return new Expression.Op(v -> v[0] instanceof String && v[1] instanceof String
                ? (Object) ((String) v[0]).contains((String) v[1]) : null, expression, substring);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class Meta {
    private Meta() {}

    /** The document's id. */
    public static final Expression id = new Expression() {
        @Override
        Object eval(Row row) {
            return row.id;
        }

        @Override
        String columnName() {
            return "id";
        }
    };
}

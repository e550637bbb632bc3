// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class IndexBuilder {
    private IndexBuilder() {}

    public static ValueIndex valueIndex(ValueIndexItem... items) {
        return new ValueIndex(items);
    }
}

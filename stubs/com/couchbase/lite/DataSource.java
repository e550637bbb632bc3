// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class DataSource {
    final Collection collection;

    private DataSource(Collection collection) {
        this.collection = collection;
    }

    public static DataSource collection(Collection collection) {
        return new DataSource(collection);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class ValueIndex {
    final ValueIndexItem[] items;

    ValueIndex(ValueIndexItem[] items) {
        this.items = items;
    }
}

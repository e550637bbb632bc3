// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.List;

/** A nested array for a document value; saved as a JSON array. */
public final class MutableArray implements ArrayInterface {
    final List<Object> list;

    @SuppressWarnings("unchecked")
    public MutableArray(List<?> list) {
        this.list = (List<Object>) Values.plain(list);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The results of a query, read once, front to back. */
public final class ResultSet implements Iterable<Result>, AutoCloseable {
    private final Iterator<Result> rest;

    ResultSet(List<Result> results) {
        rest = results.iterator();
    }

    /** The next result, or null after the last one. */
    public Result next() {
        return rest.hasNext() ? rest.next() : null;
    }

    /** The results not read yet. */
    public List<Result> allResults() {
        List<Result> results = new ArrayList<>();
        rest.forEachRemaining(results::add);
        return results;
    }

    @Override
    public Iterator<Result> iterator() {
        return rest;
    }

    @Override
    public void close() {
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class GroupBy extends Query {
    GroupBy(Query query, Expression[] groupBy) {
        super(query);
        this.groupBy = groupBy;
    }
}

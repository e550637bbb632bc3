// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.List;

/**
 * Unlike the Couchbase Lite class, this stub has no getReplicator accessor.
 */
public final class DocumentReplication {
    private final boolean push;
    private final List<ReplicatedDocument> documents;

    DocumentReplication(boolean push, List<ReplicatedDocument> documents) {
        this.push = push;
        this.documents = documents;
    }

    public boolean isPush() {
        return push;
    }

    public List<ReplicatedDocument> getDocuments() {
        return documents;
    }
}

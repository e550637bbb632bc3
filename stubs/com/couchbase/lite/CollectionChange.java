// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.List;

public final class CollectionChange {
    private final List<String> documentIDs;

    CollectionChange(List<String> documentIDs) {
        this.documentIDs = documentIDs;
    }

    public List<String> getDocumentIDs() {
        return documentIDs;
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public final class DocumentChange {
    private final Collection collection;
    private final String documentID;

    DocumentChange(Collection collection, String documentID) {
        this.collection = collection;
        this.documentID = documentID;
    }

    public Collection getCollection() {
        return collection;
    }

    public String getDocumentID() {
        return documentID;
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

/** The default collection of a database: its documents, indexes and change listeners. */
public final class Collection {
    final Database database;

    Collection(Database database) {
        this.database = database;
    }

    /** The saved document with this id, or null if there is none (or it was deleted). */
    public Document getDocument(String id) {
        Map<String, Object> properties = database.files.get(id);
        return properties == null ? null : new Document(id, properties);
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        database.files.write(document.getId(), Values.plainMap(document.properties));
    }

    public void delete(Document document) throws CouchbaseLiteException {
        if (database.files.get(document.getId()) == null) throw new CouchbaseLiteException("Document not found", 7);
        database.files.write(document.getId(), null);
    }

    /** Removes the document here only: replication forgets it rather than pushing its removal. */
    public void purge(String id) throws CouchbaseLiteException {
        if (database.files.get(id) == null) throw new CouchbaseLiteException("Document not found", 7);
        ReplicationState replication = database.files.replication();
        replication.forget(id);
        try {
            replication.save();
        } catch (java.io.IOException e) {
            throw new CouchbaseLiteException("Cannot write replication state: " + e.getMessage(), 12);
        }
        database.files.write(id, null);
    }

    public long getCount() {
        return database.files.count();
    }

    /** Queries here always scan the documents, so an index changes nothing. */
    public void createIndex(String name, ValueIndex index) {
    }

    public ListenerToken addChangeListener(Executor executor, CollectionChangeListener listener) {
        return listen(ids -> executor.execute(() -> listener.changed(new CollectionChange(new ArrayList<>(ids)))));
    }

    public ListenerToken addDocumentChangeListener(String id, Executor executor, DocumentChangeListener listener) {
        return listen(ids -> {
            if (ids.contains(id)) executor.execute(() -> listener.changed(new DocumentChange(this, id)));
        });
    }

    ListenerToken listen(DatabaseFiles.ChangeHook hook) {
        database.files.hooks.add(hook);
        return new ListenerToken(() -> database.files.hooks.remove(hook));
    }
}

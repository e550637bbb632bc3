// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * A database kept in "directory/name.cblite2" (see DatabaseFiles). It has only the default
 * collection. Several handles may be open on one database; they share its documents and listeners.
 */
public final class Database {
    final DatabaseFiles files;
    private final Collection defaultCollection;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        String directory = config == null ? null : config.getDirectory();
        File parent = directory == null ? CouchbaseLite.defaultDirectory() : new File(directory);
        files = DatabaseFiles.open(new File(parent, name + ".cblite2"));
        defaultCollection = new Collection(this);
    }

    public Collection getDefaultCollection() {
        return defaultCollection;
    }

    public Set<Collection> getCollections() {
        return Collections.singleton(defaultCollection);
    }

    /** Runs the work as one transaction; listeners hear of its changes once it has committed. */
    public void inBatch(UnitOfWork<? extends Exception> work) throws Exception {
        files.batch(work);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers (made by DatabaseConfigurationFactory.newConfig).
package com.couchbase.lite;

public final class DatabaseConfiguration {
    private final String directory;

    DatabaseConfiguration(String directory) {
        this.directory = directory;
    }

    /** The directory that holds the database's "name.cblite2" directory; null means the app's files dir. */
    public String getDirectory() {
        return directory;
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers (made by CollectionConfigurationFactory.newConfig).
package com.couchbase.lite;

/** How one collection replicates: its push and pull filters and conflict resolver. */
public final class CollectionConfiguration {
    final ReplicationFilter pullFilter;
    final ReplicationFilter pushFilter;
    final ConflictResolver conflictResolver;

    CollectionConfiguration(ReplicationFilter pullFilter, ReplicationFilter pushFilter, ConflictResolver conflictResolver) {
        this.pullFilter = pullFilter;
        this.pushFilter = pushFilter;
        this.conflictResolver = conflictResolver;
    }
}

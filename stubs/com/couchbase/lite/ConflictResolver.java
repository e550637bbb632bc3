// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** How a pull settles a conflict; DEFAULT keeps the newer revision. */
public interface ConflictResolver {
    ConflictResolver DEFAULT = new ConflictResolver() {};
}

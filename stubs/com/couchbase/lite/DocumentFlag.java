// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public enum DocumentFlag {
    DELETED, ACCESS_REMOVED
}

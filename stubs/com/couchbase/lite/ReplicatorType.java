// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

public enum ReplicatorType {
    PUSH_AND_PULL, PUSH, PULL
}

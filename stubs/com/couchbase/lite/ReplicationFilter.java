// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.EnumSet;

/** Decides whether a document is pushed or pulled. */
public interface ReplicationFilter {
    boolean filtered(Document document, EnumSet<DocumentFlag> flags);
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** Returned when a listener is added; remove() stops it. */
public final class ListenerToken {
    private final Runnable removal;

    ListenerToken(Runnable removal) {
        this.removal = removal;
    }

    public void remove() {
        removal.run();
    }
}

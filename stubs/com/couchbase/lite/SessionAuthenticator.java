// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

/** Signs in to the sync server with a session token. */
public final class SessionAuthenticator {
    final String sessionID;

    public SessionAuthenticator(String sessionID) {
        this.sessionID = sessionID;
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.net.URI;

/** The sync server's address (ws:// or wss://). */
public final class URLEndpoint {
    final URI url;

    public URLEndpoint(URI url) {
        this.url = url;
    }
}

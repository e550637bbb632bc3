// Stand-in for Couchbase Lite 3, written from this app's callers (made by ReplicatorConfigurationFactory.newConfig).
package com.couchbase.lite;

import java.util.Map;

public final class ReplicatorConfiguration {
    final URLEndpoint target;
    final Map<Collection, CollectionConfiguration> collections;
    private final ReplicatorType type;
    private final boolean continuous;
    final SessionAuthenticator authenticator;

    /**
     * Package-private and setter-free here; Couchbase Lite's class has a public constructor and
     * setters.
     */
    ReplicatorConfiguration(URLEndpoint target, Map<Collection, CollectionConfiguration> collections,
            ReplicatorType type, boolean continuous, SessionAuthenticator authenticator) {
        this.target = target;
        this.collections = collections;
        this.type = type;
        this.continuous = continuous;
        this.authenticator = authenticator;
    }

    public ReplicatorType getType() {
        return type;
    }

    public boolean isContinuous() {
        return continuous;
    }
}

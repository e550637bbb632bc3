// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Replicates a database with the sync server at the configured endpoint. There is no sync server
 * replacement yet, so every start ends as a real replicator's does when the server cannot be
 * reached: CONNECTING, then STOPPED (OFFLINE when continuous) with a connection error.
 */
public final class Replicator {
    private final ReplicatorConfiguration config;
    private final List<Listener> changeListeners = new CopyOnWriteArrayList<>();
    private final List<DocumentReplicationListener> documentListeners = new CopyOnWriteArrayList<>();
    private volatile ReplicatorStatus status = status(ReplicatorActivityLevel.STOPPED, null);

    public Replicator(ReplicatorConfiguration config) {
        this.config = config;
    }

    public ReplicatorConfiguration getConfig() {
        return config;
    }

    public ReplicatorStatus getStatus() {
        return status;
    }

    public ListenerToken addChangeListener(Executor executor, ReplicatorChangeListener listener) {
        Listener entry = new Listener(executor, listener);
        changeListeners.add(entry);
        return new ListenerToken(() -> changeListeners.remove(entry));
    }

    public ListenerToken addDocumentReplicationListener(Executor executor, DocumentReplicationListener listener) {
        documentListeners.add(listener);
        return new ListenerToken(() -> documentListeners.remove(listener));
    }

    public synchronized void start(boolean resetCheckpoint) {
        if (status.getActivityLevel() != ReplicatorActivityLevel.STOPPED) return;
        CouchbaseLiteException error = new CouchbaseLiteException("Connection refused: " + config.target.url, 111);
        report(status(ReplicatorActivityLevel.CONNECTING, null),
                status(config.isContinuous() ? ReplicatorActivityLevel.OFFLINE : ReplicatorActivityLevel.STOPPED, error));
    }

    public synchronized void stop() {
        if (status.getActivityLevel() != ReplicatorActivityLevel.STOPPED) report(status(ReplicatorActivityLevel.STOPPED, null));
    }

    private static ReplicatorStatus status(ReplicatorActivityLevel level, CouchbaseLiteException error) {
        return new ReplicatorStatus(level, new ReplicatorProgress(0, 0), error);
    }

    /** Each listener hears the changes in order, on its executor. */
    private void report(ReplicatorStatus... changes) {
        status = changes[changes.length - 1];
        for (Listener entry : changeListeners) {
            entry.executor.execute(() -> {
                for (ReplicatorStatus change : changes) entry.listener.changed(new ReplicatorChange(this, change));
            });
        }
    }

    private static final class Listener {
        final Executor executor;
        final ReplicatorChangeListener listener;

        Listener(Executor executor, ReplicatorChangeListener listener) {
            this.executor = executor;
            this.listener = listener;
        }
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers.
package com.couchbase.lite;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Replicates the configured collections with the sync server at the endpoint, on its own thread,
 * over this project's own protocol (see stubs/server/SyncGatewayServer): pull the changes since the
 * checkpoint, then push the documents changed here, each based on the server revision it was last
 * synced at. A pulled change replaces a local one not yet pushed. One-shot replication ends STOPPED;
 * a continuous one stays IDLE, pushing local changes and long-polling for the server's, and goes
 * OFFLINE (retrying) while the server can't be reached. Errors: 111 cannot connect, 10000 + the
 * HTTP status otherwise (per document too: 10403 refused, 10409 conflict).
 */
public final class Replicator {
    private static final int POLL_MILLIS = 1000;

    private final ReplicatorConfiguration config;
    private final List<Listener<ReplicatorChangeListener>> changeListeners = new CopyOnWriteArrayList<>();
    private final List<Listener<DocumentReplicationListener>> documentListeners = new CopyOnWriteArrayList<>();
    private volatile ReplicatorStatus status = status(ReplicatorActivityLevel.STOPPED, null);
    private volatile boolean running;
    private volatile HttpURLConnection connection;
    private final AtomicBoolean localChanges = new AtomicBoolean();
    private long completed, total;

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
        Listener<ReplicatorChangeListener> entry = new Listener<>(executor, listener);
        changeListeners.add(entry);
        return new ListenerToken(() -> changeListeners.remove(entry));
    }

    public ListenerToken addDocumentReplicationListener(Executor executor, DocumentReplicationListener listener) {
        Listener<DocumentReplicationListener> entry = new Listener<>(executor, listener);
        documentListeners.add(entry);
        return new ListenerToken(() -> documentListeners.remove(entry));
    }

    public synchronized void start(boolean resetCheckpoint) {
        if (running || status.getActivityLevel() != ReplicatorActivityLevel.STOPPED) return;
        running = true;
        completed = total = 0;
        report(status(ReplicatorActivityLevel.CONNECTING, null));
        Thread thread = new Thread(() -> run(resetCheckpoint), "replicator");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        HttpURLConnection current = connection;
        if (current != null) current.disconnect();
    }

    private void run(boolean resetCheckpoint) {
        List<ListenerToken> hooks = new ArrayList<>();
        for (Collection collection : config.collections.keySet()) hooks.add(collection.listen(ids -> localChanges.set(true)));
        if (resetCheckpoint) for (Collection collection : config.collections.keySet()) collection.database.files.replication().setCheckpoint(server(), 0);
        CouchbaseLiteException error = null;
        int retryMillis = 500;
        while (running) {
            try {
                localChanges.set(false);
                pull(0);
                push();
                if (!config.isContinuous()) break;
                report(status(ReplicatorActivityLevel.IDLE, null));
                retryMillis = 500;
                while (running) {
                    if (localChanges.getAndSet(false) && push() > 0) report(status(ReplicatorActivityLevel.IDLE, null));
                    if (pull(POLL_MILLIS) > 0) report(status(ReplicatorActivityLevel.IDLE, null));
                }
            } catch (CouchbaseLiteException e) {
                if (!running) break;
                // A one-shot replication stops at its first error here, whereas Couchbase Lite 3
                // by default retries a one-shot replication on transient errors a number of times
                // before stopping.
                boolean retry = config.isContinuous() && e.getCode() != 10401 && e.getCode() != 10403;
                if (!retry) {
                    error = e;
                    break;
                }
                report(status(ReplicatorActivityLevel.OFFLINE, e));
                try {
                    Thread.sleep(retryMillis);
                } catch (InterruptedException interrupted) {
                    break;
                }
                // The retry wait doubles from half a second up to a 30 s ceiling here, while
                // Couchbase Lite's default ceiling between attempts is 300 s.
                retryMillis = Math.min(retryMillis * 2, 30_000);
            }
        }
        for (ListenerToken hook : hooks) hook.remove();
        synchronized (this) {
            running = false;
            report(status(ReplicatorActivityLevel.STOPPED, error));
        }
    }

    /** Pulls the changes since the checkpoint, waiting up to waitMillis for one; returns how many came. */
    private int pull(int waitMillis) throws CouchbaseLiteException {
        if (config.getType() == ReplicatorType.PUSH) {
            sleep(waitMillis);
            return 0;
        }
        int count = 0;
        for (Map.Entry<Collection, CollectionConfiguration> entry : config.collections.entrySet()) {
            DatabaseFiles files = entry.getKey().database.files;
            ReplicationState state = files.replication();
            String query = "/_changes?since=" + state.checkpoint(server()) + (waitMillis > 0 ? "&feed=longpoll&timeout=" + waitMillis : "");
            JsonObject reply = request("GET", query, null).getAsJsonObject();
            List<ReplicatedDocument> pulled = new ArrayList<>();
            for (JsonElement element : reply.getAsJsonArray("results")) {
                JsonObject change = element.getAsJsonObject();
                String id = change.get("id").getAsString();
                long rev = change.get("rev").getAsLong();
                if (rev <= state.rev(id)) continue;
                boolean deleted = change.get("deleted").getAsBoolean();
                if (!report(1)) break;
                Map<String, Object> properties = deleted ? null : Values.fromJson(change.get("body").toString());
                ReplicationFilter filter = entry.getValue() == null ? null : entry.getValue().pullFilter;
                if (filter != null && !filter.filtered(document(files, id, properties), flags(deleted))) continue;
                if (!deleted || files.get(id) != null) files.write(id, properties);
                state.record(id, rev, properties);
                pulled.add(new ReplicatedDocument(id, null));
            }
            state.setCheckpoint(server(), reply.get("last_seq").getAsLong());
            save(state);
            notifyDocuments(false, pulled);
            count += pulled.size();
        }
        return count;
    }

    /** Pushes the documents changed here since they were last synced; returns how many went. */
    private int push() throws CouchbaseLiteException {
        if (config.getType() == ReplicatorType.PULL) return 0;
        int count = 0;
        for (Map.Entry<Collection, CollectionConfiguration> entry : config.collections.entrySet()) {
            DatabaseFiles files = entry.getKey().database.files;
            ReplicationState state = files.replication();
            ReplicationFilter filter = entry.getValue() == null ? null : entry.getValue().pushFilter;
            Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
            // Local changes are found by comparing each document with its last synced copy, not by
            // revision, so an edit undone before the push is not sent, unlike Couchbase Lite,
            // where every save makes a new revision to push.
            for (Map.Entry<String, Map<String, Object>> row : files.rows()) {
                if (!Objects.equals(row.getValue(), state.synced(row.getKey()))) changed.put(row.getKey(), row.getValue());
            }
            for (String id : state.syncedIds()) {
                if (state.synced(id) != null && files.get(id) == null) changed.put(id, null);
            }
            JsonArray docs = new JsonArray();
            for (Map.Entry<String, Map<String, Object>> doc : changed.entrySet()) {
                boolean deleted = doc.getValue() == null;
                if (filter != null && !filter.filtered(document(files, doc.getKey(), doc.getValue()), flags(deleted))) continue;
                JsonObject change = new JsonObject();
                change.addProperty("id", doc.getKey());
                change.addProperty("rev", state.rev(doc.getKey()));
                change.addProperty("deleted", deleted);
                if (!deleted) change.add("body", JsonParser.parseString(Values.toJson(doc.getValue())));
                docs.add(change);
            }
            if (docs.size() == 0) continue;
            report(docs.size());
            JsonObject body = new JsonObject();
            body.add("docs", docs);
            List<ReplicatedDocument> pushed = new ArrayList<>();
            for (JsonElement element : request("POST", "/_bulk_docs", body).getAsJsonObject().getAsJsonArray("results")) {
                JsonObject result = element.getAsJsonObject();
                String id = result.get("id").getAsString();
                if (result.has("rev")) {
                    state.record(id, result.get("rev").getAsLong(), changed.get(id));
                    pushed.add(new ReplicatedDocument(id, null));
                } else {
                    int code = 10000 + result.get("status").getAsInt();
                    pushed.add(new ReplicatedDocument(id, new CouchbaseLiteException(result.get("error").getAsString(), code)));
                }
            }
            save(state);
            notifyDocuments(true, pushed);
            count += pushed.size();
        }
        return count;
    }

    private static Document document(DatabaseFiles files, String id, Map<String, Object> properties) {
        Map<String, Object> shown = properties != null ? properties : files.get(id);
        return new Document(id, shown == null ? new LinkedHashMap<>() : Values.plainMap(shown));
    }

    private static EnumSet<DocumentFlag> flags(boolean deleted) {
        return deleted ? EnumSet.of(DocumentFlag.DELETED) : EnumSet.noneOf(DocumentFlag.class);
    }

    /** The server's http(s) address: ws:// and wss:// endpoints map to http:// and https://. */
    private String server() {
        URI url = config.target.url;
        String scheme = "wss".equals(url.getScheme()) || "https".equals(url.getScheme()) ? "https" : "http";
        String path = url.getRawPath() == null ? "" : url.getRawPath().replaceAll("/+$", "");
        return scheme + "://" + url.getHost() + (url.getPort() < 0 ? "" : ":" + url.getPort()) + path;
    }

    private JsonElement request(String method, String path, JsonObject body) throws CouchbaseLiteException {
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(server() + path).openConnection();
            connection = http;
            if (!running) throw new IOException("stopped");
            http.setRequestMethod(method);
            http.setConnectTimeout(10_000);
            if (config.authenticator != null) http.setRequestProperty("Cookie", "SyncGatewaySession=" + config.authenticator.sessionID);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = http.getResponseCode();
            if (code != 200) throw new CouchbaseLiteException("HTTP " + code + " from the sync server", 10000 + code);
            try (InputStream in = http.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            throw new CouchbaseLiteException("Cannot reach the sync server at " + config.target.url + ": " + e.getMessage(), 111);
        } finally {
            connection = null;
            if (http != null) http.disconnect();
        }
    }

    private static void save(ReplicationState state) throws CouchbaseLiteException {
        try {
            state.save();
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot write replication state: " + e.getMessage(), 12);
        }
    }

    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            running = false;
        }
    }

    /** Counts more documents into the progress and reports BUSY; false once stopped. */
    private boolean report(int documents) {
        // Completed and total rise together, so progress here always reads complete, whereas in
        // Couchbase Lite total can run ahead of completed while documents are in flight.
        total += documents;
        completed += documents;
        report(new ReplicatorStatus(ReplicatorActivityLevel.BUSY, new ReplicatorProgress(completed, total), null));
        return running;
    }

    private ReplicatorStatus status(ReplicatorActivityLevel level, CouchbaseLiteException error) {
        return new ReplicatorStatus(level, new ReplicatorProgress(completed, total), error);
    }

    /** Each listener hears the changes in order, on its executor. */
    private void report(ReplicatorStatus change) {
        status = change;
        for (Listener<ReplicatorChangeListener> entry : changeListeners) {
            entry.executor.execute(() -> entry.listener.changed(new ReplicatorChange(this, change)));
        }
    }

    private void notifyDocuments(boolean push, List<ReplicatedDocument> documents) {
        if (documents.isEmpty()) return;
        DocumentReplication replication = new DocumentReplication(push, documents);
        for (Listener<DocumentReplicationListener> entry : documentListeners) {
            entry.executor.execute(() -> entry.listener.replication(replication));
        }
    }

    private static final class Listener<T> {
        final Executor executor;
        final T listener;

        Listener(Executor executor, T listener) {
            this.executor = executor;
            this.listener = listener;
        }
    }
}

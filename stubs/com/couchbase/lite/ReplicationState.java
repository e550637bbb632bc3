// Stand-in for Couchbase Lite 3, written from this app's callers: what the Replicator remembers of a
// database's replications, in "replication.state" beside its documents.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per document: the server's revision and the properties as last pulled or pushed (null once
 * deleted); per server: the last change seen (the checkpoint). A purged document is forgotten, so
 * its removal is not pushed.
 */
final class ReplicationState {
    private final File file;
    private final Map<String, Object> state;

    @SuppressWarnings("unchecked")
    ReplicationState(File dir) {
        file = new File(dir, "replication.state");
        Map<String, Object> read = null;
        try {
            if (file.exists()) read = Values.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            read = null;
        }
        state = read == null ? new LinkedHashMap<>() : read;
        for (String key : new String[] {"revs", "synced", "checkpoints"}) state.putIfAbsent(key, new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String key) {
        return (Map<String, Object>) state.get(key);
    }

    synchronized long rev(String id) {
        Object rev = map("revs").get(id);
        return rev instanceof Number ? ((Number) rev).longValue() : 0;
    }

    synchronized boolean known(String id) {
        return map("synced").containsKey(id);
    }

    /** The properties as last synced, or null (never synced, or deleted). */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> synced(String id) {
        return (Map<String, Object>) map("synced").get(id);
    }

    synchronized Iterable<String> syncedIds() {
        return new java.util.ArrayList<>(map("synced").keySet());
    }

    synchronized void record(String id, long rev, Map<String, Object> properties) {
        map("revs").put(id, rev);
        map("synced").put(id, properties == null ? null : Values.plainMap(properties));
    }

    synchronized void forget(String id) {
        map("revs").remove(id);
        map("synced").remove(id);
    }

    synchronized long checkpoint(String server) {
        Object since = map("checkpoints").get(server);
        return since instanceof Number ? ((Number) since).longValue() : 0;
    }

    synchronized void setCheckpoint(String server, long since) {
        map("checkpoints").put(server, since);
    }

    synchronized void save() throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), Values.toJson(state).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}

// Stand-in for Couchbase Lite 3, written from this app's callers: the database on disk.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One database directory ("name.cblite2"), one JSON file per document. Every handle opened on the
 * same directory shares this object, so writes and change listeners are seen by all handles.
 * Opening a handle reads the files again.
 */
final class DatabaseFiles {
    interface ChangeHook {
        void changed(Set<String> ids);
    }

    private static final Map<File, DatabaseFiles> OPEN = new HashMap<>();

    final File dir;
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    final List<ChangeHook> hooks = new CopyOnWriteArrayList<>();
    private int batchDepth;
    private final Map<String, Map<String, Object>> beforeBatch = new HashMap<>();

    private ReplicationState replication;

    private DatabaseFiles(File dir) {
        this.dir = dir;
    }

    /** What replications remember of this database (see Replicator). */
    synchronized ReplicationState replication() {
        if (replication == null) replication = new ReplicationState(dir);
        return replication;
    }

    static DatabaseFiles open(File dir) throws CouchbaseLiteException {
        DatabaseFiles files;
        synchronized (OPEN) {
            files = OPEN.get(dir.getAbsoluteFile());
            if (files == null) {
                files = new DatabaseFiles(dir.getAbsoluteFile());
                OPEN.put(files.dir, files);
            }
        }
        files.load();
        return files;
    }

    private synchronized void load() throws CouchbaseLiteException {
        // A database made anew where an earlier one was deleted remembers none of its replications.
        if (!dir.isDirectory()) replication = null;
        if (!dir.isDirectory() && !dir.mkdirs()) throw new CouchbaseLiteException("Cannot create database directory " + dir, 11);
        docs.clear();
        File[] list = dir.listFiles((d, name) -> name.endsWith(".json"));
        try {
            for (File f : list == null ? new File[0] : list) {
                String name = f.getName();
                String id = URLDecoder.decode(name.substring(0, name.length() - 5), "UTF-8");
                docs.put(id, Values.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            }
        } catch (IOException | RuntimeException e) {
            throw new CouchbaseLiteException("Cannot read database " + dir + ": " + e.getMessage(), 11);
        }
    }

    synchronized Map<String, Object> get(String id) {
        return docs.get(id);
    }

    synchronized int count() {
        return docs.size();
    }

    /** The documents in id order, as (id, properties) pairs. */
    synchronized List<Map.Entry<String, Map<String, Object>>> rows() {
        return new ArrayList<>(docs.entrySet());
    }

    /** Writes or, with null properties, removes a document; listeners hear of it after commit. */
    void write(String id, Map<String, Object> properties) throws CouchbaseLiteException {
        synchronized (this) {
            if (batchDepth > 0) {
                if (!beforeBatch.containsKey(id)) beforeBatch.put(id, docs.get(id));
                put(id, properties);
                return;
            }
            persist(id, properties);
            put(id, properties);
        }
        fire(Collections.singleton(id));
    }

    private void put(String id, Map<String, Object> properties) {
        if (properties == null) docs.remove(id);
        else docs.put(id, properties);
    }

    private void persist(String id, Map<String, Object> properties) throws CouchbaseLiteException {
        try {
            File f = new File(dir, URLEncoder.encode(id, "UTF-8") + ".json");
            if (properties == null) {
                Files.deleteIfExists(f.toPath());
                return;
            }
            File tmp = new File(dir, f.getName() + ".tmp");
            Files.write(tmp.toPath(), Values.toJson(properties).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot write document " + id + ": " + e.getMessage(), 12);
        }
    }

    /** Runs the work as one transaction: on failure every write in it is undone. */
    void batch(UnitOfWork<? extends Exception> work) throws Exception {
        Set<String> changed = new LinkedHashSet<>();
        synchronized (this) {
            batchDepth++;
            boolean done = false;
            try {
                work.run();
                done = true;
            } finally {
                if (--batchDepth == 0) {
                    changed.addAll(beforeBatch.keySet());
                    if (done) {
                        for (String id : changed) persist(id, docs.get(id));
                    } else {
                        for (Map.Entry<String, Map<String, Object>> e : beforeBatch.entrySet()) put(e.getKey(), e.getValue());
                        changed.clear();
                    }
                    beforeBatch.clear();
                }
            }
        }
        if (!changed.isEmpty()) fire(changed);
    }

    private void fire(Set<String> ids) {
        for (ChangeHook hook : hooks) hook.changed(ids);
    }
}

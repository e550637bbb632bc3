// Stand-in for the app's sync server (ServerUrlConfig.getCouchbaseUrl), the one the Couchbase Lite
// stand-in's Replicator talks to, kept in memory. Its protocol is this project's own, over HTTP
// (ws:// and wss:// URLs map to http:// and https://), with the session of a sync token the account
// server issued in the cookie SyncGatewaySession:
//   GET  /{db}/_changes?since=N[&feed=longpoll&timeout=ms] -> {"results": [{seq, id, rev, deleted, body}], "last_seq": M}
//   POST /{db}/_bulk_docs {"docs": [{id, rev (the revision the change is based on), deleted, body}]}
//        -> {"results": [{id, rev} or {id, status, error}]}
// Documents are kept by id with a revision counter. A user sees the documents they own and those of
// the shared albums they are in; local-only documents are refused.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class SyncGatewayServer extends StubServer {
    /** The shared albums a user (by owner id) may read and write; the account server sets it. */
    volatile Function<String, Set<String>> albumAccess = owner -> Collections.emptySet();

    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, Db> databases = new HashMap<>();

    public SyncGatewayServer() {
        route("GET", "/{db}/_changes", this::changes);
        route("POST", "/{db}/_bulk_docs", this::bulkDocs);
    }

    /** A new session for the user whose documents carry ownerId in "ownerId". */
    public String createSession(String ownerId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new User(ownerId));
        return token;
    }

    private Reply changes(Call c) throws InterruptedException {
        User user = user(c);
        Db db = db(c.path("db"));
        long since = parseLong(c.query("since"), 0);
        long timeout = "longpoll".equals(c.query("feed")) ? Math.min(parseLong(c.query("timeout"), 0), 60_000) : 0;
        long deadline = System.currentTimeMillis() + timeout;
        synchronized (db) {
            Set<String> albums = albumAccess.apply(user.ownerId);
            // Albums the user joined since their last look: all their documents are new to them.
            Set<String> seen = user.albumsSeen.computeIfAbsent(db, k -> new HashSet<>());
            seen.retainAll(albums);
            Set<String> joined = new HashSet<>(albums);
            joined.removeAll(seen);
            seen.addAll(joined);
            JsonArray results = new JsonArray();
            while (true) {
                List<Doc> docs = new ArrayList<>(db.docs.values());
                docs.sort((a, b) -> Long.compare(a.seq, b.seq));
                for (Doc doc : docs) {
                    if (!canSee(user, albums, doc) || doc.seq <= since && !joined.contains(doc.album()) && !joined.contains(doc.id)) continue;
                    JsonObject change = new JsonObject();
                    change.addProperty("seq", doc.seq);
                    change.addProperty("id", doc.id);
                    change.addProperty("rev", doc.rev);
                    change.addProperty("deleted", doc.deleted);
                    change.add("body", doc.body);
                    results.add(change);
                }
                long left = deadline - System.currentTimeMillis();
                if (results.size() > 0 || left <= 0) break;
                db.wait(left);
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            reply.addProperty("last_seq", db.seq);
            return Reply.json(200, reply);
        }
    }

    /** Stores each change based on the current revision; others get 409, refused ones 403. */
    private Reply bulkDocs(Call c) throws Exception {
        User user = user(c);
        Db db = db(c.path("db"));
        JsonElement request;
        try {
            request = JsonParser.parseString(c.text());
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null || !request.isJsonObject() || !request.getAsJsonObject().has("docs")) {
            throw Reply.error(400, "bad_request", "Expected {\"docs\": [...]}").fail();
        }
        JsonArray results = new JsonArray();
        synchronized (db) {
            Set<String> albums = albumAccess.apply(user.ownerId);
            for (JsonElement element : request.getAsJsonObject().getAsJsonArray("docs")) {
                JsonObject change = element.getAsJsonObject();
                JsonObject result = new JsonObject();
                String id = change.get("id").getAsString();
                result.addProperty("id", id);
                String refusal = store(db, user, albums, id, change);
                if (refusal == null) {
                    result.addProperty("rev", db.docs.get(id).rev);
                } else {
                    result.addProperty("status", refusal.startsWith("conflict") ? 409 : 403);
                    result.addProperty("error", refusal);
                }
                results.add(result);
            }
            db.notifyAll();
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return Reply.json(200, reply);
    }

    /** Stores one change, or says why not. */
    private String store(Db db, User user, Set<String> albums, String id, JsonObject change) {
        Doc doc = db.docs.get(id);
        boolean deleted = change.has("deleted") && change.get("deleted").getAsBoolean();
        JsonElement body = change.get("body");
        if (doc != null && !canSee(user, albums, doc)) return "forbidden: not your document";
        if (!deleted) {
            if (body == null || !body.isJsonObject()) return "forbidden: a document is an object";
            JsonObject object = body.getAsJsonObject();
            if ("localOnly".equals(string(object, "backupState"))) return "forbidden: local-only documents stay on the device";
            String owner = string(object, "ownerId");
            if (owner != null && !owner.equals(user.ownerId) && !albums.contains(string(object, "albumId")) && !albums.contains(id)) {
                return "forbidden: owned by another user";
            }
        }
        long base = change.has("rev") ? change.get("rev").getAsLong() : 0;
        if (base != (doc == null ? 0 : doc.rev)) return "conflict: the document has changed";
        if (doc == null) {
            doc = new Doc(id, user.ownerId);
            db.docs.put(id, doc);
        }
        doc.rev++;
        doc.seq = ++db.seq;
        doc.deleted = deleted;
        if (!deleted) doc.body = body.getAsJsonObject();
        return null;
    }

    private static boolean canSee(User user, Set<String> albums, Doc doc) {
        String owner = doc.body == null ? null : string(doc.body, "ownerId");
        return user.ownerId.equals(owner == null ? doc.writer : owner) || albums.contains(doc.id) || albums.contains(doc.album());
    }

    private User user(Call c) {
        String cookies = c.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                User user = pair.length == 2 && pair[0].equals("SyncGatewaySession") ? sessions.get(pair[1]) : null;
                if (user != null) return user;
            }
        }
        throw Reply.error(401, "unauthorized", "No valid session").fail();
    }

    private synchronized Db db(String name) {
        return databases.computeIfAbsent(name, k -> new Db());
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static final class User {
        final String ownerId;
        final Map<Db, Set<String>> albumsSeen = new ConcurrentHashMap<>();

        User(String ownerId) {
            this.ownerId = ownerId;
        }
    }

    private static final class Db {
        final Map<String, Doc> docs = new HashMap<>();
        long seq;
    }

    private static final class Doc {
        final String id, writer;
        long rev, seq;
        boolean deleted;
        JsonObject body;

        Doc(String id, String writer) {
            this.id = id;
            this.writer = writer;
        }

        String album() {
            return body == null ? null : string(body, "albumId");
        }
    }
}

// Stand-in for the app's files API servers (ServerUrlConfig.getFilesUrl, getLegacyFilesUploadUrl,
// apiUrl and baseUrl all point here), kept in memory per account (requests are signed; the
// AccountServer checks them): the rewrite's media metadata and its verification, the legacy files
// (content-addressed sub-chunks, file records listing their chunks, thumbnails and previews, their
// verification and download), the legacy manifests' event logs, and safe-send uploads and links.
// The rewrite's media bytes go to the storage service (StorageServer): this server names where a
// media file is to be uploaded, checks the stored bytes against the metadata and serves them back.
package server;

import org.msgpack.type.Value;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FilesServer extends StubServer {
    private static final String BUCKET = "media";
    private final AccountServer accounts;
    private final StorageServer storage;
    private final Map<String, Map<String, Map<String, String>>> media = new HashMap<>();
    private final Map<String, byte[]> subChunks = new HashMap<>();
    private final Map<String, LegacyFile> files = new HashMap<>();
    private final Map<String, List<Value>> manifests = new HashMap<>();
    private final Map<String, String> senders = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<String>> links = new HashMap<>();

    public FilesServer(AccountServer accounts, StorageServer storage) {
        this.accounts = accounts;
        this.storage = storage;
        route("PUT", "/v4_1/files/{file}/media/{type}/", this::putMediaMetadata);
        route("PUT", "/v4_1/files/{file}/verify/", this::verifyMedia);
        route("GET", "/v4_1/files/{file}/media/{type}/", this::getMedia);
        route("POST", "/safesend/v0/upload/", this::safeSendUpload);
        route("POST", "/safesend/v0/", this::safeSendLink);
        route("GET", "/safesend/v0/{link}/", this::safeSendList);
        route("GET", "/safesend/v0/{link}/{n}", this::safeSendFile);
        route("PUT", "/files/chunks/{chunk}/{sub}/", this::putSubChunk);
        route("PUT", "/{path+}/thumbnail/", c -> putPreview(c, "thumbnail"));
        route("PUT", "/{path+}/preview/", c -> putPreview(c, "preview"));
        route("GET", "/{path+}/verify/", this::verifyFile);
        route("GET", "/{path+}/thumbnail/", c -> getPreview(c, "thumbnail"));
        route("GET", "/{path+}/preview/", c -> getPreview(c, "preview"));
        route("GET", "/{path+}/chunks/{chunk}/", this::getChunk);
        route("PUT", "/{path+}/", c -> c.query("ts") != null ? manifestSegment(c) : putFile(c));
        route("GET", "/{path+}/", this::getFile);
    }

    // The rewrite's media: metadata by file and type

    /**
     * Records a file's media (sha1, etag, size): 201 when the storage holds its bytes, else 412 with the bucket
     * and key to upload them to; 409 with the values known when they differ.
     */
    private synchronized Reply putMediaMetadata(Call c) throws Exception {
        String key = accounts.accountOf(c) + "/" + c.path("file");
        Map<String, String> sent = new LinkedHashMap<>();
        sent.put("hash", c.required("sha1"));
        sent.put("etag", c.required("etag"));
        sent.put("size", String.valueOf(Long.parseLong(c.required("size"))));
        Map<String, Map<String, String>> types = media.computeIfAbsent(key, k -> new HashMap<>());
        Map<String, String> known = types.get(c.path("type"));
        if (known != null && !known.equals(sent)) {
            Map<String, Object> body = new LinkedHashMap<>(known);
            body.put("size", Long.parseLong(known.get("size")));
            return Reply.json(409, body);
        }
        types.put(c.path("type"), sent);
        if (stored(key, c.path("type"), sent) != null) return Reply.empty(201);
        Map<String, String> target = new LinkedHashMap<>();
        target.put("bucket", BUCKET);
        target.put("key", key + "/" + c.path("type"));
        return Reply.json(412, target);
    }

    /** The bytes the storage holds for a media type, when they are the ones its metadata describes. */
    private byte[] stored(String file, String type, Map<String, String> metadata) throws Exception {
        byte[] bytes = metadata == null ? null : storage.object(BUCKET, file + "/" + type);
        return bytes != null && bytes.length == Long.parseLong(metadata.get("size")) && sha1(bytes).equalsIgnoreCase(metadata.get("hash")) ? bytes : null;
    }

    /** A media type's bytes from the storage, from the offset a "Range: bytes=N-" asks for (206). */
    private synchronized Reply getMedia(Call c) throws Exception {
        String key = accounts.accountOf(c) + "/" + c.path("file");
        byte[] bytes = stored(key, c.path("type"), media.getOrDefault(key, new HashMap<>()).get(c.path("type")));
        if (bytes == null) throw Reply.error(404, "not_found", "No such media").fail();
        String range = c.header("Range");
        Matcher from = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        if (!from.matches()) return Reply.bytes(200, bytes, "application/octet-stream");
        int start = Integer.parseInt(from.group(1));
        if (start >= bytes.length) throw Reply.error(416, "bad_range", "Range not satisfiable").fail();
        return Reply.bytes(206, java.util.Arrays.copyOfRange(bytes, start, bytes.length), "application/octet-stream")
                .header("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
    }

    /** 200 when the storage holds every type sent as its metadata describes it, else 412 listing the missing ones. */
    private synchronized Reply verifyMedia(Call c) throws Exception {
        List<String> types = c.fields("type");
        if (types.isEmpty()) throw Reply.error(400, "missing_field", "Missing type").fail();
        String key = accounts.accountOf(c) + "/" + c.path("file");
        Map<String, Map<String, String>> known = media.getOrDefault(key, new HashMap<>());
        List<Map<String, String>> missing = new ArrayList<>();
        for (String type : types) if (stored(key, type, known.get(type)) == null) missing.add(java.util.Collections.singletonMap("type", type));
        return missing.isEmpty() ? Reply.empty(200) : Reply.json(412, missing);
    }

    // Legacy files: sub-chunks by hash, file records by path

    /** Stores a sub-chunk whose SHA-1 is its name. */
    private synchronized Reply putSubChunk(Call c) throws Exception {
        String account = accounts.accountOf(c);
        if (!sha1(c.body()).equalsIgnoreCase(c.path("sub"))) throw Reply.error(400, "hash_mismatch", "The sub-chunk does not match its hash").fail();
        subChunks.put(account + "/" + c.path("sub").toLowerCase(Locale.ROOT), c.body());
        return Reply.empty(201);
    }

    /**
     * Stores a file record whose body lists its chunks ({"chunks": [{hash, size, subchunks}]}) once
     * every sub-chunk is here; otherwise 412 with the chunks that are here as the keys of a map.
     */
    private synchronized Reply putFile(Call c) throws Exception {
        String account = accounts.accountOf(c);
        String fileHash = c.query("file_hash"), chunksMd5 = c.query("chunks_md5");
        if (fileHash == null || chunksMd5 == null) throw Reply.error(400, "missing_hash", "Missing file_hash or chunks_md5").fail();
        Map<String, List<String>> chunks = new LinkedHashMap<>();
        try {
            for (Value chunk : field(unpack(c.body()), "chunks").asArrayValue()) {
                List<String> subs = new ArrayList<>();
                for (Value sub : field(chunk, "subchunks").asArrayValue()) subs.add(sub.asRawValue().getString().toLowerCase(Locale.ROOT));
                chunks.put(field(chunk, "hash").asRawValue().getString(), subs);
            }
        } catch (RuntimeException e) {
            throw Reply.error(400, "bad_payload", "Expected {\"chunks\": [...]}").fail();
        }
        Map<String, Boolean> present = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> chunk : chunks.entrySet()) {
            if (chunk.getValue().stream().allMatch(sub -> subChunks.containsKey(account + "/" + sub))) present.put(chunk.getKey(), true);
        }
        if (present.size() < chunks.size()) return Reply.bytes(412, pack(present), "application/x-msgpack");
        LegacyFile former = files.get(account + "/" + c.path("path"));
        LegacyFile file = new LegacyFile(fileHash, chunksMd5, c.body(), chunks);
        if (former != null && former.fileHash.equals(fileHash)) file.previews.putAll(former.previews);
        files.put(account + "/" + c.path("path"), file);
        return Reply.empty(201);
    }

    private synchronized Reply putPreview(Call c, String kind) throws Exception {
        LegacyFile file = files.get(accounts.accountOf(c) + "/" + c.path("path"));
        if (c.header("X-KS-Hash") == null || c.body().length == 0) throw Reply.error(400, "missing_hash", "Missing X-KS-Hash or body").fail();
        if (file == null) throw Reply.error(404, "unknown_file", "No such file").fail();
        file.previews.put(kind, c.body());
        return Reply.empty(201);
    }

    private synchronized Reply getPreview(Call c, String kind) {
        LegacyFile file = files.get(accounts.accountOf(c) + "/" + c.path("path"));
        byte[] preview = file == null ? null : file.previews.get(kind);
        if (preview == null) throw Reply.error(404, "unknown_preview", "No such " + kind).fail();
        return Reply.bytes(200, preview, "application/octet-stream");
    }

    /** 200 when the file is here as described; 409 on another hash; 454, 455, 456 without thumbnail, preview, both. */
    private synchronized Reply verifyFile(Call c) {
        LegacyFile file = files.get(accounts.accountOf(c) + "/" + c.path("path"));
        if (file == null) throw Reply.error(404, "unknown_file", "No such file").fail();
        String hash = c.query("file_hash"), md5 = c.query("chunks_md5");
        if (hash != null && !hash.equals(file.fileHash) || md5 != null && !md5.equals(file.chunksMd5)) {
            throw Reply.error(409, "hash_mismatch", "The file here has other hashes").fail();
        }
        boolean thumbnail = file.previews.containsKey("thumbnail"), preview = file.previews.containsKey("preview");
        return Reply.empty(thumbnail && preview ? 200 : thumbnail ? 455 : preview ? 454 : 456);
    }

    private synchronized Reply getFile(Call c) {
        LegacyFile file = files.get(accounts.accountOf(c) + "/" + c.path("path"));
        if (file == null) throw Reply.error(404, "unknown_file", "No such file").fail();
        return Reply.bytes(200, file.payload, "application/x-msgpack");
    }

    /** A chunk of a file: its sub-chunks joined. */
    private synchronized Reply getChunk(Call c) throws Exception {
        String account = accounts.accountOf(c);
        LegacyFile file = files.get(account + "/" + c.path("path"));
        List<String> subs = file == null ? null : file.chunks.get(c.path("chunk"));
        if (subs == null) throw Reply.error(404, "unknown_chunk", "No such chunk").fail();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String sub : subs) out.write(subChunks.get(account + "/" + sub));
        return Reply.bytes(200, out.toByteArray(), "application/octet-stream");
    }

    // Legacy manifests: an event log per manifest

    /**
     * Appends the events sent (a list of maps; key 1 is an event's uuid, repeats are dropped) to the
     * manifest's log and answers with what the install lacks: the other installs' events after
     * position ts, then an acknowledgement (type 0, a uuid of no event) of its own events through its
     * range; X-Timestamp-Range is the log's new end. A ts past the end asks the install to sync again
     * from the start (451).
     */
    private synchronized Reply manifestSegment(Call c) throws Exception {
        long receivedAt = System.currentTimeMillis();
        List<Value> log = manifests.computeIfAbsent(accounts.accountOf(c) + "/" + c.path("path"), k -> new ArrayList<>());
        long ts, range;
        try {
            ts = Long.parseLong(c.query("ts"));
            range = Long.parseLong(c.query("range"));
        } catch (NumberFormatException e) {
            throw Reply.error(400, "bad_range", "ts and range are numbers").fail();
        }
        if (ts < 0 || ts > log.size()) throw Reply.error(451, "resync", "Unknown manifest version").fail();
        Value events = unpack(c.body());
        if (!events.isArrayValue()) throw Reply.error(400, "bad_body", "Expected a list of events").fail();
        Set<String> uuids = new HashSet<>();
        for (Value event : log) uuids.add(String.valueOf(field(event, 1L)));
        String install = accounts.installOf(c);
        for (Value event : events.asArrayValue()) {
            if (!event.isMapValue() || field(event, 1L) == null) throw Reply.error(400, "bad_event", "An event needs a uuid").fail();
            if (uuids.add(String.valueOf(field(event, 1L)))) {
                log.add(event);
                senders.put(String.valueOf(field(event, 1L)), install);
            }
        }
        // An install's own events are not sent back: it has them, or newer changes of its own.
        List<Object> reply = new ArrayList<>();
        for (Value event : log.subList((int) ts, log.size())) if (!install.equals(senders.get(String.valueOf(field(event, 1L))))) reply.add(event);
        Map<Long, Object> ack = new HashMap<>();
        ack.put(1L, UUID.randomUUID().toString());
        ack.put(2L, 0L);
        ack.put(3L, range);
        reply.add(ack);
        return Reply.bytes(200, pack(reply), "application/x-msgpack")
                .header("X-Timestamp-Range", String.valueOf(log.size()))
                .header("X-Server-Time1", String.valueOf(receivedAt))
                .header("X-Server-Time2", String.valueOf(System.currentTimeMillis()));
    }

    // Safe send: uploads, then one link that lists them

    private synchronized Reply safeSendUpload(Call c) throws Exception {
        String path = c.query("path");
        if (path == null || path.isEmpty() || path.contains("..") || c.body().length == 0) throw Reply.error(400, "bad_upload", "Missing path or body").fail();
        uploads.put(accounts.accountOf(c) + "/" + path, c.body());
        return Reply.empty(200);
    }

    /** Makes a link to files this account uploaded; the reply is the link. */
    private synchronized Reply safeSendLink(Call c) throws Exception {
        String account = accounts.accountOf(c);
        Map<?, ?> body;
        try {
            body = GSON.fromJson(c.text(), Map.class);
        } catch (RuntimeException e) {
            body = null;
        }
        Object sent = body == null ? null : body.get("links");
        if (!(sent instanceof List) || ((List<?>) sent).isEmpty()) throw Reply.error(400, "no_links", "Expected {\"links\": [...]}").fail();
        List<String> keys = new ArrayList<>();
        for (Object path : (List<?>) sent) {
            if (!uploads.containsKey(account + "/" + path)) throw Reply.error(400, "not_uploaded", "Not uploaded: " + path).fail();
            keys.add(account + "/" + path);
        }
        String link = UUID.randomUUID().toString();
        links.put(link, keys);
        return Reply.text(200, url() + "/safesend/v0/" + link + "/");
    }

    private synchronized Reply safeSendList(Call c) {
        List<String> keys = links.get(c.path("link"));
        if (keys == null) throw Reply.error(404, "unknown_link", "No such link").fail();
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) list.append(url()).append("/safesend/v0/").append(c.path("link")).append('/').append(i).append('\n');
        return Reply.text(200, list.toString());
    }

    private synchronized Reply safeSendFile(Call c) {
        List<String> keys = links.get(c.path("link"));
        int n;
        try {
            n = Integer.parseInt(c.path("n"));
        } catch (NumberFormatException e) {
            n = -1;
        }
        if (keys == null || n < 0 || n >= keys.size()) throw Reply.error(404, "unknown_file", "No such file").fail();
        return Reply.bytes(200, uploads.get(keys.get(n)), "image/jpeg");
    }

    private static Value field(Value map, Object key) {
        for (Map.Entry<Value, Value> e : map.asMapValue().entrySet()) {
            Value k = e.getKey();
            if (key instanceof Long ? k.isIntegerValue() && k.asIntegerValue().getLong() == (Long) key
                    : k.isRawValue() && k.asRawValue().getString().equals(key)) return e.getValue();
        }
        return null;
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) s.append(String.format(Locale.ROOT, "%02x", b));
        return s.toString();
    }

    private static final class LegacyFile {
        final String fileHash, chunksMd5;
        final byte[] payload;
        final Map<String, List<String>> chunks;
        final Map<String, byte[]> previews = new HashMap<>();

        LegacyFile(String fileHash, String chunksMd5, byte[] payload, Map<String, List<String>> chunks) {
            this.fileHash = fileHash;
            this.chunksMd5 = chunksMd5;
            this.payload = payload;
            this.chunks = chunks;
        }
    }
}

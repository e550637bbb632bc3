// Stand-in for the app's account API server (ServerUrlConfig.getAccountUrl), kept in memory: accounts
// and their devices, checked by each request's signature; access codes (mailed to mailedCode(email));
// tokens for the sync server (registered with the SyncGatewayServer) and storage; the account key;
// PIN sync; the account manifest's records (/v1/userlog/), whose new email records get a verification
// link mailed (mailedVerificationLink(email)), and the server's part of the legacy-to-rewrite
// migration; common login; payment checks; shared vaults; shared albums; support tickets; debug log
// uploads (kept by account key and name, read back with uploadedLog(key, name)).
package server;

import org.msgpack.type.Value;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class AccountServer extends StubServer {
    /** The account settings record (type 20, id "002") keeps the PIN hashes by lock type: real 22, decoy 23. */
    private static final String SETTINGS_RECORD = "002";
    private static final long SETTINGS_TYPE = 20, PIN_HASHES = 22, FAKE_PIN_HASHES = 23;
    /**
     * The account record (type 1, id "001") carries the account's tracking id (9) and sync id (13), its rewrite status
     * (14; 3 once migrated to the rewrite) and the server's migration status (60). Device records (type 6) carry their
     * install's migration status (40).
     */
    private static final String ACCOUNT_RECORD = "001";
    private static final long ACCOUNT_TYPE = 1, TRACKING_ID = 9, COUCHBASE_ID = 13, REWRITE_STATUS = 14, SERVER_MIGRATION = 60;
    private static final long DEVICE_TYPE = 6, CLIENT_MIGRATION = 40;
    /** Userlog record keys: client version, id, server version, deleted, type. */
    private static final long CLIENT_VERSION = 0, ID = 1, SERVER_VERSION = 2, DELETED = 3, TYPE = 4;
    /** Email records (type 5): the address (10) and its verification status (12: 0 new, 1 mailed, 2 verified). */
    private static final long EMAIL_TYPE = 5, EMAIL_ADDRESS = 10, EMAIL_STATUS = 12, EMAIL_NEW = 0, EMAIL_MAILED = 1, EMAIL_VERIFIED = 2;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String MSGPACK_TYPE = "application/x-msgpack";

    private final SyncGatewayServer syncGateway;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Device> sessions = new HashMap<>();
    private final Map<String, String> mail = new HashMap<>();
    private final Map<String, String> verificationMail = new HashMap<>();
    private final Map<String, Map.Entry<Account, String>> verifications = new HashMap<>();
    private final Map<String, Vault> vaults = new HashMap<>();
    private final Map<String, String> vaultInvites = new HashMap<>();
    private final Map<String, Album> albums = new HashMap<>();
    private final List<Object> tickets = new ArrayList<>();
    private final Map<String, byte[]> logs = new LinkedHashMap<>();
    private final Map<String, String> storageKeys = new HashMap<>();

    public AccountServer(SyncGatewayServer syncGateway) {
        this.syncGateway = syncGateway;
        syncGateway.albumAccess = this::albumsOf;
        route("POST", "/v1/signup/key/", c -> signup(c, 1));
        route("POST", "/v1/signup/", c -> signup(c, 0));
        route("POST", "/v1/account/device/", this::registerDevice);
        route("POST", "/v1/login/", this::login);
        route("POST", "/v1/account/access_code/", this::sendAccessCode);
        route("POST", "/v1/account/access_code/verify/", this::verifyAccessCode);
        route("GET", "/v1/account/key/", c -> Reply.bytes(200, pack(device(c).account.key.getPublic().getEncoded()), MSGPACK_TYPE));
        route("POST", "/v1/account/key/", this::decipher);
        route("POST", "/v1/account/pin/", c -> pin(c, false));
        route("POST", "/v1/account/pin/verify/", c -> pin(c, true));
        route("GET", "/v4/account/tokens/couchbase/", this::couchbaseToken);
        route("GET", "/v4_1/account/tokens/backblaze/", this::storageToken);
        route("POST", "/v1/login/common/", this::commonLogin);
        route("POST", "/v1/userlog/", this::userlog);
        route("GET", "/v1/email/verify/{code}/", this::verifyEmail);
        route("PUT", "/v1/payments/", this::payment);
        route("POST", "/photos/vaults/", this::createVault);
        route("GET", "/photos/vaults/", c -> Reply.json(200, device(c).account.vaults));
        route("POST", "/photos/vaults/{vault}/", this::inviteToVault);
        route("DELETE", "/photos/vaults/{vault}/", this::leaveVault);
        route("POST", "/photos/invite/{code}/", this::joinVault);
        route("POST", "/photos/albums/invite/{code}/", this::joinAlbum);
        route("POST", "/photos/albums/{album}/invites/", this::createAlbumInvite);
        route("GET", "/photos/albums/{album}/invites/", c -> Reply.json(200, ownedAlbum(c).liveInvites()));
        route("DELETE", "/photos/albums/{album}/invites/{code}/", this::deleteAlbumInvite);
        route("GET", "/photos/albums/{album}/chat_mode/", c -> albumMode(c, "chat_mode", false));
        route("PUT", "/photos/albums/{album}/chat_mode/", c -> albumMode(c, "chat_mode", true));
        route("GET", "/photos/albums/{album}/collaboration_mode/", c -> albumMode(c, "collaboration_mode", false));
        route("PUT", "/photos/albums/{album}/collaboration_mode/", c -> albumMode(c, "collaboration_mode", true));
        route("DELETE", "/photos/albums/{album}/members/{member}/", this::removeAlbumMember);
        route("DELETE", "/photos/albums/{album}/members/", this::removeAlbumMember);
        route("DELETE", "/photos/albums/{album}/", this::stopSharingAlbum);
        route("POST", "/zendesk/api/v2/tickets.json", this::ticket);
        route("PUT", "/debug/logs/{key}/{name}", this::uploadLog);
    }

    /** The last access code mailed to this address, or null: what the account's owner reads in their mail. */
    public synchronized String mailedCode(String email) {
        return mail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** The link of the last verification mail sent to this address, or null. */
    public synchronized String mailedVerificationLink(String email) {
        String code = verificationMail.get(email.trim().toLowerCase(Locale.ROOT));
        return code == null ? null : url() + "/v1/email/verify/" + code + "/";
    }

    /** The last log uploaded under this account key (tracking id) and name, as sent, or null. */
    public synchronized byte[] uploadedLog(String key, String name) {
        byte[] last = null;
        for (Map.Entry<String, byte[]> log : logs.entrySet()) if (log.getKey().startsWith(key + "/" + name + "/")) last = log.getValue();
        return last;
    }

    /** The support tickets received, as sent. */
    public synchronized List<Object> tickets() {
        return new ArrayList<>(tickets);
    }

    // Accounts and devices

    private synchronized Reply signup(Call c, int rewriteStatus) throws Exception {
        String app = c.required("app");
        PublicKey key = parsePem(c.required("key"));
        checkSigned(c, key);
        String email = c.required("email").trim().toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) throw error(404, "invalid_email", "No such mail domain");
        if (accounts.containsKey(email)) throw error(441, "email_taken", "An account uses this email");
        Account account = new Account(email, rewriteStatus);
        accounts.put(email, account);
        Device device = addDevice(app, key, account);
        issueToken(device);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("token", device.token);
        body.put("tracking_id", account.trackingId);
        body.put("couchbase_id", account.couchbaseId);
        body.put("vaults", account.vaults);
        body.put("vault", null);
        body.put("retention_experiment", null);
        return Reply.json(200, body);
    }

    /** Registers this install's key for an existing account and mails it an access code. */
    private synchronized Reply registerDevice(Call c) throws Exception {
        String app = c.required("app");
        PublicKey key = parsePem(c.required("public_key"));
        checkSigned(c, key);
        Account account = accounts.get(c.required("email").trim().toLowerCase(Locale.ROOT));
        if (account == null) throw error(440, "unknown_account", "No account uses this email");
        c.required("device_id");
        mailCode(addDevice(app, key, account));
        return Reply.empty(200);
    }

    private synchronized Reply login(Call c) throws Exception {
        Device device = devices.get(c.required("app"));
        if (device == null) throw error(403, "unknown_device", "This install has not been registered");
        checkSigned(c, device.key);
        if (device.code == null || !device.code.equals(c.required("code").trim())) throw error(400, "invalid_code", "Wrong or used access code");
        device.code = null;
        Account account = device.account;
        boolean firstTime = account.devices.stream().noneMatch(d -> d != device && d.token != null);
        issueToken(device);
        String invite = c.field("invite");
        if (invite != null && vaultInvites.containsKey(invite)) join(account, vaults.get(vaultInvites.get(invite)));
        Map<Object, Object> pins = account.pinHashes(PIN_HASHES);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("lock_type", pins.isEmpty() ? 0 : ((Number) pins.keySet().iterator().next()).intValue());
        body.put("token", device.token);
        body.put("tracking_id", account.trackingId);
        body.put("couchbase_id", account.couchbaseId);
        body.put("vault", account.vaults.isEmpty() ? null : account.vaults.get(0));
        body.put("vaults", account.vaults);
        body.put("first_time", firstTime);
        body.put("args", new HashMap<>());
        body.put("retention_experiment", null);
        body.put("rewrite_status", account.rewriteStatus);
        return Reply.json(200, body);
    }

    private synchronized Reply sendAccessCode(Call c) throws Exception {
        Device device = device(c);
        if (!device.app.equals(c.required("app"))) throw error(403, "wrong_app", "Not this install's id");
        c.required("reason");
        mailCode(device);
        return Reply.empty(200);
    }

    /** Checks a mailed access code; the reply is the install's token. */
    private synchronized Reply verifyAccessCode(Call c) throws Exception {
        Device device = device(c);
        if (!device.app.equals(c.required("app"))) throw error(403, "wrong_app", "Not this install's id");
        if (device.code == null || !device.code.equals(c.required("code").trim())) throw error(400, "invalid_code", "Wrong or used access code");
        device.code = null;
        return Reply.text(200, device.token);
    }

    /** Deciphers a blob enciphered with the account's public key (RSA, PKCS#1 padding). */
    private synchronized Reply decipher(Call c) throws Exception {
        Device device = device(c);
        byte[] plain;
        try {
            byte[] enciphered = MSGPACK.read(c.body()).asRawValue().getByteArray();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, device.account.key.getPrivate());
            plain = cipher.doFinal(enciphered);
        } catch (Exception e) {
            throw error(400, "bad_blob", "Not enciphered with this account's key");
        }
        return Reply.bytes(200, pack(plain), MSGPACK_TYPE);
    }

    /** Stores or checks a PIN (its digits joined by commas) of the real (0) or decoy (1) vault. */
    private synchronized Reply pin(Call c, boolean verify) throws Exception {
        Account account = device(c).account;
        String pin = c.required("pin");
        int lockType = c.requiredInt("lock_type"), pinType = c.requiredInt("pin_type");
        if (!pin.matches("\\d+(,\\d+)*") || pinType < 0 || pinType > 1) throw error(400, "bad_pin", "Bad PIN or PIN type");
        String hash = hex(MessageDigest.getInstance("SHA-256").digest(
                (account.trackingId + ":" + lockType + ":" + pin).getBytes(StandardCharsets.UTF_8)));
        long field = pinType == 0 ? PIN_HASHES : FAKE_PIN_HASHES;
        if (verify) {
            if (!hash.equals(account.pinHashes(field).get((long) lockType))) throw error(403, "wrong_pin", "The PIN does not match");
            return Reply.text(200, hash);
        }
        // One lock type at a time: the new PIN replaces the former ones of its vault.
        Map<Object, Object> hashes = new LinkedHashMap<>();
        hashes.put((long) lockType, hash);
        Map<Long, Object> values = new HashMap<>();
        values.put(TYPE, SETTINGS_TYPE);
        values.put(field, hashes);
        account.write(SETTINGS_RECORD, values, -1);
        return Reply.text(200, hash);
    }

    // Tokens

    private synchronized Reply couchbaseToken(Call c) {
        Account account = device(c).account;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("token", syncGateway.createSession(account.trackingId));
        body.put("couchbase_id", account.couchbaseId);
        return Reply.json(200, body);
    }

    /** Storage keys for the account, valid for expire_in_seconds (one hour by default, a week at most). */
    private synchronized Reply storageToken(Call c) {
        String account = device(c).account.trackingId;
        long seconds;
        try {
            seconds = c.query("expire_in_seconds") == null ? 3600 : Long.parseLong(c.query("expire_in_seconds"));
        } catch (NumberFormatException e) {
            seconds = -1;
        }
        if (seconds <= 0 || seconds > 7 * 86400) throw error(400, "bad_expiry", "expire_in_seconds out of range");
        Map<String, Object> body = new LinkedHashMap<>();
        String keyId = "K" + token(10);
        storageKeys.put(keyId, account);
        body.put("access_key_id", keyId);
        body.put("secret_access_key", token(20));
        body.put("expire_at", System.currentTimeMillis() / 1000 + seconds);
        return Reply.json(200, body);
    }

    /** The login the app shares with its sister apps: the account's email and tracking id. */
    private synchronized Reply commonLogin(Call c) {
        Account account = device(c).account;
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("email", account.email);
        file.put("tracking_id", account.trackingId);
        file.put("issued_at", System.currentTimeMillis() / 1000);
        return Reply.bytes(200, GSON.toJson(file).getBytes(StandardCharsets.UTF_8), "application/octet-stream");
    }

    // The account manifest: records by id with server versions

    /**
     * Applies the records the install sent ({id: {key: value}}, each with its client and server
     * version), then answers with every record of the account (a list of records packed in one raw
     * value, as the app reads byte bodies) and the manifest's revision.
     */
    private synchronized Reply userlog(Call c) throws Exception {
        Account account = device(c).account;
        Value sent = unpack(c.body());
        if (!sent.isMapValue()) throw error(400, "bad_body", "Expected a map of records");
        Map<String, Object> echo = new HashMap<>();
        for (Map.Entry<Value, Value> entry : sent.asMapValue().entrySet()) {
            String id = entry.getKey().asRawValue().getString();
            Map<Long, Object> values = new HashMap<>();
            for (Map.Entry<Value, Value> field : entry.getValue().asMapValue().entrySet()) {
                values.put(field.getKey().asIntegerValue().getLong(), field.getValue());
            }
            Object base = values.remove(SERVER_VERSION);
            long baseVersion = base instanceof Value && ((Value) base).isIntegerValue() ? ((Value) base).asIntegerValue().getLong() : 0;
            echo.put(id, values.remove(CLIENT_VERSION));
            values.remove(ID);
            Object deleted = values.remove(DELETED);
            if (deleted instanceof Value && ((Value) deleted).isBooleanValue() && ((Value) deleted).asBooleanValue().getBoolean()) {
                account.delete(id, baseVersion);
            } else if (!values.isEmpty()) {
                account.write(id, values, baseVersion);
                mailVerification(account, id);
            }
        }
        account.followMigration();
        List<Object> reply = new ArrayList<>();
        for (Map.Entry<String, Record> entry : account.records.entrySet()) {
            Record record = entry.getValue();
            Map<Long, Object> out = new LinkedHashMap<>();
            if (echo.get(entry.getKey()) != null) out.put(CLIENT_VERSION, echo.get(entry.getKey()));
            out.put(ID, entry.getKey());
            out.put(SERVER_VERSION, record.version);
            if (record.deleted) out.put(DELETED, true);
            else out.putAll(record.values);
            reply.add(out);
        }
        return Reply.bytes(200, pack(pack(reply)), MSGPACK_TYPE).header("X-Manifest-Version", String.valueOf(account.revision));
    }

    /** An email record the install left new (or set new again to resend) gets a link mailed to its address. */
    private void mailVerification(Account account, String id) {
        Record record = account.records.get(id);
        if (number(record.values.get(TYPE)) != EMAIL_TYPE || number(record.values.get(EMAIL_STATUS)) != EMAIL_NEW) return;
        String code = token(8);
        verificationMail.put(((Value) record.values.get(EMAIL_ADDRESS)).asRawValue().getString().trim().toLowerCase(Locale.ROOT), code);
        verifications.put(code, new java.util.AbstractMap.SimpleEntry<>(account, id));
        setEmailStatus(account, id, EMAIL_MAILED);
    }

    /** The link of a verification mail: its email record becomes verified. */
    private synchronized Reply verifyEmail(Call c) {
        Map.Entry<Account, String> record = verifications.remove(c.path("code"));
        if (record == null) throw error(404, "unknown_code", "Wrong or used verification link");
        setEmailStatus(record.getKey(), record.getValue(), EMAIL_VERIFIED);
        return Reply.text(200, "Your email address is verified");
    }

    private static void setEmailStatus(Account account, String id, long status) {
        Map<Long, Object> values = new HashMap<>();
        values.put(EMAIL_STATUS, status);
        account.write(id, values, -1);
    }

    private static long number(Object value) {
        return value instanceof Value && ((Value) value).isIntegerValue() ? ((Value) value).asIntegerValue().getLong()
                : value instanceof Number ? ((Number) value).longValue() : 0;
    }

    // Payments

    /**
     * Checks a store receipt for the product. No store can confirm a purchase here, so a well-formed
     * receipt is still answered as not paid (400).
     */
    private Reply payment(Call c) throws Exception {
        String product = c.query("product_id");
        if (product == null || !"google".equals(c.query("provider"))) throw error(422, "bad_request", "Missing product or unknown provider");
        Map<?, ?> receipt;
        try {
            receipt = GSON.fromJson(c.text(), Map.class);
        } catch (RuntimeException e) {
            receipt = null;
        }
        if (receipt == null) throw error(422, "malformed_receipt", "The receipt is not a store receipt");
        Object products = receipt.get("productIds");
        if (!product.equals(receipt.get("productId")) && !(products instanceof List && ((List<?>) products).contains(product))) {
            throw error(409, "wrong_product", "The receipt is for another product");
        }
        throw error(400, "unverified_purchase", "The store does not confirm this purchase");
    }

    // Shared vaults (legacy sharing)

    private synchronized Reply createVault(Call c) {
        Account account = device(c).account;
        String name = c.query("name");
        if (name == null || name.trim().isEmpty()) throw error(400, "missing_name", "A vault needs a name");
        Vault vault = new Vault(UUID.randomUUID().toString(), name);
        vaults.put(vault.id, vault);
        join(account, vault);
        return Reply.text(200, vault.id);
    }

    private synchronized Reply inviteToVault(Call c) {
        Vault vault = memberVault(c);
        String code = token(4);
        vaultInvites.put(code, vault.id);
        return Reply.text(200, code);
    }

    private synchronized Reply joinVault(Call c) {
        Account account = device(c).account;
        String id = vaultInvites.get(c.path("code"));
        if (id == null || !vaults.containsKey(id)) throw error(404, "unknown_invite", "No such invitation");
        join(account, vaults.get(id));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("vault", id);
        body.put("vaults", account.vaults);
        return Reply.json(200, body);
    }

    /** Leaves a vault; the last member leaving ends it. The reply lists the vaults the account is still in. */
    private synchronized Reply leaveVault(Call c) {
        Vault vault = memberVault(c);
        Account account = device(c).account;
        vault.members.remove(account);
        account.vaults.remove(vault.id);
        if (vault.members.isEmpty()) {
            vaults.remove(vault.id);
            vaultInvites.values().removeIf(vault.id::equals);
        }
        return Reply.json(200, account.vaults);
    }

    private Vault memberVault(Call c) {
        Vault vault = vaults.get(c.path("vault"));
        if (vault == null || !vault.members.contains(device(c).account)) throw error(404, "unknown_vault", "No such vault");
        return vault;
    }

    private void join(Account account, Vault vault) {
        vault.members.add(account);
        if (!account.vaults.contains(vault.id)) account.vaults.add(vault.id);
    }

    // Shared albums: the first account to share an album owns it

    private synchronized Reply createAlbumInvite(Call c) {
        String owner = device(c).account.trackingId;
        Album album = albums.computeIfAbsent(c.path("album"), id -> new Album(id, owner));
        if (!album.owner.equals(owner)) throw error(403, "not_owner", "Only the album's owner invites");
        Invite invite = new Invite(token(4), System.currentTimeMillis() / 1000 + 7 * 86400, "true".equals(c.query("reusable")));
        album.invites.put(invite.code, invite);
        return Reply.json(200, invite);
    }

    private synchronized Reply deleteAlbumInvite(Call c) {
        if (ownedAlbum(c).invites.remove(c.path("code")) == null) throw error(404, "unknown_invite", "No such invitation");
        return Reply.empty(204);
    }

    private synchronized Reply joinAlbum(Call c) {
        String member = device(c).account.trackingId;
        for (Album album : albums.values()) {
            Invite invite = album.invites.get(c.path("code"));
            if (invite == null) continue;
            if (invite.expires_at < System.currentTimeMillis() / 1000) throw error(410, "expired_invite", "The invitation has expired");
            if (album.owner.equals(member)) throw error(409, "own_album", "The owner can't join their own album");
            album.members.add(member);
            if (!invite.reusable) album.invites.remove(invite.code);
            return Reply.json(200, album.summary(null));
        }
        throw error(404, "unknown_invite", "No such invitation");
    }

    /**
     * Reads (members) or sets (owner) the album's chat or collaboration mode: 0 open, 1 closed or
     * owner only. Setting a mode of an album not yet shared shares it.
     */
    private synchronized Reply albumMode(Call c, String mode, boolean set) {
        if (set) albums.computeIfAbsent(c.path("album"), id -> new Album(id, device(c).account.trackingId));
        Album album = set ? ownedAlbum(c) : memberAlbum(c);
        if (set) {
            String value = c.query(mode);
            if (!"0".equals(value) && !"1".equals(value)) throw error(400, "bad_mode", "Unknown " + mode);
            album.modes.put(mode, Integer.parseInt(value));
        }
        return Reply.json(200, album.summary(mode));
    }

    /** The owner removes a member, or a member (no member in the path) leaves. */
    private synchronized Reply removeAlbumMember(Call c) {
        String member = c.path("member");
        Album album = member == null ? memberAlbum(c) : ownedAlbum(c);
        if (!album.members.remove(member == null ? device(c).account.trackingId : member)) throw error(404, "not_member", "Not a member of this album");
        return Reply.text(200, album.id);
    }

    private synchronized Reply stopSharingAlbum(Call c) {
        Album album = ownedAlbum(c);
        albums.remove(album.id);
        return Reply.text(200, album.id);
    }

    private Album ownedAlbum(Call c) {
        Album album = albums.get(c.path("album"));
        if (album == null) throw error(404, "unknown_album", "This album is not shared");
        if (!album.owner.equals(device(c).account.trackingId)) throw error(403, "not_owner", "Only the album's owner may do this");
        return album;
    }

    private Album memberAlbum(Call c) {
        Album album = albums.get(c.path("album"));
        String user = device(c).account.trackingId;
        if (album == null || !album.owner.equals(user) && !album.members.contains(user)) throw error(404, "unknown_album", "No such shared album");
        return album;
    }

    /** The ids of the shared albums this account owns or is a member of (the sync server's access rule). */
    synchronized Set<String> albumsOf(String trackingId) {
        Set<String> ids = new HashSet<>();
        for (Album album : albums.values()) {
            if (album.owner.equals(trackingId) || album.members.contains(trackingId)) ids.add(album.id);
        }
        return ids;
    }

    // Support tickets

    private synchronized Reply ticket(Call c) throws Exception {
        if (c.header("Authorization") != null) device(c);
        Map<?, ?> body;
        try {
            body = GSON.fromJson(c.text(), Map.class);
        } catch (RuntimeException e) {
            body = null;
        }
        Object ticket = body == null ? null : body.get("ticket");
        Object requester = ticket instanceof Map ? ((Map<?, ?>) ticket).get("requester") : null;
        Object comment = ticket instanceof Map ? ((Map<?, ?>) ticket).get("comment") : null;
        if (!(requester instanceof Map) || !EMAIL.matcher(String.valueOf(((Map<?, ?>) requester).get("email"))).matches()
                || !(comment instanceof Map) || ((Map<?, ?>) comment).get("body") == null) {
            throw error(422, "invalid_ticket", "A ticket needs a requester's email and a comment");
        }
        tickets.add(ticket);
        Map<String, Object> created = new LinkedHashMap<>();
        created.put("id", tickets.size());
        return Reply.json(201, java.util.Collections.singletonMap("ticket", created));
    }

    // Debug logs

    /** Keeps a log an install uploads under its account's key; the reply is the stored file's id ({file}). */
    private synchronized Reply uploadLog(Call c) throws Exception {
        if (!device(c).account.trackingId.equals(c.path("key"))) throw error(403, "wrong_key", "Not this account's key");
        String file = c.path("key") + "/" + c.path("name") + "/" + token(8);
        logs.put(file, c.body());
        return Reply.json(200, java.util.Collections.singletonMap("file", file));
    }

    // Signatures

    /** The device of a request signed with "Authorization: token:signature" over method, date, path and app id. */
    private Device device(Call c) {
        String authorization = c.header("Authorization");
        int colon = authorization == null ? -1 : authorization.indexOf(':');
        Device device;
        synchronized (this) {
            device = colon < 0 ? null : sessions.get(authorization.substring(0, colon));
        }
        if (device == null || !verify(c, device.key, authorization.substring(colon + 1), device.app)) {
            throw error(401, "unauthorized", "Unknown token or bad signature");
        }
        return device;
    }

    /** The tracking id of the account a storage key was issued to, or null (the storage stand-in checks with this). */
    synchronized String accountOfStorageKey(String keyId) {
        return storageKeys.get(keyId);
    }

    /** The tracking id of the account whose install signed the request (other servers check with this one). */
    String accountOf(Call c) {
        return device(c).account.trackingId;
    }

    /** The app id of the install that signed the request. */
    String installOf(Call c) {
        return device(c).app;
    }

    /** A request signed anonymously ("Signature" over method, date and path) by the given key. */
    private static void checkSigned(Call c, PublicKey key) {
        if (!verify(c, key, c.header("Signature"), null)) throw error(401, "bad_signature", "Bad request signature");
    }

    private static boolean verify(Call c, PublicKey key, String signature, String app) {
        String date = c.header("Date");
        if (date == null || signature == null) return false;
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update((c.method() + "\n" + date + "\n" + c.rawPath() + (app == null ? "" : "\n" + app)).getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static PublicKey parsePem(String pem) {
        try {
            byte[] der = Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw error(400, "bad_key", "Not an RSA public key");
        }
    }

    private Device addDevice(String app, PublicKey key, Account account) {
        Device former = devices.remove(app);
        if (former != null) {
            former.account.devices.remove(former);
            if (former.token != null) sessions.remove(former.token);
        }
        Device device = new Device(app, key, account);
        devices.put(app, device);
        account.devices.add(device);
        return device;
    }

    private void issueToken(Device device) {
        if (device.token != null) sessions.remove(device.token);
        device.token = token(24);
        sessions.put(device.token, device);
    }

    private void mailCode(Device device) {
        device.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        mail.put(device.account.email, device.code);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format(Locale.ROOT, "%02x", b));
        return s.toString();
    }

    private static Reply.Failure error(int status, String type, String message) {
        return Reply.error(status, type, message).fail();
    }

    private final class Account {
        /** The account's sync id is its tracking id: its documents carry the id its sync sessions open with. */
        final String email, trackingId = token(8), couchbaseId = trackingId;
        final int rewriteStatus;
        final KeyPair key;
        final List<Device> devices = new ArrayList<>();
        final List<String> vaults = new ArrayList<>();
        final Map<String, Record> records = new LinkedHashMap<>();
        long revision;

        Account(String email, int rewriteStatus) throws GeneralSecurityException {
            this.email = email;
            this.rewriteStatus = rewriteStatus;
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
            Map<Long, Object> ids = new HashMap<>();
            ids.put(TYPE, ACCOUNT_TYPE);
            ids.put(TRACKING_ID, trackingId);
            ids.put(COUCHBASE_ID, couchbaseId);
            ids.put(SERVER_MIGRATION, 1L);
            write(ACCOUNT_RECORD, ids, -1);
        }

        /**
         * The server's part of the migration to the rewrite, led by the status an install reports (a new account's
         * server status is synced, 1): eligible (2) gets the account's files prepared (4); prepared (3) and migrating
         * (4) get them migrated (7); migrated (5) and later mark the account migrated (8) and rewrite (3). An error
         * (-1) or synced (1) sets it back to synced, so the install can start again.
         */
        void followMigration() {
            for (Record record : new ArrayList<>(records.values())) {
                if (record.deleted || number(record.values.get(TYPE)) != DEVICE_TYPE || number(record.values.get(CLIENT_MIGRATION)) == 0) continue;
                long client = number(record.values.get(CLIENT_MIGRATION));
                long server = client <= 1 ? 1 : client == 2 ? 4 : client <= 4 ? 7 : 8;
                if (number(records.get(ACCOUNT_RECORD).values.get(SERVER_MIGRATION)) == server) continue;
                Map<Long, Object> values = new HashMap<>();
                values.put(SERVER_MIGRATION, server);
                if (server == 8) values.put(REWRITE_STATUS, 3L);
                write(ACCOUNT_RECORD, values, -1);
            }
        }

        /**
         * Writes the fields of a record that the install last saw at baseVersion (-1: the server's
         * own write). A field changed on the server since then keeps the server's value.
         */
        void write(String id, Map<Long, Object> values, long baseVersion) {
            Record record = records.computeIfAbsent(id, k -> new Record());
            revision++;
            for (Map.Entry<Long, Object> field : values.entrySet()) {
                Long changed = record.fieldVersions.get(field.getKey());
                if (baseVersion >= 0 && changed != null && changed > baseVersion) continue;
                record.values.put(field.getKey(), field.getValue());
                record.fieldVersions.put(field.getKey(), revision);
            }
            record.deleted = false;
            record.version = revision;
        }

        /** Deletes a record unless it changed on the server after the install's version. */
        void delete(String id, long baseVersion) {
            Record record = records.get(id);
            if (record == null || record.deleted || record.version > baseVersion) return;
            record.deleted = true;
            record.version = ++revision;
        }

        Map<Object, Object> pinHashes(long field) {
            Record settings = records.get(SETTINGS_RECORD);
            Object hashes = settings == null ? null : settings.values.get(field);
            Map<Object, Object> byLockType = new LinkedHashMap<>();
            // A map an install sent is a msgpack map value (itself a java.util.Map of values): read it as one.
            if (hashes instanceof Value && ((Value) hashes).isMapValue()) {
                for (Map.Entry<Value, Value> e : ((Value) hashes).asMapValue().entrySet()) {
                    if (e.getKey().isIntegerValue()) byLockType.put(e.getKey().asIntegerValue().getLong(), e.getValue().asRawValue().getString());
                }
            } else if (hashes instanceof Map) byLockType.putAll((Map<?, ?>) hashes);
            return byLockType;
        }
    }

    private static final class Record {
        final Map<Long, Object> values = new LinkedHashMap<>();
        final Map<Long, Long> fieldVersions = new HashMap<>();
        long version;
        boolean deleted;
    }

    private static final class Device {
        final String app;
        final PublicKey key;
        final Account account;
        String code, token;

        Device(String app, PublicKey key, Account account) {
            this.app = app;
            this.key = key;
            this.account = account;
        }
    }

    private static final class Vault {
        final String id, name;
        final Set<Account> members = new LinkedHashSet<>();

        Vault(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Album {
        final String id, owner;
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, Invite> invites = new LinkedHashMap<>();
        final Map<String, Integer> modes = new HashMap<>();

        Album(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }

        List<Invite> liveInvites() {
            long now = System.currentTimeMillis() / 1000;
            List<Invite> live = new ArrayList<>();
            for (Invite invite : invites.values()) if (invite.expires_at >= now) live.add(invite);
            return live;
        }

        /** {album_id, owner_id} and, when given, the mode's value (0 unless set). */
        Map<String, Object> summary(String mode) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("album_id", id);
            body.put("owner_id", owner);
            if (mode != null) body.put(mode, modes.getOrDefault(mode, 0));
            return body;
        }
    }

    /** Serialized as the app reads an invite: {code, expires_at, reusable}. */
    private static final class Invite {
        final String code;
        final long expires_at;
        final boolean reusable;

        Invite(String code, long expiresAt, boolean reusable) {
            this.code = code;
            this.expires_at = expiresAt;
            this.reusable = reusable;
        }
    }
}

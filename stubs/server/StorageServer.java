// Stand-in for the storage service the rewrite's media bytes go to (the S3-compatible service the app's
// S3 client uploads to; ServerUrlConfig.getStorageUrl points the client here), kept in memory: objects by
// bucket and key, written by the client's PutObject (a plain or an aws-chunked body, its Content-MD5
// checked, the ETag its MD5) and read back by the FilesServer, which serves media downloads. A request is
// accepted when its AWS4 credential is a storage key the AccountServer issued, for keys under the account
// that key belongs to.
package server;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StorageServer extends StubServer {
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");
    private final AccountServer accounts;
    private final Map<String, byte[]> objects = new HashMap<>();

    public StorageServer(AccountServer accounts) {
        this.accounts = accounts;
        route("PUT", "/{bucket}/{key+}", this::putObject);
    }

    /** The base URL by address: S3 clients put the bucket in the host name unless the endpoint is an IP address. */
    @Override
    public String url() {
        return super.url().replace("localhost", InetAddress.getLoopbackAddress().getHostAddress());
    }

    /** The bytes stored under the bucket and key, or null. */
    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** Every object stored. */
    public synchronized List<byte[]> objects() {
        return new ArrayList<>(objects.values());
    }

    private Reply putObject(Call c) throws Exception {
        String auth = c.header("Authorization");
        Matcher credential = CREDENTIAL.matcher(auth == null ? "" : auth);
        String account = credential.find() ? accounts.accountOfStorageKey(credential.group(1)) : null;
        if (account == null || !c.path("key").startsWith(account + "/")) throw s3Error(403, "AccessDenied", "Access Denied");
        String encoding = c.header("Content-Encoding"), contentSha = c.header("x-amz-content-sha256");
        boolean chunked = encoding != null && encoding.contains("aws-chunked") || contentSha != null && contentSha.startsWith("STREAMING-");
        byte[] bytes = chunked ? unchunk(c.body()) : c.body();
        byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
        String sentMd5 = c.header("Content-MD5");
        if (sentMd5 != null && !sentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
            throw s3Error(400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
        }
        synchronized (this) {
            objects.put(c.path("bucket") + "/" + c.path("key"), bytes);
        }
        StringBuilder etag = new StringBuilder();
        for (byte b : md5) etag.append(String.format(Locale.ROOT, "%02x", b));
        return Reply.empty(200).header("ETag", "\"" + etag + "\"");
    }

    /** The data of an aws-chunked body: chunks "hex-size;chunk-signature=…\r\n" data "\r\n", ended by a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String header = new String(body, at, eol - at, StandardCharsets.US_ASCII);
            int size;
            try {
                size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            } catch (NumberFormatException e) {
                throw s3Error(400, "IncompleteBody", "Malformed chunk header");
            }
            at = eol + 2;
            if (size == 0) break;
            if (at + size > body.length) throw s3Error(400, "IncompleteBody", "The request body ended inside a chunk");
            out.write(body, at, size);
            at += size + 2;
        }
        return out.toByteArray();
    }

    /** An error in the XML form S3 clients read (its code and message). */
    private static Reply.Failure s3Error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>0</RequestId></Error>";
        return Reply.bytes(status, xml.getBytes(StandardCharsets.UTF_8), "application/xml").fail();
    }
}

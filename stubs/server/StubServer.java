// Stand-in plumbing for the app's servers (no server of the app can be reached here): an HTTP server
// of the JDK on this machine's loopback address and an ephemeral port, with the routing the server
// stand-ins in this folder share.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A server on localhost: routes "METHOD /path/{name}/" patterns to handlers; close() stops it. */
public abstract class StubServer implements AutoCloseable {
    static final Gson GSON = new Gson();
    static final MessagePack MSGPACK = new MessagePack();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stub-server");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Route> routes = new ArrayList<>();

    protected StubServer() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** The base URL, e.g. "http://localhost:41234". */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Adds a route; "{name}" matches one path segment and "{name+}" one or more, read back with
     * Call.path(name). The first route that matches the path and method handles the call.
     */
    protected final void route(String method, String pattern, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)(\\+?)}").matcher(pattern);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start()))).append(m.group(2).isEmpty() ? "([^/]+)" : "(.+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = Reply.error(404, "not_found", "No such endpoint");
            String path = exchange.getRequestURI().getRawPath();
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) continue;
                if (!route.method.equals(exchange.getRequestMethod())) {
                    reply = Reply.error(405, "method_not_allowed", "Method not allowed");
                    continue;
                }
                Map<String, String> vars = new LinkedHashMap<>();
                for (int i = 0; i < route.names.size(); i++) vars.put(route.names.get(i), decode(m.group(i + 1)));
                reply = route.handler.handle(new Call(exchange, vars));
                break;
            }
        } catch (Reply.Failure failure) {
            reply = failure.reply;
        } catch (Exception e) {
            reply = Reply.error(500, "server_error", String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean noBody = reply.body.length == 0 || reply.status == 204 || reply.status == 304;
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Parses "a=1&b=2&b=3" into lists of values per name. */
    static Map<String, List<String>> parsePairs(String encoded) {
        Map<String, List<String>> pairs = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return pairs;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            pairs.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return pairs;
    }

    /** Packs null, Boolean, Number, String, byte[], msgpack Value, Map and List (nested) as msgpack. */
    static byte[] pack(Object value) throws IOException {
        BufferPacker packer = MSGPACK.createBufferPacker();
        write(packer, value);
        return packer.toByteArray();
    }

    private static void write(Packer packer, Object value) throws IOException {
        if (value == null) packer.writeNil();
        else if (value instanceof Value) packer.write((Value) value);
        else if (value instanceof Boolean) packer.write((boolean) (Boolean) value);
        else if (value instanceof Double || value instanceof Float) packer.write(((Number) value).doubleValue());
        else if (value instanceof Number) packer.write(((Number) value).longValue());
        else if (value instanceof byte[]) packer.write((byte[]) value);
        else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            packer.writeMapBegin(map.size());
            for (Map.Entry<?, ?> e : map.entrySet()) {
                write(packer, e.getKey());
                write(packer, e.getValue());
            }
            packer.writeMapEnd();
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            packer.writeArrayBegin(list.size());
            for (Object item : list) write(packer, item);
            packer.writeArrayEnd();
        } else packer.write(String.valueOf(value));
    }

    /** Reads a msgpack body; a body that arrives wrapped in one raw value is read through. */
    static Value unpack(byte[] body) throws IOException {
        Value value = MSGPACK.read(body);
        if (value.isRawValue()) {
            try {
                return MSGPACK.read(value.asRawValue().getByteArray());
            } catch (IOException | RuntimeException notWrapped) {
                return value;
            }
        }
        return value;
    }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    /** One request: its method, path, path variables, query, headers and body (read once). */
    static final class Call {
        final HttpExchange exchange;
        final Map<String, String> vars;
        final Map<String, List<String>> query;
        private byte[] body;
        private Map<String, List<String>> form;

        Call(HttpExchange exchange, Map<String, String> vars) {
            this.exchange = exchange;
            this.vars = vars;
            this.query = parsePairs(exchange.getRequestURI().getRawQuery());
        }

        String method() {
            return exchange.getRequestMethod();
        }

        String rawPath() {
            return exchange.getRequestURI().getRawPath();
        }

        String path(String name) {
            return vars.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        String text() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** All values of a form field (application/x-www-form-urlencoded body). */
        List<String> fields(String name) throws IOException {
            if (form == null) form = parsePairs(text());
            List<String> values = form.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        /** A form field, or null when it is missing. */
        String field(String name) throws IOException {
            List<String> values = fields(name);
            return values.isEmpty() ? null : values.get(0);
        }

        /** A form field that must be present and not blank: otherwise the call ends with 400. */
        String required(String name) throws IOException {
            String value = field(name);
            if (value == null || value.trim().isEmpty()) throw Reply.error(400, "missing_field", "Missing " + name).fail();
            return value;
        }

        /** A form field that must be a whole number: otherwise the call ends with 400. */
        int requiredInt(String name) throws IOException {
            try {
                return Integer.parseInt(required(name));
            } catch (NumberFormatException e) {
                throw Reply.error(400, "bad_field", name + " is not a number").fail();
            }
        }
    }

    /** A reply: status, content type, headers and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        static Reply empty(int status) {
            return new Reply(status, null, null);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(int status, byte[] body, String contentType) {
            return new Reply(status, contentType, body);
        }

        /** An error with the body the app's error parser reads: {"code", "type", "message"}. */
        static Reply error(int status, String type, String message) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", status);
            body.put("type", type);
            body.put("message", message);
            return json(status, body);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** Ends the handler with this reply. */
        Failure fail() {
            return new Failure(this);
        }

        static final class Failure extends RuntimeException {
            final Reply reply;

            Failure(Reply reply) {
                super(null, null, false, false);
                this.reply = reply;
            }
        }
    }
}

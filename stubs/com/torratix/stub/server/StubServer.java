/*
 * Stand-in for the app's servers: the API server (HTTP: JSON endpoints answering in the
 * {code, msg, data} envelope, file upload and download) and the IM server (TCP relay, ImRelay).
 * State lives in memory, seeded from stubs/server-seed.json; every reply is computed from it.
 * Start: java com.torratix.stub.server.StubServer <httpPort> <tcpPort> [seedFile]; tests call
 * StubServer.start(0, 0) and read httpPort()/tcpPort().
 */
package com.torratix.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

    public static final String SEED = "stubs/server-seed.json";

    /** Answers one request; the result becomes the envelope's data, a byte[] is sent as it is. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        /** Query parameters and the fields of a JSON body. */
        public final JsonObject params;
        public final byte[] body;

        Request(String method, String path, JsonObject params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            JsonElement value = params.get(name);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    /** Thrown by a handler: the reply carries this code and message. */
    public static final class Fail extends Exception {
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final Gson GSON = new Gson();

    /** The whole state: the seed's top-level arrays and objects, changed in place (lock on it). */
    public final JsonObject state;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer http;
    private ImRelay relay;

    StubServer(JsonObject state) {
        this.state = state;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : SEED);
        System.out.println("StubServer http " + server.httpPort() + " tcp " + server.tcpPort());
    }

    public static StubServer start(int httpPort, int tcpPort) throws IOException {
        return start(httpPort, tcpPort, SEED);
    }

    public static StubServer start(int httpPort, int tcpPort, String seedFile) throws IOException {
        StubServer server = new StubServer(JsonParser.parseString(Files.readString(Path.of(seedFile))).getAsJsonObject());
        // Route classes, one line each.
        UserRoutes.install(server);
        FileRoutes.install(server);
        NavRoutes.install(server);
        ChatRoutes.install(server);
        GroupRoutes.install(server);
        SyncRoutes.install(server);
        TranslateRoutes.install(server);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        server.relay = new ImRelay(server, tcpPort);
        return server;
    }

    public void stop() {
        http.stop(0);
        relay.close();
    }

    /** Pushes a server-made message to every connection of these users. */
    public void pushTo(List<String> uids, JsonObject msg) {
        relay.pushTo(uids, msg);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return relay.port();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort();
    }

    /** Registers a handler for a path; a path ending in "/" answers every path below it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public String nextId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** A top-level array of the state, created when missing. */
    public JsonArray list(String name) {
        synchronized (state) {
            if (!state.has(name)) state.add(name, new JsonArray());
            return state.getAsJsonArray(name);
        }
    }

    /** The first object of a state array whose field equals value, or null. */
    public JsonObject find(String list, String field, String value) {
        synchronized (state) {
            for (JsonElement e : list(list)) {
                JsonElement v = e.getAsJsonObject().get(field);
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
            }
            return null;
        }
    }

    public JsonObject user(String uid) throws Fail {
        JsonObject user = find("users", "userUid", uid);
        if (user == null) throw new Fail(404, "No such user: " + uid);
        return user;
    }

    private Handler handlerFor(String path) {
        Handler handler = routes.get(path);
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (handler == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) handler = e.getValue();
        }
        return handler;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json") && body.length > 0) {
            JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                    .forEach(e -> params.add(e.getKey(), e.getValue()));
        }
        JsonObject envelope = new JsonObject();
        Handler handler = handlerFor(path);
        try {
            if (handler == null) throw new Fail(404, "No route: " + path);
            Object result = handler.handle(new Request(exchange.getRequestMethod(), path, params, body));
            if (result instanceof byte[]) {
                replyFile(exchange, (byte[]) result);
                return;
            }
            envelope.addProperty("code", 200);
            envelope.addProperty("msg", "ok");
            envelope.add("data", GSON.toJsonTree(result));
        } catch (Fail f) {
            envelope.addProperty("code", f.code);
            envelope.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            envelope.addProperty("code", 500);
            envelope.addProperty("msg", String.valueOf(e));
        }
        reply(exchange, envelope.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** A file, or with "Range: bytes=from-[to]" that part of it (206), which lets downloads resume. */
    private static void replyFile(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        String[] bounds = range == null ? new String[]{"0", ""} : range.substring("bytes=".length()).split("-", 2);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, to + 1 - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, to + 1 - from);
        }
    }

    private static void reply(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

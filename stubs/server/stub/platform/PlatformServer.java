/*
 * Stand-in for the school platform's servers, which can't be had here: the REST services that
 * RESTUtil reaches (uc, eschool, cs, vedu, zone, askfor, kaoqing, tenthousand) and the web pages
 * the app opens. A JDK HttpServer on 127.0.0.1, started in-process by the tests and by the start
 * command; it keeps its data in memory, seeded from stubs/data/platform.json, and writes change what
 * later reads return. The system property estudent.host, which it sets, points the app at it.
 */
package stub.platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {

    /** The code the app reads as "token expired" (ErrorParseHelper). */
    public static final int TOKEN_EXPIRED = 40240001;
    public static final String HOST_PROPERTY = "estudent.host";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final File DATA_DIR = new File("stubs/data");
    static final File PAGES_DIR = new File("stubs/pages");

    /** The store: one JSON tree, read and written by the routes. */
    public final JsonObject store = new JsonObject();
    /** Issued access tokens and the account each belongs to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** Files uploaded through the Qiniu stand-in, by key. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final List<Route> routes = new ArrayList<Route>();
    private final HttpServer server;
    /** Every request seen, "METHOD path", for tests that check what the app asked for. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** The service calls being answered now. */
    private final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();

    public PlatformServer() throws IOException {
        reset();
        Routes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // the services' calls count; a file or page that goes out slowly is not an answer
                int call = exchange.getRequestURI().getPath().contains("/api/") ? 1 : 0;
                answering.addAndGet(call);
                try {
                    serve(exchange);
                } finally {
                    answering.addAndGet(-call);
                }
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "platform-stub");
                t.setDaemon(true);
                return t;
            }
        }));
    }

    /** Back to the seed data: the store is read anew and every token is dropped. */
    public void reset() throws IOException {
        synchronized (store) {
            for (String key : new ArrayList<String>(store.keySet())) {
                store.remove(key);
            }
            // platform.json first, then each area's seed file: a table that two files name gets the rows of both
            List<File> seeds = new ArrayList<File>();
            seeds.add(new File(DATA_DIR, "platform.json"));
            File[] files = DATA_DIR.listFiles();
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (f.getName().endsWith(".json") && !f.getName().equals("platform.json")) {
                    seeds.add(f);
                }
            }
            for (File f : seeds) {
                try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                    JsonObject seed = JsonParser.parseReader(r).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                        JsonElement have = store.get(e.getKey());
                        if (have != null && have.isJsonArray() && e.getValue().isJsonArray()) {
                            have.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                        } else if (have != null && have.isJsonObject() && e.getValue().isJsonObject()) {
                            for (Map.Entry<String, JsonElement> field : e.getValue().getAsJsonObject().entrySet()) {
                                have.getAsJsonObject().add(field.getKey(), field.getValue());
                            }
                        } else {
                            store.add(e.getKey(), e.getValue());
                        }
                    }
                }
            }
            tokens.clear();
            uploads.clear();
            requests.clear();
        }
    }

    /** Starts a server and points the app at it (system property estudent.host). */
    public static PlatformServer start() throws IOException {
        PlatformServer s = new PlatformServer();
        s.server.start();
        System.setProperty(HOST_PROPERTY, s.host());
        return s;
    }

    /** How many service calls the server is answering now, for tests that wait until the app has its answers. */
    public int answering() {
        return answering.get();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(HOST_PROPERTY);
    }

    /** Issues a token for an account, as a login does. */
    public String issueToken(String accountId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, accountId);
        return token;
    }

    // ------------------------------------------------------------------ routing

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A reply that a route writes itself (a file sent in parts), outside the store's lock. */
    interface Reply {
        void send(HttpExchange exchange) throws IOException;
    }

    static final class Route {
        final String method;
        final Pattern path;
        final boolean authorised;
        final Handler handler;

        Route(String method, String path, boolean authorised, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replaceAll("\\{[^/}]+\\}", "([^/]+)"));
            this.authorised = authorised;
            this.handler = handler;
        }
    }

    /**
     * A route that anyone may call. Paths are those after ".../api/", e.g. "uc/v0.1/login"; {x} is a
     * segment. A path that starts with "/" is matched against the whole path of a request without "/api/".
     */
    void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** A route that needs a valid accessToken header. */
    void guarded(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** A request, as a route sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final List<String> params = new ArrayList<String>();
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        /** The body's bytes, for uploads. */
        public final byte[] raw;
        final HttpExchange exchange;
        /** The account whose token came with the call (guarded routes). */
        public String accountId;

        Call(HttpExchange exchange, String path, byte[] raw) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded") ? parseForm(body) : new LinkedHashMap<String, String>();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(int i) {
            return params.get(i);
        }

        /** A value from the query, then the form. */
        public String arg(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** An error reply in the shape ErrorResp parses. */
    static final class Failure extends Exception {
        final int status;
        final int code;
        /** A reply in another service's shape (the IM server's {"details": ...}), sent as it is; null for ErrorResp's. */
        String body;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static Failure fail(int status, String message) {
        return new Failure(status, status * 100000 + 1, message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Qiniu's SDK takes a reply without a request id for one that didn't come from its service
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        try {
            String raw = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + raw);
            int api = raw.indexOf("/api/");
            String path = api < 0 ? raw : raw.substring(api + 5);
            while (path.endsWith("/") && path.length() > 1) {
                path = path.substring(0, path.length() - 1);
            }
            Call call = new Call(exchange, path, readBytes(exchange.getRequestBody()));
            for (Route route : routes) {
                if (route.path.pattern().startsWith("/") != (api < 0)) {
                    continue;
                }
                Matcher m = route.path.matcher(path);
                if (!route.method.equals(call.method) || !m.matches()) {
                    continue;
                }
                for (int i = 1; i <= m.groupCount(); i++) {
                    call.params.add(URLDecoder.decode(m.group(i), "UTF-8"));
                }
                if (route.authorised) {
                    String token = call.header("accessToken");
                    call.accountId = token == null ? null : tokens.get(token);
                    if (call.accountId == null) {
                        throw new Failure(401, TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                }
                Object result;
                synchronized (store) {
                    result = route.handler.handle(call);
                }
                if (result instanceof Reply) {
                    ((Reply) result).send(exchange);
                    return;
                }
                if (result instanceof byte[]) {
                    // a file's bytes (downloads)
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, ((byte[]) result).length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write((byte[]) result);
                    }
                    return;
                }
                reply(exchange, 200, result instanceof JsonElement ? result.toString() : GSON.toJson(result));
                return;
            }
            if (api < 0) {
                servePage(exchange, raw);
                return;
            }
            throw fail(404, "接口不存在：" + call.method + " " + path);
        } catch (Failure f) {
            if (f.body != null) {
                reply(exchange, f.status, f.body);
                return;
            }
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("requestId", UUID.randomUUID().toString());
            error.addProperty("errorMsg", f.getMessage());
            error.addProperty("develMsg", "biz-error");
            reply(exchange, f.status, error.toString());
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "{\"code\":50000001,\"errorMsg\":\"服务器内部错误\",\"develMsg\":\"inner-error\"}");
        }
    }

    private void servePage(HttpExchange exchange, String raw) throws IOException {
        File page = new File(PAGES_DIR, new File(raw).getName());
        byte[] bytes;
        if (page.isFile()) {
            bytes = Files.readAllBytes(page.toPath());
        } else {
            // "/news-3.html": the detail page of row 3 of the store's table "news"
            Matcher m = Pattern.compile("/(\\w+?)-(\\w+)\\.html").matcher(raw);
            JsonObject row = null;
            if (m.matches()) {
                for (String table : new String[]{m.group(1), m.group(1) + "s"}) {
                    if (store.has(table) && store.get(table).isJsonArray()) {
                        row = find(table, "id", m.group(2));
                    }
                }
            }
            if (row == null) {
                reply(exchange, 404, "{\"code\":40400001,\"errorMsg\":\"页面不存在\"}");
                return;
            }
            String title = row.has("title") ? row.get("title").getAsString() : "";
            String text = row.has("digest") ? row.get("digest").getAsString() : title;
            bytes = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a stray '%' in a raw value: keep it as it came
                map.put(pair, "");
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ store helpers

    JsonArray table(String name) {
        return store.getAsJsonArray(name);
    }

    /** A table's rows; a table the store doesn't have yet is made, empty. */
    List<JsonObject> rows(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : table(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** One more than the largest numeric value of a field in a table. */
    long nextId(String table, String field) {
        long max = 0;
        for (JsonObject row : rows(table)) {
            max = Math.max(max, Long.parseLong(row.get(field).getAsString()));
        }
        return max + 1;
    }

    /** The first row of a table whose field equals the value, or null. */
    JsonObject find(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows of a table whose field equals the value, in table order. */
    List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : rows(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                out.add(row);
            }
        }
        return out;
    }
}

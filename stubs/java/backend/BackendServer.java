/*
 * Replacement for the app's backend server, which can't be had: an in-memory HTTP server on
 * 127.0.0.1 (JDK HttpServer + Gson) that answers every endpoint the app calls. This file holds
 * start/stop, routing, the {"code","msg","data"} envelope, the token check, request parsing and a
 * small multipart/form-data parser. The endpoints are in AuthApi, UserApi, AgencyApi,
 * DiscussionApi and MessageApi; the state is in Store.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    public static final int OK = 200, AUTHENTICATION_FAILED = 401, ERROR = 500,
            PHONE_FORCED_OVER = 3001, WX_AUTH_CODE_INVALID = 3002, WX_NOT_BOUND = 3003;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler { Object handle(Req r); }

    /** A business error, sent as HTTP 200 with this code and message. */
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** A complete reply: a whole JSON body, or raw bytes. Anything else a handler returns is wrapped as data. */
    static final class Reply {
        final byte[] bytes; final String type;
        Reply(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final List<Object[]> routes = new ArrayList<>(); // {method, String[] segments, Handler}

    private BackendServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http; this.pool = pool; this.store = store;
    }

    public static BackendServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t;
            });
            BackendServer s = new BackendServer(http, pool, new Store());
            AuthApi.register(s); UserApi.register(s); AgencyApi.register(s);
            DiscussionApi.register(s); MessageApi.register(s);
            http.createContext("/", s::serve);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public Store store() { return store; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    void on(String method, String pattern, Handler h) { routes.add(new Object[]{method, pattern.split("/"), h}); }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            Req r = new Req(this, ex, body);
            synchronized (store) { reply = dispatch(ex.getRequestMethod(), path, r); }
        } catch (ApiError e) {
            reply = json(envelope(e.code, e.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(envelope(ERROR, "服务器内部错误", null));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(200, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            ex.getResponseBody().write(reply.bytes);
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(String method, String path, Req r) {
        String[] segs = path.split("/");
        for (Object[] route : routes) {
            String[] pat = (String[]) route[1];
            if (!route[0].equals(method) || pat.length != segs.length) continue;
            List<String> vars = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < pat.length && match; i++) {
                String seg = URLDecoder.decode(segs[i], StandardCharsets.UTF_8);
                if (pat[i].equals("{}")) vars.add(seg); else match = pat[i].equals(seg);
            }
            if (!match) continue;
            r.vars = vars;
            Object out = ((Handler) route[2]).handle(r);
            return out instanceof Reply ? (Reply) out : ok("操作成功", out);
        }
        Store.StoredFile f = "GET".equals(method) ? store.files.get("/" + path) : null;
        if (f != null) return new Reply(f.data, f.type);
        throw new ApiError(404, "接口不存在: " + method + " " + path);
    }

    // ---- envelope and JSON helpers shared by the endpoint classes -----------------------------

    static Map<String, Object> envelope(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    static Reply json(Object body) {
        return new Reply(GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
    }

    static Reply ok(String msg, Object data) { return json(envelope(OK, msg, data)); }

    /** Table envelope of the agency lists: rows and total at top level. */
    static Reply table(List<?> rows, int total) {
        return json(obj("code", OK, "msg", "查询成功", "total", total, "rows", rows));
    }

    /** Ordered map from key/value pairs; null values are left out (the app's org.json reads a JSON null as "null"). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static ApiError fail(String msg) { return new ApiError(ERROR, msg); }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number sent as a JSON number, numeric text or "5.0"; def when absent or not numeric. */
    static long num(String s, long def) {
        if (blank(s)) return def;
        try { return (long) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    /**
     * One cursor page of items already in display order. key gives each item's cursor value and
     * asc says whether keys rise along the list. nextCursor (a string) is left out on the last page.
     */
    static <T> Map<String, Object> page(List<T> items, ToLongFunction<T> key, boolean asc, String cursor,
                                        int pageSize, Function<T, Object> render) {
        long c = num(cursor, Long.MIN_VALUE);
        List<T> rest = new ArrayList<>();
        for (T t : items) {
            long k = key.applyAsLong(t);
            if (c == Long.MIN_VALUE || (asc ? k > c : k < c)) rest.add(t);
        }
        int size = Math.max(1, Math.min(pageSize, 1000));
        List<Object> list = new ArrayList<>();
        for (T t : rest.subList(0, Math.min(size, rest.size()))) list.add(render.apply(t));
        boolean hasNext = rest.size() > size;
        return obj("list", list, "hasNext", hasNext,
                "nextCursor", hasNext ? String.valueOf(key.applyAsLong(rest.get(size - 1))) : null);
    }

    // ---- request ----------------------------------------------------------------------------

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    static final class Req {
        final Store store;
        final String baseUrl, ip, contentType, authorization;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        List<String> vars;
        private JsonObject json;

        Req(BackendServer server, HttpExchange ex, byte[] body) {
            this.store = server.store;
            this.baseUrl = server.baseUrl();
            this.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            this.authorization = ex.getRequestHeaders().getFirst("Authorization");
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String var(int i) { return vars.get(i); }

        String q(String key) { return query.get(key); }

        int qInt(String key, int def) { return (int) num(q(key), def); }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    json = new JsonObject();
                }
            }
            return json;
        }

        /** The Authorization value without an optional "Bearer " prefix; null when absent. */
        String token() {
            if (blank(authorization)) return null;
            String t = authorization.trim();
            return t.regionMatches(true, 0, "Bearer ", 0, 7) ? t.substring(7).trim() : t;
        }

        Store.User userOrNull() { return store.userForToken(token()); }

        /** The caller; AUTHENTICATION_FAILED for a missing, unknown or ended token. */
        Store.User user() {
            Store.User u = userOrNull();
            if (u == null) throw new ApiError(AUTHENTICATION_FAILED, "登录已失效，请重新登录");
            return u;
        }

        /** The parts of a multipart/form-data body, as OkHttp's MultipartBody writes them. */
        List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (!bm.find()) return parts;
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                p.name = group(head, "(?i)content-disposition:.*?[; ]name=\"([^\"]*)\"");
                p.filename = group(head, "(?i)filename=\"([^\"]*)\"");
                p.type = group(head, "(?im)^content-type:\\s*(\\S+)");
                p.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                parts.add(p);
                pos = next;
            }
            return parts;
        }

        /** The first file part with this name, or the only file part; 500 when there is none. */
        Part file(String name) {
            List<Part> files = new ArrayList<>();
            for (Part p : parts()) if (p.filename != null) files.add(p);
            for (Part p : files) if (name.equals(p.name)) return p;
            if (files.size() == 1) return files.get(0);
            throw fail("请选择要上传的文件");
        }

        private static String group(String s, String regex) {
            Matcher m = Pattern.compile(regex).matcher(s);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}

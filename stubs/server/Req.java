/*
 * Backend stand-in: one HTTP request as a route handler sees it (query, form and JSON body
 * parameters, headers, the signed-in user) and the failures a handler can raise.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    /** A BaseBean answer with a non-zero code, or with status 401 an HTTP 401. */
    public static final class Fail extends RuntimeException {
        public final int code, status;

        public Fail(int code, String msg) {
            this(code, msg, 200);
        }

        Fail(int code, String msg, int status) {
            super(msg);
            this.code = code;
            this.status = status;
        }
    }

    public final String method, path;
    public final Store store;
    /** Query and form-encoded parameters (a name may repeat). */
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    /** Header names in lower case. */
    public final Map<String, String> headers;
    /** The JSON body, or JsonNull. */
    public final JsonElement body;
    /** The msg of a successful answer. */
    public String msg = "成功";

    Req(String method, String path, String query, Map<String, String> headers, String bodyText, Store store) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.store = store;
        parse(query);
        String type = headers.getOrDefault("content-type", "");
        JsonElement json = JsonNull.INSTANCE;
        if (type.contains("x-www-form-urlencoded")) parse(bodyText);
        else if (!bodyText.trim().isEmpty()) {
            try {
                json = JsonParser.parseString(bodyText);
            } catch (RuntimeException e) {
                throw new Fail(400, "请求格式错误");
            }
        }
        body = json;
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.computeIfAbsent(dec(k), x -> new ArrayList<>()).add(dec(v));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The JSON body as an object (empty when there is none). */
    public JsonObject json() {
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** A parameter from the query, the form or the JSON body's top level; null when absent. */
    public String str(String name) {
        List<String> v = params.get(name);
        if (v != null && !v.isEmpty()) return v.get(0);
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String str(String name, String def) {
        String v = str(name);
        return v == null ? def : v;
    }

    public List<String> strs(String name) {
        return params.getOrDefault(name, Collections.emptyList());
    }

    public int integer(String name, int def) {
        String v = str(name);
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, name + " 格式错误");
        }
    }

    /** A required parameter; a BaseBean failure when it is missing or empty. */
    public String need(String name) {
        String v = str(name);
        if (v == null || v.isEmpty()) throw new Fail(400, name + " 不能为空");
        return v;
    }

    /** The signed-in user, or null. */
    public JsonObject userOrNull() {
        return store.userOfToken(headers.get("authorization"));
    }

    /** The signed-in user; an HTTP 401 without a valid token. */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw new Fail(401, "未授权", 401);
        return u;
    }

    /** A link stored relative to the server, made absolute for the host the app called. */
    public String link(String path) {
        return path == null || path.isEmpty() || path.contains("://") ? path : "http://" + headers.get("host") + "/" + path;
    }

    /** One page of items by the page (from 1) and limit parameters. */
    public <T> List<T> page(List<T> items) {
        int limit = Math.max(1, integer("limit", 20)), from = (Math.max(1, integer("page", 1)) - 1) * limit;
        return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + limit)));
    }
}

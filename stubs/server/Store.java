/*
 * Backend stand-in: the server's state, in memory. Collections of JSON objects seeded from seed.json,
 * the tokens it issued, the SMS and image codes it generated, and its log.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {
    public static final Gson GSON = new Gson();
    public static final int TOKEN_SECONDS = 7200;

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** access token -> {user_id, expires (ms)} */
    private final Map<String, JsonObject> accessTokens = new HashMap<>();
    /** refresh token -> user id */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** key (e.g. "sms:138...", "img:<key>") -> code */
    public final Map<String, String> codes = new HashMap<>();
    /** externalkey accepted by connect/token instead of a password -> phone */
    public final Map<String, String> externalKeys = new HashMap<>();
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    Store(JsonObject seed) {
        data = seed;
    }

    static Store load() throws IOException {
        String path = System.getProperty("dnwx.seed", "stubs/server/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The whole store as JSON text. */
    public synchronized String json() {
        return data.toString();
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    // ---- collections

    /** The named collection; created empty when the seed has none. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    public synchronized List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    public synchronized JsonObject find(String name, String field, Object value) {
        String v = String.valueOf(value);
        for (JsonObject o : where(name, o -> o.has(field) && !o.get(field).isJsonNull()
                && o.get(field).getAsString().equals(v))) return o;
        return null;
    }

    /** Adds o to the collection, giving it a fresh "id" when it has none. */
    public synchronized JsonObject insert(String name, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", newId());
        list(name).add(o);
        return o;
    }

    public synchronized boolean remove(String name, JsonObject o) {
        return list(name).remove(o);
    }

    public String newId() {
        return UUID.randomUUID().toString();
    }

    /** A JSON object from name/value pairs. */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    // ---- users and tokens

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored password may be plain or an MD5 hex; the app sends either form. */
    public boolean passwordMatches(JsonObject user, String given) {
        if (given == null || !user.has("password")) return false;
        String stored = user.get("password").getAsString();
        return stored.equals(given) || stored.equalsIgnoreCase(md5(given)) || given.equalsIgnoreCase(md5(stored));
    }

    /** Issues a token pair for the user: {access_token, expires_in, token_type, refresh_token, scope}. */
    public synchronized JsonObject issueTokens(String userId) {
        String access = token(), refresh = token();
        accessTokens.put(access, obj("user_id", userId, "expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        refreshTokens.put(refresh, userId);
        log("token issued for user " + userId);
        return obj("access_token", access, "expires_in", TOKEN_SECONDS, "token_type", "Bearer",
                "refresh_token", refresh, "scope", "api offline_access");
    }

    /** Trades a refresh token for a new pair; null when the refresh token is unknown. */
    public synchronized JsonObject refresh(String refreshToken) {
        String userId = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        return userId == null ? null : issueTokens(userId);
    }

    /** The user an unexpired access token belongs to, or null. Accepts "Bearer x" and "x". */
    public synchronized JsonObject userOfToken(String header) {
        if (header == null) return null;
        String t = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
        JsonObject entry = accessTokens.get(t);
        if (entry == null || entry.get("expires").getAsLong() < System.currentTimeMillis()) return null;
        return find("users", "id", entry.get("user_id").getAsString());
    }

    /** Expires every access token; with refreshToo the refresh tokens stop working as well. */
    public synchronized void expireTokens(boolean refreshToo) {
        accessTokens.clear();
        if (refreshToo) refreshTokens.clear();
        log("tokens expired" + (refreshToo ? " (refresh tokens too)" : ""));
    }

    private String token() {
        return new BigInteger(160, random).toString(16);
    }

    // ---- SMS and image codes

    /** Generates, keeps and logs a numeric code of the given length under key. */
    public synchronized String newCode(String key, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(random.nextInt(10));
        codes.put(key, sb.toString());
        log("code " + key + " = " + sb);
        return sb.toString();
    }

    /** True when given matches the code kept under key; a matched code is used up. */
    public synchronized boolean checkCode(String key, String given) {
        String code = codes.get(key);
        if (code == null || !code.equalsIgnoreCase(given == null ? "" : given.trim())) return false;
        codes.remove(key);
        return true;
    }
}

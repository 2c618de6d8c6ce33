/*
 * Stand-in for the map service on api.transfer.example, keyserver.example and service.example
 * (port 28087): generate_key maps a new key to a value for a signed-in token, get_value hands the
 * value over and the key is gone, exist_key tells whether a key still stands. Keys lapse after
 * 30 minutes. Requests carry an MD5 sign over app id, type, time and parameters.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Every route parses the body with SignService.request, checks an MD5 hex sign over appid|type|ts
 * and the call's parameters, and answers HTTP 200 with the outcome code in the body. Keys are
 * random six-digit strings, redrawn on collision through putIfAbsent. Lapsed entries are dropped
 * only when looked up, and getValue's remove(key, e) hands a value to one reader only. register
 * must run before generate, since it sets sign.
 */
public class MapService {
    private static final String BASE = "/api/20086/v1/map/";
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private SignService sign;
    public long lapseMillis = 30 * 60 * 1000L;

    private static class Entry {
        final String value;
        final long created = System.currentTimeMillis();

        Entry(String value) {
            this.value = value;
        }
    }

    void register(StubServer s) {
        sign = s.sign;
        route(s, "generate_key", this::generate);
        route(s, "get_value", this::getValue);
        route(s, "exist_key", this::exist);
    }

    private static void route(StubServer s, String name, Function<JsonObject, JsonObject> answer) {
        s.handle(BASE + name, ex -> StubServer.send(ex, 200, answer.apply(SignService.request(ex)).toString()));
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static boolean signed(JsonObject req, String... params) {
        StringBuilder sb = new StringBuilder().append(str(req, "appid")).append('|').append(str(req, "type")).append('|').append(str(req, "ts"));
        for (String p : params) {
            sb.append('|').append(p);
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(str(req, "sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        if (data != null) a.add("data", data);
        return a;
    }

    /** The entry of a key that still stands; a lapsed one is dropped. */
    private Entry standing(String key) {
        Entry e = entries.get(key);
        if (e != null && System.currentTimeMillis() - e.created >= lapseMillis) {
            entries.remove(key, e);
            return null;
        }
        return e;
    }

    public JsonObject generate(JsonObject req) {
        String token = str(req, "token");
        if (!signed(req, token, str(req, "value"))) return answer(403, "bad sign", null);
        if (!sign.isToken(token)) return answer(401, "not signed in", null);
        String key;
        do {
            key = String.format("%06d", random.nextInt(1000000));
        } while (entries.putIfAbsent(key, new Entry(str(req, "value"))) != null);
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        return answer(200, "OK", data);
    }

    public JsonObject getValue(JsonObject req) {
        String key = str(req, "key");
        if (!signed(req, key)) return answer(403, "bad sign", null);
        Entry e = standing(key);
        if (e == null || !entries.remove(key, e)) return answer(404, "no such key", null);
        JsonObject data = new JsonObject();
        data.addProperty("value", e.value);
        return answer(200, "OK", data);
    }

    public JsonObject exist(JsonObject req) {
        String key = str(req, "key");
        if (!signed(req, key)) return answer(403, "bad sign", null);
        JsonObject data = new JsonObject();
        data.addProperty("exist", standing(key) != null);
        return answer(200, "OK", data);
    }
}

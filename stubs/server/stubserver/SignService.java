/*
 * Stand-in for the app's sign-in, licence and pay service (a sign-in/billing service is not
 * rebuilt). It keeps accounts (register, login, device registration by MAC, token), but its
 * licence answer always refuses (state -3, unpaid) and a card payment always comes back unpaid.
 * Method "1-1-8" answers the channel list from stubs/data/channels.json.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class SignService {
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    void register(StubServer s) {
        route(s, "/api/v1/login", this::login);
        route(s, "/api/v1/register", this::register);
        route(s, "/api/v1/device", this::device);
        route(s, "/api/v1/pay", this::pay);
        route(s, "/api/v1/oth", this::oth);
    }

    private static void route(StubServer s, String path, Function<JsonObject, JsonObject> answer) {
        s.handle(path, ex -> StubServer.send(ex, 200, answer.apply(request(ex)).toString()));
    }

    public static JsonObject request(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject state(int state, String head, String tips) {
        JsonObject a = new JsonObject();
        a.addProperty("state", state);
        a.addProperty("head", head);
        a.addProperty("tips", tips);
        return a;
    }

    /** The answer for an accepted account: a new token, and the licence refused. */
    private JsonObject signedIn(String id) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        JsonObject a = state(-3, "Licence", "Account " + id + " has no paid licence. Please pay with a card.");
        a.addProperty("token", token);
        a.addProperty("expires", 3600);
        a.addProperty("expired", false);
        return a;
    }

    public JsonObject login(JsonObject req) {
        String id = str(req, "id");
        String ps = str(req, "ps");
        if (id.isEmpty() || !ps.equals(accounts.get(id))) {
            return state(-9, "Sign-in", "Unknown account or wrong password.");
        }
        return signedIn(id);
    }

    public JsonObject register(JsonObject req) {
        String id = str(req, "id");
        String ps = str(req, "ps");
        if (!id.matches("[A-Za-z0-9]{4,32}") || !ps.matches("[0-9]{6,9}")) {
            return state(-9, "Registration", "The account needs 4 to 32 letters or digits and a password of 6 to 9 digits.");
        }
        if (accounts.putIfAbsent(id, ps) != null) {
            return state(-9, "Registration", "Account " + id + " already exists.");
        }
        return signedIn(id);
    }

    /** -5: no account for this device yet (register it); -8: the device's account exists (sign in). */
    public JsonObject device(JsonObject req) {
        String mac = str(req, "mac");
        if (mac.isEmpty()) {
            return state(-9, "Device", "The device has no MAC address.");
        }
        return accounts.containsKey(mac) ? state(-8, "Device", "Signing in with this device.")
                : state(-5, "Device", "Registering this device.");
    }

    public JsonObject pay(JsonObject req) {
        JsonObject a = new JsonObject();
        a.addProperty("paid", false);
        a.addProperty("msg", tokens.containsKey(str(req, "token")) ? "Card " + str(req, "card") + " was not accepted." : "Not signed in.");
        return a;
    }

    public JsonObject oth(JsonObject req) {
        JsonObject a = new JsonObject();
        if (!tokens.containsKey(str(req, "token"))) {
            a.addProperty("code", 401);
        } else if ("1-1-8".equals(str(req, "method"))) {
            try {
                String list = StubServer.readData("channels.json");
                a.addProperty("code", list == null ? 404 : 200);
                a.addProperty("data", list);
            } catch (IOException e) {
                a.addProperty("code", 500);
            }
        } else {
            a.addProperty("code", 404);
        }
        return a;
    }

    public boolean isToken(String token) {
        return tokens.containsKey(token);
    }
}

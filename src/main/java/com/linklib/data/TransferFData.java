/*
 * Builds signed JSON requests for the map service. Callers set the parameters first, then
 * createSign stamps app id, type and the current time and computes the sign over them. The make
 * methods then write the four signed fields plus the parameters under the names each request kind
 * expects.
 */
package com.linklib.data;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A signed request of the map service: one parameter (a key) for get_value and exist_key, two
 * (token, value) for generate_key. The sign is the MD5 of app id, type, time and parameters.
 */
public class TransferFData {
    private String[] params = new String[0];
    private String appId;
    private int type;
    private long ts;
    private String sign;

    public void createParams(String... params) {
        this.params = params;
    }

    public void createSign(String appId, int type) {
        this.appId = appId;
        this.type = type;
        // Seconds, not milliseconds, and this same value goes both into the sign and into the "ts"
        // field.
        this.ts = System.currentTimeMillis() / 1000;
        // The sign covers params as they stand now, so createParams must come first; changing
        // params afterwards leaves a stale sign.
        this.sign = sign(appId, type, ts, params);
    }

    public static String sign(String appId, int type, long ts, String... params) {
        // Fields are joined with "|": appId "a", type 1, ts 100 and params "k" hash the text
        // "a|1|100|k".
        StringBuilder sb = new StringBuilder().append(appId).append('|').append(type).append('|').append(ts);
        for (String p : params) {
            sb.append('|').append(p);
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the digest as positive, and %032x keeps leading zeros, so the
            // result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject base() {
        JsonObject json = new JsonObject();
        json.addProperty("appid", appId);
        json.addProperty("type", type);
        json.addProperty("ts", ts);
        json.addProperty("sign", sign);
        return json;
    }

    public String makeOthJson() {
        JsonObject json = base();
        // With no parameters the key is sent as "" rather than left out.
        json.addProperty("key", params.length > 0 ? params[0] : "");
        return json.toString();
    }

    public String makeGenerateJson() {
        JsonObject json = base();
        json.addProperty("token", params.length > 0 ? params[0] : "");
        json.addProperty("value", params.length > 1 ? params[1] : "");
        return json.toString();
    }
}

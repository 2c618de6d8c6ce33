/*
 * Parses text and reads object members through two private steps: parse turns text into an element
 * and get removes missing and JSON-null members. Each public reader then checks the element's kind
 * before converting it.
 */
package com.linklib.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson lookups that answer null, 0 or false instead of throwing on a missing or malformed value.
 */
public class JsonHelper {
    private static JsonElement parse(String json) {
        try {
            // Null or empty text gives null without calling Gson; malformed text makes Gson throw,
            // which the catch also turns into null.
            return json == null || json.isEmpty() ? null : JsonParser.parseString(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonElement get(JsonObject obj, String key) {
        JsonElement e = obj == null ? null : obj.get(key);
        // A member written as null is treated like a missing one, so {"k":null} reads as null, 0
        // or false.
        return e == null || e.isJsonNull() ? null : e;
    }

    public static JsonObject getAsObject(String json) {
        JsonElement e = parse(json);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonObject getAsObject(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getAsArray(String json) {
        JsonElement e = parse(json);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static JsonArray getAsArray(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static String getAsString(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        // Numbers and booleans come back as text, so {"id":5} gives "5"; an object or array gives
        // null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    public static int getAsInt(JsonObject obj, String key) {
        try {
            JsonElement e = get(obj, key);
            // A numeric string converts, so "12" gives 12, while "abc" or true throws
            // NumberFormatException and gives 0.
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getAsLong(JsonObject obj, String key) {
        try {
            JsonElement e = get(obj, key);
            // Same rules as getAsInt, so "expires":"3600" gives 3600 and an unreadable value gives
            // 0.
            return e != null && e.isJsonPrimitive() ? e.getAsLong() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getAsBoolean(JsonObject obj, String key) {
        JsonElement e = get(obj, key);
        // A string reads through Boolean.parseBoolean, so "true" gives true while "yes" or 1 gives
        // false.
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }
}

package com.velvatra.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON to and from objects with Gson.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /**
     * Parses json into an object of the class. Throws com.google.gson.JsonParseException (a
     * RuntimeException) on malformed text; null or empty text gives null.
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Parses a JSON object into a map; string values stay strings.
     */
    public static Map<String, Object> jsonToMap(String json) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return GSON.fromJson(json, type);
    }

    /**
     * Serialises the object's fields. An org.json.JSONObject comes out as its fields too, i.e.
     * {"nameValuePairs":{...}}, which is what the upload callbacks read back.
     */
    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}

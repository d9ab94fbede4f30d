package com.rennevan.visit.im;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The Gson used for MQTT message bodies.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object in json, or null when json is not a valid message of that class. */
    public static <T> T parseAll(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

package com.syvotec.wozhuan3.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvotec.wozhuan3.domain.SendWebRequest;

import java.util.List;
import java.util.Map;

public class JsonMapUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    /**
     * A JSON object as a map; JSON true and false become Boolean values. Null for empty text.
     */
    public static Map<String, Object> parseMap(String json) {
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /** A JSON list of web requests (the FWD_WEB_TODOS list). Null for empty text. */
    public static List<SendWebRequest> parseList(String json) {
        return gson.fromJson(json, new TypeToken<List<SendWebRequest>>() {
        }.getType());
    }

    public static String toJsonList(List<SendWebRequest> list) {
        return gson.toJson(list);
    }
}

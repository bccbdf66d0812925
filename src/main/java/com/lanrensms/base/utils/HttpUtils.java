package com.lanrensms.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.syvotec.wozhuan3.utils.HttpClient;

import http.HttpResponse;

public class HttpUtils {
    /**
     * Sends body to url, with params added to the URL's query. An empty contentType sends JSON;
     * get sends a GET without a body instead of a POST. Returns null when the server cannot be
     * reached.
     */
    public static HttpResponse send(Context context, String url, Map<String, String> params, String body, String contentType, boolean get) {
        StringBuilder target = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() != null) {
                target.append(sep).append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
                sep = '&';
            }
        }
        try {
            HttpURLConnection conn = HttpClient.open(target.toString());
            if (get) {
                conn.setRequestMethod("GET");
            } else {
                HttpClient.write(conn, contentType.isEmpty() ? "application/json; charset=utf-8" : contentType, body);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                return new HttpResponse(code, null);
            }
            return new HttpResponse(code, HttpClient.read(conn));
        } catch (IOException e) {
            Log.e("HttpUtils", "send to " + url + " failed", e);
            return null;
        }
    }
}

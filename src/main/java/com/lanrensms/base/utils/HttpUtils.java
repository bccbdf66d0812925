package com.lanrensms.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import http.HttpResponse;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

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
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target.toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(get ? "GET" : "POST");
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType.isEmpty() ? "application/json; charset=utf-8" : contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return new HttpResponse(code, null);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return new HttpResponse(code, buf.toString("UTF-8"));
            }
        } catch (IOException e) {
            Log.e("HttpUtils", "send to " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

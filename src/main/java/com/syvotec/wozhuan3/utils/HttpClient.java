package com.syvotec.wozhuan3.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the cloud server. A server that cannot be reached or answers other than 2xx is an
 * exception.
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 15000;

    public String post(Context context, String url, String body) throws IOException {
        HttpURLConnection conn = open(url);
        write(conn, "application/json; charset=utf-8", body);
        return read(conn);
    }

    public String get(Context context, String url) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("GET");
            return read(conn);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A connection with the client's timeouts. */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    /** Posts the body as the given content type. */
    public static void write(HttpURLConnection conn, String contentType, String body) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The body of a 2xx answer; another status is an IOException. Closes the connection. */
    public static String read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + conn.getURL());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}

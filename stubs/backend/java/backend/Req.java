// Stand-in for the app's backend (not available here): one parsed HTTP request (query, JSON/form/multipart body, token).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A request as the handlers see it: every query, form and JSON key merged into one lookup. */
final class Req {
    /** One uploaded file of a multipart body. */
    static final class Part {
        final String name, fileName, contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name; this.fileName = fileName; this.contentType = contentType; this.bytes = bytes;
        }
    }

    final String method, path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    JsonObject json = new JsonObject();
    final List<Part> files = new ArrayList<>();
    final String headerToken, cookieToken;
    String bodyError;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        parsePairs(ex.getRequestURI().getRawQuery(), query);
        headerToken = ex.getRequestHeaders().getFirst("WTS_TOKEN_A");
        cookieToken = cookie(ex.getRequestHeaders().get("Cookie"), StandInBackend.COOKIE);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (body.length == 0) return;
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException e) {
                bodyError = "请求体不是合法的JSON";
            }
        } else if (text.startsWith("[")) {
            bodyError = "请求体应为JSON对象";
        } else {
            parsePairs(text, form);
        }
    }

    /** The value under key: JSON body first, then form fields, then the query string; null when absent. */
    String p(String key) {
        JsonElement e = json.get(key);
        if (e != null && !e.isJsonNull()) {
            if (!e.isJsonPrimitive()) return e.toString();
            // The app's SignInterceptor re-reads JSON bodies into maps, so 10 arrives as 10.0.
            if (e.getAsJsonPrimitive().isNumber()) {
                double d = e.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
            }
            return e.getAsString();
        }
        if (form.containsKey(key)) return form.get(key);
        return query.get(key);
    }

    String p(String key, String def) { return p(key) == null ? def : p(key); }

    /** The first non-empty value among the given keys. */
    String any(String... keys) {
        for (String k : keys) {
            String v = p(k);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    /** An integer parameter; a missing or empty value gives def, a non-number is bad input. */
    int n(String key, int def) {
        String v = p(key);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new StandInBackend.ApiError(500, "参数" + key + "不是数字: " + v);
        }
    }

    private static void parsePairs(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // the app builds query strings without encoding; keep such text as sent
        }
    }

    private static String cookie(List<String> headers, String name) {
        if (headers == null) return null;
        for (String h : headers) {
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            bodyError = "multipart 缺少 boundary";
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps bytes 1:1 to chars, so indexes found in the string are byte offsets.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                byte[] content = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(head, "name"), fileName = attr(head, "filename");
                String ct = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                }
                if (fileName != null || !ct.startsWith("text/plain")) {
                    files.add(new Part(name, fileName == null ? "file" : new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), ct, content));
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }
}

package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP exchange as the stand-in services see it: host, path, method, query, body and the
 * ways to answer.
 */
final class Call {

    /** Dates in the form the app's Gson parsers read. */
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls()
            .disableHtmlEscaping().create();

    private final HttpExchange mExchange;
    private final String mHost;
    private final boolean mHttps;
    private final byte[] mBody;
    private final Map<String, String> mQuery;
    private boolean mAnswered;

    Call(HttpExchange exchange, String host, boolean https) throws IOException {
        mExchange = exchange;
        mHost = host;
        mHttps = https;
        InputStream in = exchange.getRequestBody();
        mBody = in.readAllBytes();
        in.close();
        mQuery = parseForm(exchange.getRequestURI().getRawQuery());
    }

    String host() {
        return mHost;
    }

    boolean isHttps() {
        return mHttps;
    }

    String method() {
        return mExchange.getRequestMethod().toUpperCase(Locale.ROOT);
    }

    /** The path without the query, as sent (not decoded). */
    String path() {
        return mExchange.getRequestURI().getRawPath();
    }

    String query(String name) {
        return mQuery.get(name);
    }

    Map<String, String> queryMap() {
        return mQuery;
    }

    String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    /** The token of an {@code Authorization: Bearer ...} header, else null. */
    String bearer() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = auth.substring(7).trim();
        return token.isEmpty() || "null".equals(token) ? null : token;
    }

    byte[] body() {
        return mBody;
    }

    String bodyText() {
        String text = new String(mBody, StandardCharsets.UTF_8);
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    /** The body read as an url-encoded form. */
    Map<String, String> form() {
        return parseForm(bodyText());
    }

    /** The body as a JSON object, or null when it is not one. */
    JsonObject jsonBody() {
        try {
            JsonElement element = JsonParser.parseString(bodyText());
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    boolean answered() {
        return mAnswered;
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void json(int status, Object body) throws IOException {
        json(status, GSON.toJsonTree(body));
    }

    void text(int status, String body) throws IOException {
        send(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void html(int status, String body) throws IOException {
        send(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void xml(int status, String body) throws IOException {
        send(status, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON error body {"proved":false,"message":...} with the given status. */
    void error(int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("proved", false);
        body.addProperty("message", message);
        json(status, body);
    }

    void send(int status, String contentType, byte[] body) throws IOException {
        if (mAnswered) {
            throw new IllegalStateException("answered twice: " + path());
        }
        mAnswered = true;
        mExchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(method());
        mExchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        OutputStream out = mExchange.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    void setHeader(String name, String value) {
        mExchange.getResponseHeaders().set(name, value);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}

package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backup servers: uploads (multipart, upload-host.example: backup.php and
 * backup-service.php), the list of a licence's backups and their download, and the registration
 * of an uploaded file (backup-host.example/backup.php). Files are kept in memory.
 */
public final class Backups implements StandInServer.Service {

    /** Key of the uploads sent to backup-service.php. */
    public static final String SERVICE = "#service";

    /** One kept file. */
    public static final class Stored {
        public final String filename;
        public final byte[] content;
        public final String contentType;
        public final long time;
        /** The JSON description sent beside the file (null when none). */
        public final JsonObject description;
        boolean registered;

        Stored(String filename, byte[] content, String contentType, JsonObject description) {
            this.filename = filename;
            this.content = content;
            this.contentType = contentType;
            this.time = System.currentTimeMillis();
            this.description = description;
        }

        public boolean isRegistered() {
            return registered;
        }
    }

    private final Map<String, List<Stored>> mFiles = new LinkedHashMap<>();

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        String where = call.host() + call.path();
        switch (where) {
            case "upload-host.example/backup.php":
                upload(call, false);
                return true;
            case "upload-host.example/backup-service.php":
                upload(call, true);
                return true;
            case "backup-host.example/backup.php":
                if ("GET".equals(call.method())) {
                    if (call.query("filename") != null) {
                        download(call);
                    } else {
                        list(call);
                    }
                } else if ("POST".equals(call.method())) {
                    register(call);
                } else {
                    call.text(405, "Use GET or POST\n");
                }
                return true;
            default:
                return false;
        }
    }

    private void upload(Call call, boolean service) throws IOException {
        if (!"POST".equals(call.method())) {
            call.text(405, "Use POST\n");
            return;
        }
        String contentType = call.header("Content-Type");
        List<Part> parts;
        try {
            parts = Part.parse(contentType, call.body());
        } catch (IllegalArgumentException e) {
            answer(call, 400, false, e.getMessage());
            return;
        }
        Part file = null;
        JsonObject description = null;
        for (Part part : parts) {
            if ("filename".equals(part.name) && part.filename != null) {
                file = part;
            } else if ("backup".equals(part.name)) {
                description = description(new String(part.content, StandardCharsets.UTF_8));
            }
        }
        if (file == null || file.filename.isEmpty()) {
            answer(call, 400, false, "No file under \"filename\"");
            return;
        }
        String key;
        if (service) {
            key = SERVICE;
        } else {
            String licence = description == null ? null : text(description, "licence");
            if (Call.isBlank(licence)) {
                answer(call, 400, false, "The description names no licence");
                return;
            }
            key = licence;
        }
        final Part upload = file;
        List<Stored> files = mFiles.computeIfAbsent(key, k -> new ArrayList<>());
        files.removeIf(stored -> stored.filename.equals(upload.filename));
        files.add(new Stored(upload.filename, upload.content,
                upload.contentType == null ? "application/octet-stream" : upload.contentType, description));
        answer(call, 200, true, "Stored " + upload.filename + " (" + upload.content.length + " bytes)");
    }

    /** The "backup" part: a JSON object, or a JSON string holding one (BackupApiCalls encodes it twice). */
    private static JsonObject description(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            for (int i = 0; i < 2 && element != null && element.isJsonPrimitive(); i++) {
                String inner = element.getAsString();
                if (inner.trim().isEmpty()) {
                    return null;
                }
                element = JsonParser.parseString(inner);
            }
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void list(Call call) throws IOException {
        String licence = call.query("licence");
        JsonArray backups = new JsonArray();
        List<Stored> files = Call.isBlank(licence) ? null : mFiles.get(licence);
        if (files != null) {
            for (int i = files.size() - 1; i >= 0; i--) {
                Stored stored = files.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("filename", stored.filename);
                item.addProperty("link", "http://backup-host.example/backup.php?licence=" + encode(licence)
                        + "&filename=" + encode(stored.filename));
                backups.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("backups", backups);
        call.json(200, answer);
    }

    private void download(Call call) throws IOException {
        Stored stored = find(call.query("licence"), call.query("filename"));
        if (stored == null) {
            call.text(404, "No backup " + call.query("filename") + " for licence " + call.query("licence") + "\n");
            return;
        }
        call.setHeader("Content-Disposition", "attachment; filename=\"" + stored.filename.replace("\"", "") + "\"");
        call.send(200, stored.contentType, stored.content);
    }

    private void register(Call call) throws IOException {
        Map<String, String> form = call.form();
        String licence = form.get("licence");
        String filename = form.get("filename");
        if (Call.isBlank(licence) || Call.isBlank(filename)) {
            answer(call, 200, false, "licence and filename are required");
            return;
        }
        Stored stored = find(licence, filename);
        if (stored == null) {
            answer(call, 200, false, "No uploaded file " + filename + " for licence " + licence);
            return;
        }
        stored.registered = true;
        answer(call, 200, true, "Backup " + filename + " registered" + (Call.isBlank(form.get("backup")) ? "" : " for " + form.get("backup")));
    }

    private Stored find(String licence, String filename) {
        List<Stored> files = licence == null ? null : mFiles.get(licence);
        if (files == null || filename == null) {
            return null;
        }
        for (Stored stored : files) {
            if (stored.filename.equals(filename)) {
                return stored;
            }
        }
        return null;
    }

    private static void answer(Call call, int status, boolean result, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("message", message);
        call.json(status, answer);
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    // ------------------------------------------------------------------ for tests

    /** Files kept for a licence (or {@link #SERVICE}), oldest first. */
    public synchronized List<Stored> files(String licence) {
        List<Stored> files = mFiles.get(licence);
        return files == null ? new ArrayList<Stored>() : new ArrayList<>(files);
    }

    // ------------------------------------------------------------------ multipart/form-data

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] content;

        static List<Part> parse(String contentType, byte[] body) {
            String boundary = null;
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                for (String param : contentType.split(";")) {
                    param = param.trim();
                    if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                        boundary = unquote(param.substring(9));
                    }
                }
            }
            if (boundary == null || boundary.isEmpty()) {
                throw new IllegalArgumentException("Not a multipart body");
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int at = indexOf(body, delimiter, 0);
            if (at < 0) {
                throw new IllegalArgumentException("No multipart boundary in the body");
            }
            while (true) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start = skipLineEnd(body, start);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0) {
                    throw new IllegalArgumentException("Unterminated multipart body");
                }
                parts.add(part(Arrays.copyOfRange(body, start, next)));
                at = next + 2;
            }
            return parts;
        }

        private static Part part(byte[] raw) {
            int split = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (split < 0) {
                throw new IllegalArgumentException("Multipart part without headers");
            }
            Part part = new Part();
            String headers = new String(raw, 0, split, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if ("content-type".equals(name)) {
                    part.contentType = value;
                } else if ("content-disposition".equals(name)) {
                    for (String param : value.split(";")) {
                        param = param.trim();
                        if (param.startsWith("name=")) {
                            part.name = unquote(param.substring(5));
                        } else if (param.startsWith("filename=")) {
                            part.filename = unquote(param.substring(9));
                        }
                    }
                }
            }
            part.content = Arrays.copyOfRange(raw, split + 4, raw.length);
            return part;
        }

        private static int skipLineEnd(byte[] body, int at) {
            if (at < body.length && body[at] == '\r') {
                at++;
            }
            if (at < body.length && body[at] == '\n') {
                at++;
            }
            return at;
        }

        private static String unquote(String text) {
            text = text.trim();
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                text = text.substring(1, text.length() - 1).replace("%22", "\"");
            }
            return text;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}

package cz.pelraren.pexeso.core.client.storage.parser;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Turns the body of a successful answer into an entity.
 *
 * @param <T> entity type
 */
public abstract class Parser<T> {

    protected static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @throws IOException        if the body is empty or cannot be read
     * @throws JsonParseException if the body does not have the expected form
     */
    public abstract Response<T> parse(InputStream data) throws IOException, JsonParseException;

    /** Reads the whole body as UTF-8 text; an empty body is an error. */
    protected static String readBody(InputStream data) throws IOException {
        String body = readText(data);
        if (body.trim().isEmpty()) {
            throw new IOException("Empty response body");
        }
        return body;
    }

    /** Reads the whole body as UTF-8 text, which may be empty. */
    protected static String readText(InputStream data) throws IOException {
        if (data == null) {
            throw new IOException("No response body");
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = data.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        String body = new String(buffer.toByteArray(), UTF_8);
        // a byte order mark would stop Gson
        if (body.startsWith("\uFEFF")) {
            body = body.substring(1);
        }
        return body;
    }
}

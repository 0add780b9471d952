package cz.pelraren.pexeso.core.client.storage.parser;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the body as plain text (possibly empty), for answers that are only acknowledged.
 */
public class TextParser extends Parser<String> {

    @Override
    public Response<String> parse(InputStream data) throws IOException, JsonParseException {
        return new Response<>(readText(data));
    }
}

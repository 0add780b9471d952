package cz.pelraren.pexeso.core.client.storage.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a JSON body with Gson into one entity class.
 *
 * @param <T> entity type
 */
public class GsonParser<T> extends Parser<T> {

    /** Dates of the servers' JSON, the same format as the backup API. */
    public static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    private final Class<T> mEntityClass;

    public GsonParser(Class<T> entityClass) {
        mEntityClass = entityClass;
    }

    @Override
    public Response<T> parse(InputStream data) throws IOException, JsonParseException {
        return parse(readBody(data));
    }

    /** Parses a body already read. */
    public Response<T> parse(String body) throws IOException, JsonParseException {
        T entity = GSON.fromJson(body, mEntityClass);
        if (entity == null) {
            throw new IOException("Empty " + mEntityClass.getSimpleName());
        }
        return new Response<>(entity);
    }
}

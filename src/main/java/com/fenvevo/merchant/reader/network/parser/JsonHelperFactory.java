package com.fenvevo.merchant.reader.network.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/**
 * Reads server JSON into models annotated with Gson's @SerializedName.
 */
public final class JsonHelperFactory {

    private static final Parser sParser = new Parser(new com.google.gson.GsonBuilder()
            .excludeFieldsWithModifiers(java.lang.reflect.Modifier.STATIC, java.lang.reflect.Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).create());

    private JsonHelperFactory() {
    }

    public static Parser getParser() {
        return sParser;
    }

    public static final class Parser {

        private final Gson mGson;

        Parser(Gson gson) {
            mGson = gson;
        }

        public <T> T parse(JSONObject json, Class<T> type) throws JsonParsingException {
            if (json == null) {
                throw new JsonParsingException("No JSON to read into " + type.getSimpleName(), null);
            }
            try {
                T value = mGson.fromJson(json.toString(), type);
                if (value == null) {
                    throw new JsonParsingException("Empty JSON for " + type.getSimpleName(), null);
                }
                return value;
            } catch (JsonParseException e) {
                throw new JsonParsingException("Cannot read " + type.getSimpleName() + ": " + e.getMessage(), e);
            }
        }
    }
}

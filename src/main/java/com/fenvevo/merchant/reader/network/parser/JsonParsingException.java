package com.fenvevo.merchant.reader.network.parser;

/**
 * Server JSON did not fit the model it was read into.
 */
public class JsonParsingException extends Exception {

    public JsonParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}

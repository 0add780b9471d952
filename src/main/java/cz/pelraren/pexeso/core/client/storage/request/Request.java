package cz.pelraren.pexeso.core.client.storage.request;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * Describes one HTTP call: where it goes, how, with which body, and how its answer is read.
 * {@link cz.pelraren.pexeso.core.client.storage.APICallManager#executeTask} runs it in the
 * background and hands the parsed answer (or the error) to the listener.
 */
public abstract class Request {

    /** Default connect and read timeout in milliseconds. */
    public static final int DEFAULT_TIMEOUT = 20000;

    /**
     * Request method of model request which should be executed. Should contains one of the
     * {@code GET}, {@code POST}, {@code PUT} and {@code DELETE} tag.
     */
    public abstract String getRequestMethod();

    /**
     * @return Address. Should contains real address with filled all mandatory parameters
     */
    public abstract String getAddress();

    /**
     * @return body of the request, or {@code null} when nothing is sent (GET)
     */
    public abstract byte[] getContent();

    /**
     * Called when the server answered with {@link #getExpectedOkResponseCode()}.
     *
     * @throws IOException        if response data were incorrect e.g. they are empty
     * @throws JsonParseException if response data doesn't match with JSON schema
     */
    public abstract Response<?> parseResponse(InputStream data) throws IOException, JsonParseException;

    /**
     * @return the only response code for which the body is parsed
     */
    public abstract int getExpectedOkResponseCode();

    /**
     * @return {@code true} if the request goes over https; by default taken from the address
     */
    public boolean getHTTPS() {
        String address = getAddress();
        return address != null && address.trim().toLowerCase().startsWith("https:");
    }

    /**
     * @return verifier used for HTTPS, {@code null} keeps the platform default
     */
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    /**
     * @return context used for HTTPS, {@code null} keeps the platform default
     */
    public SSLContext getSSLContext() {
        return null;
    }

    /**
     * @return {@code true} for the SOAP messages of the EET registry
     */
    public boolean isEET() {
        return false;
    }

    /**
     * @return value of the {@code Authorization} header, {@code null} for none
     */
    public String getToken() {
        return null;
    }

    /**
     * @return connect and read timeout in milliseconds
     */
    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /**
     * @return value of the {@code Accept} header
     */
    public String getPropertiesAccept() {
        return isEET() ? "text/xml" : "application/json";
    }

    /**
     * Type of the body written by {@link #getContent()}: JSON and XML bodies are recognised by
     * their first character, anything else is a form.
     */
    public String getContentType() {
        if (isEET()) {
            return "text/xml; charset=utf-8";
        }
        byte[] content = getContent();
        if (content != null) {
            for (byte b : content) {
                if (b == ' ' || b == '\n' || b == '\r' || b == '\t') {
                    continue;
                }
                if (b == '{' || b == '[') {
                    return "application/json; charset=UTF-8";
                }
                if (b == '<') {
                    return "text/xml; charset=utf-8";
                }
                break;
            }
        }
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}

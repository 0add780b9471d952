package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Sends one message to the mobile waiter that connected last, the same way the waiter talks to
 * the till ({@code GET /?<url-encoded message>} on the waiter port). The waiter answers with a
 * URL-encoded JSON envelope.
 */
public class GetKasaRequest extends Request {
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    /** Preference where NewConnection keeps the address of the last connected waiter. */
    private static final String MWAITER_IP = "mwaiter_ip";

    private final String mMessage;

    public GetKasaRequest(String message) {
        mMessage = message;
    }

    @Override
    public String getAddress() {
        String ip = PrefUtils.getPrefs().getString(MWAITER_IP, "");
        StringBuilder url = new StringBuilder();
        url.append("http://").append(ip).append(":").append(PrefUtils.getMWaiterPort()).append("/?");
        try {
            url.append(URLEncoder.encode(mMessage == null ? "" : mMessage, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append("");
        }
        return url.toString();
    }

    @Override
    public byte[] getContent() {
        return null;
    }

    @Override
    public Response<GeneralEnvelope> parseResponse(InputStream data) throws IOException, JsonParseException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = data.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        String body = URLDecoder.decode(new String(buffer.toByteArray(), "UTF-8"), "UTF-8");
        if (body.trim().isEmpty()) {
            // the waiter took the message and has nothing to answer
            return new Response<>((GeneralEnvelope) null);
        }
        return new GsonParser<>(GeneralEnvelope.class).parse(body);
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public boolean isEET() {
        return false;
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }
}

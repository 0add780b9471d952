package cz.pelraren.pexeso.core.client.storage.request.DJ;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.provedUniEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Sets the tracking status of a Dáme jídlo order ("ACCEPTED", "CANCELED", ...), with the
 * restaurant's message for a refused order.
 */
public class PUTOrderTrackingRequest extends Request {
    private static final String REQUEST_METHOD = "PUT";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "https://dj.example/api/orders/";

    private final String mOrderId;
    private final String mStatus;
    private final String mMessage;

    public PUTOrderTrackingRequest(String orderId, String status, String message) {
        mOrderId = orderId;
        mStatus = status;
        mMessage = message;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH + encode(mOrderId) + "/tracking?licence=" + encode(PrefUtils.getLicenceKey());
    }

    @Override
    public byte[] getContent() {
        JsonObject body = new JsonObject();
        body.addProperty("status", mStatus);
        if (mMessage != null) {
            body.addProperty("message", mMessage);
        }
        try {
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return body.toString().getBytes();
        }
    }

    @Override
    public Response<provedUniEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(provedUniEntity.class).parse(data);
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

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

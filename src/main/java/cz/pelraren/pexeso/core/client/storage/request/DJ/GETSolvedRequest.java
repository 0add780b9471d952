package cz.pelraren.pexeso.core.client.storage.request.DJ;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.provedUniEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Tells the Dáme jídlo server that an order has been taken over by the till.
 */
public class GETSolvedRequest extends Request {
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "https://dj.example/api/orders/";

    private final String mOrderId;


    public GETSolvedRequest(String orderId) {
        mOrderId = orderId;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH + encode(mOrderId) + "/solved?licence=" + encode(PrefUtils.getLicenceKey());
    }

    @Override
    public byte[] getContent() {
        return null;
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

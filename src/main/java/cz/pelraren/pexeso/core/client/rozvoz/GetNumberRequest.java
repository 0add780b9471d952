package cz.pelraren.pexeso.core.client.rozvoz;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.rozvoz.GetNumberResponse;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Fetches the phone numbers of incoming calls registered for this licence by the delivery
 * phone service.
 */
public class GetNumberRequest extends Request {
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "https://rozvoz.example/api/numbers";

    private final String mLicence;


    public GetNumberRequest(String licence) {
        mLicence = licence;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH + "?licence=" + encode(mLicence);
    }

    @Override
    public byte[] getContent() {
        return null;
    }

    @Override
    public Response<GetNumberResponse> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(GetNumberResponse.class).parse(data);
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

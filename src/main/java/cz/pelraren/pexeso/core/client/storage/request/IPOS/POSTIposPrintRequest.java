package cz.pelraren.pexeso.core.client.storage.request.IPOS;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.IPOS.IposEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Sends a JSON list of print ops ({"data":[...]}) to the IPOS printer at the given address. The
 * printer answers with its status.
 */
public class POSTIposPrintRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    static final String REQUEST_PATH = "/print";

    private final String mBody;
    private final String mIp;

    public POSTIposPrintRequest(String body, String ip) {
        mBody = body;
        mIp = ip;
    }

    @Override
    public String getAddress() {
        return "http://" + mIp + REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        try {
            return mBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return mBody.getBytes();
        }
    }

    @Override
    public Response<IposEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(IposEntity.class).parse(data);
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

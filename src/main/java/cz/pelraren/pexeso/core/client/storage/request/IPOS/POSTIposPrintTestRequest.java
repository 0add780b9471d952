package cz.pelraren.pexeso.core.client.storage.request.IPOS;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.IPOS.IposEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Prints a short test page on the IPOS printer at the given address; the printer answers with its
 * status.
 */
public class POSTIposPrintTestRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String TEST_PAGE = "{\"data\":[{\"op\":\"text\",\"value\":\"TEST\"},"
            + "{\"op\":\"cmd\",\"type\":\"feed\",\"value\":64},{\"op\":\"cmd\",\"type\":\"cut\",\"part\":true}]}";

    private final String mIp;

    public POSTIposPrintTestRequest(String ip) {
        mIp = ip;
    }

    @Override
    public String getAddress() {
        return "http://" + mIp + POSTIposPrintRequest.REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        return TEST_PAGE.getBytes();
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

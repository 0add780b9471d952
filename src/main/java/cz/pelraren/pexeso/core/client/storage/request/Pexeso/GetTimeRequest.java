package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.GetTimeEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Asks the licensing server for its time; the trial period is counted in server time.
 */
public class GetTimeRequest extends Request {
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "http://licensing.example/getTime.php";


    public GetTimeRequest() {
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        return null;
    }

    @Override
    public Response<GetTimeEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(GetTimeEntity.class).parse(data);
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

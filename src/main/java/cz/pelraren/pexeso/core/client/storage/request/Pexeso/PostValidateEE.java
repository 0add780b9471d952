package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.parser.Pexeso.EETParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Sends a test message (verification mode) to the EET registry (the playground when the test
 * server is chosen) to check the certificate and
 * the settings. A good message is answered with error code 0 and the text "Datovou zpravu
 * evidovane trzby v overovacim modu se podarilo zpracovat".
 */
public class PostValidateEE extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;

    private final String mEnvelope;
    private final int mTimeout;

    public PostValidateEE(String envelope, int timeout) {
        mEnvelope = envelope;
        mTimeout = timeout;
    }

    @Override
    public String getAddress() {
        return PrefUtils.isUseEetTestServer() ? PostEET.REQUEST_PATH_PLAYGROUND : PostEET.REQUEST_PATH_PRODUCTION;
    }

    @Override
    public byte[] getContent() {
        try {
            return mEnvelope.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return mEnvelope.getBytes();
        }
    }

    @Override
    public Response<EETEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new EETParser().parse(data);
    }

    @Override
    public boolean isEET() {
        return true;
    }

    @Override
    public int getTimeout() {
        return mTimeout;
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

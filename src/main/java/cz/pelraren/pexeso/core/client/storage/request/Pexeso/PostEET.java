package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.parser.Pexeso.EETParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Sends the signed SOAP message of one sale to the EET registry: the production service or the
 * playground, as the message was made for. The answer carries the FIK or the error.
 */
public class PostEET extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    static final String REQUEST_PATH_PRODUCTION = "https://prod.eet.example/eet/services/EETServiceSOAP/v3";
    static final String REQUEST_PATH_PLAYGROUND = "https://pg.eet.example/eet/services/EETServiceSOAP/v3";
    /** The registry must answer within 2 s in the on-line mode; a little more is allowed here. */
    private static final int TIMEOUT = 5000;

    private final String mEnvelope;
    private final boolean mProduction;

    public PostEET(String envelope, boolean production) {
        mEnvelope = envelope;
        mProduction = production;
    }

    @Override
    public String getAddress() {
        return mProduction ? REQUEST_PATH_PRODUCTION : REQUEST_PATH_PLAYGROUND;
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
        return TIMEOUT;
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

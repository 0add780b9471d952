package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.cdKeyEntity;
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
 * Checks a CD key at the licensing server for this device. Only the server's answer makes the
 * key valid.
 */
public class CdkeyRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "http://licensing.example/cdkey.php";

    private final String mCdkey;


    public CdkeyRequest(String cdkey) {
        mCdkey = cdkey;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        content.append("hwid=").append(encode(App.getHWID()));
        content.append("&").append("licence=").append(encode(PrefUtils.getLicenceKey()));
        content.append("&").append("cdkey=").append(encode(mCdkey));
        try {
            return content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return content.toString().getBytes();
        }
    }

    @Override
    public Response<cdKeyEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(cdKeyEntity.class).parse(data);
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

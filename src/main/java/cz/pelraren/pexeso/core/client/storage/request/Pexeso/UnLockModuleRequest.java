package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Asks the licensing server to unlock a paid module for this licence. Only a later licence
 * check turns the module on.
 */
public class UnLockModuleRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "http://licensing.example/unlockModule.php";

    private final String mHwid;
    private final String mLicence;
    private final String mEmail;
    private final String mModule;


    public UnLockModuleRequest(String hwid, String licence, String email, String module) {
        mHwid = hwid;
        mLicence = licence;
        mEmail = email;
        mModule = module;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        content.append("hwid=").append(encode(mHwid));
        content.append("&").append("licence=").append(encode(mLicence));
        content.append("&").append("email=").append(encode(mEmail));
        content.append("&").append("module=").append(encode(mModule));
        try {
            return content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return content.toString().getBytes();
        }
    }

    @Override
    public Response<GeneralEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(GeneralEntity.class).parse(data);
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

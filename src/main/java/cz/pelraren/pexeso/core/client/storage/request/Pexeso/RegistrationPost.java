package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.RegistrationLicenceResponse;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Registers this device with the user's e-mail and phone; on success the server answers with
 * a new licence key.
 */
public class RegistrationPost extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "http://licensing.example/registration.php";

    private final String mEmail;
    private final String mPhone;


    public RegistrationPost(String email, String phone) {
        mEmail = email;
        mPhone = phone;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        content.append("hwid=").append(encode(App.getHWID()));
        content.append("&").append("email=").append(encode(mEmail));
        content.append("&").append("phone=").append(encode(mPhone));
        try {
            return content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return content.toString().getBytes();
        }
    }

    @Override
    public Response<RegistrationLicenceResponse> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(RegistrationLicenceResponse.class).parse(data);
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

package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.GeneralEntity;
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
 * Sends a licence application (the user's note with the licence and e-mail of this device) to the
 * licensing server.
 */
public class PostZadostLicenceRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "http://licensing.example/licenceRequest.php";

    private final String mNote;


    public PostZadostLicenceRequest(String note) {
        mNote = note;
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
        content.append("&").append("email=").append(encode(PrefUtils.getMyEmail()));
        content.append("&").append("note=").append(encode(mNote));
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

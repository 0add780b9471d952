package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.BackupGetEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Registers a backup file of this licence at the backup server.
 */
public class BackupPOSTRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "http://backup-host.example/backup.php";

    private final String mLicence;
    private final String mFileName;


    public BackupPOSTRequest(String licence, String fileName) {
        mLicence = licence;
        mFileName = fileName;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        content.append("licence=").append(encode(mLicence));
        content.append("&").append("filename=").append(encode(mFileName));
        content.append("&").append("backup=").append(encode("PEXESO"));
        try {
            return content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return content.toString().getBytes();
        }
    }

    @Override
    public Response<BackupGetEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(BackupGetEntity.class).parse(data);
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

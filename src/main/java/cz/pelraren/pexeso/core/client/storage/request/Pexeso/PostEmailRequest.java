package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EmailEntity;
import cz.pelraren.pexeso.core.client.storage.parser.GsonParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Sends an e-mail (report, bill or support message) through the mailing service: sender,
 * subject, recipient, a heading line (date or title) and the HTML body.
 */
public class PostEmailRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "https://mailer.example/send.php";

    private final String mFrom;
    private final String mSubject;
    private final String mTo;
    private final String mHeading;
    private final String mBody;


    public PostEmailRequest(String from, String subject, String to, String heading, String body) {
        mFrom = from;
        mSubject = subject;
        mTo = to;
        mHeading = heading;
        mBody = body;
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        content.append("from=").append(encode(mFrom));
        content.append("&").append("subject=").append(encode(mSubject));
        content.append("&").append("to=").append(encode(mTo));
        content.append("&").append("heading=").append(encode(mHeading));
        content.append("&").append("body=").append(encode(mBody));
        try {
            return content.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return content.toString().getBytes();
        }
    }

    @Override
    public Response<EmailEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new GsonParser<>(EmailEntity.class).parse(data);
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

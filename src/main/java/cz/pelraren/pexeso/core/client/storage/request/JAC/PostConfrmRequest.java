/*
 * Posts a confirmation to the post-actions endpoint over HTTPS, with the stored Jac token as a
 * bearer credential, and parses the reply into a PostExportEntity response. The body comes from
 * one of two sources: a prebuilt string (raw, or a PostConfirmEntity serialized by Gson), or JSON
 * assembled at send time from the proved, id, table and bill fields. getContent picks the source
 * by checking whether mData is null, and only the constructors that take a String or an entity set
 * it.
 */
package cz.pelraren.pexeso.core.client.storage.request.JAC;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostExportEntity;
import cz.pelraren.pexeso.core.client.storage.entity.PostConfirmEntity;
import cz.pelraren.pexeso.core.client.storage.parser.JAC.PostAnswareParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.LinkedList;

import javax.annotation.Nullable;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class PostConfrmRequest extends Request {

    private static final String REQUEST_PATH = "https://service.example/api/post-actions";
    private static final String REQUEST_PATH_DEV = "https://service.example/api/post-actions";
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * When non-null, this is sent verbatim and the proved, id, table and bill fields are ignored.
     */
    private String mData = null;
    /**
     * Defaults for constructors that do not set them: table "-1" and a single-space bill.
     */
    private String mTable = "-1";
    private String mBill = " ";

    private boolean mProved;
    private int mId;

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    public PostConfrmRequest(String data) {
        mData = data;
    }

    public PostConfrmRequest(PostConfirmEntity entity) {
        // Serialized at construction, so changes made to the entity afterwards are not sent.
        mData = new Gson().toJson(entity);
    }

    // the last argument is not used
    public PostConfrmRequest(boolean proved, int id, String bill, @Nullable String unused) {
        mProved = proved;
        mId = id;
        mBill = bill;
    }

    public PostConfrmRequest(boolean proved, int id, String table) {
        mProved = proved;
        mId = id;
        mTable = table;
    }

    /**
     * Table and bill keep their defaults, "-1" and " ".
     */
    public PostConfrmRequest(boolean proved, int id) {
        mProved = proved;
        mId = id;
    }

    @Override
    public String getToken() {
        return "Bearer " + PrefUtils.getJacToken();
    }

    @Override
    public String getAddress() {
        StringBuilder sb = new StringBuilder();

        String list = new LinkedList<String>().toString();
        try {
            list = URLEncoder.encode(list, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        }

        if (PrefUtils.isJacOfi()) {
            sb.append(REQUEST_PATH);
        } else {
            sb.append(REQUEST_PATH);
        }

        return sb.toString();
    }

    @Override
    public byte[] getContent() {
        StringBuilder sb = new StringBuilder();
        if(mData == null) {

            // Example: proved true and id 5 with default table and bill give
            // {"proved":true,"id":5,"time":"<ms>","table":-1,"bill":"+"}.
            sb.append("{\"proved\":");
            sb.append(mProved ? "true" : "false");
            sb.append(",");
            sb.append("\"id\":");
            sb.append(mId);
            sb.append(",");
            sb.append("\"time\":");
            // Epoch milliseconds taken when the body is built, not when the object was created,
            // written as a quoted string.
            sb.append("\"" + (new Date()).getTime() + "\"");
            sb.append(",");
            sb.append("\"table\":");
            // The table value is URL-encoded and written without quotes, so "12" becomes the JSON
            // number 12 and the default "-1" becomes -1.
            try{
                sb.append(URLEncoder.encode(mTable, "UTF-8"));
            } catch (UnsupportedEncodingException uee){
                sb.append("-1");
            }
            sb.append(",");
            sb.append("\"bill\":\"");
            try {
                // The bill is URL-encoded inside a JSON string, so the server receives escaped
                // text; a space becomes '+' and '"' becomes %22.
                sb.append(URLEncoder.encode(mBill, "UTF-8"));
            } catch (UnsupportedEncodingException uee) {
                sb.append("");
            }
            sb.append("\"");
            sb.append("}");
        } else {
            sb.append(mData);
        }

        // getBytes uses the platform default charset, which only affects non-ASCII characters in a
        // verbatim mData.
        return sb.toString().getBytes();
    }

    @Override
    public Response<PostExportEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        // A new parser reads the stream on each call; IOException and JsonParseException pass
        // straight to the caller.
        return new PostAnswareParser().parse(inputStream);
    }

    @Override
    public int getExpectedOkResponseCode() {
        // 200 is the only status this request declares as success.
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public boolean isEET() {
        return false;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            // The default verifier is fetched inside verify, at each handshake, so it reflects
            // HttpsURLConnection's default at connection time.
            HostnameVerifier Hostname = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(hostname, session);
                }
            };

            return Hostname;
        } catch (Exception ignore) {
            return null;
        }

    }

    @Override
    public SSLContext getSSLContext() {
        // null trust managers: the platform defaults verify the server certificate
        SSLContext sc = null;
        try {
            // If the "SSL" protocol is unavailable or init fails, the exception is only printed
            // and null is returned, so callers must cope with a null context.
            sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sc;
    }
}

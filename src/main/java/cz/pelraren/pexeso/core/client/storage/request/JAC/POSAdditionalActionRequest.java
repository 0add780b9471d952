/*
 * Posts a caller-supplied string as the request body to the additional-actions endpoint over
 * HTTPS, with the stored Jac token as a bearer credential. The body is fixed at construction,
 * while the token is read from preferences whenever getToken runs. The reply is parsed by
 * PostAnswareParser into a PostExportEntity response, the same parser and entity PostConfrmRequest
 * uses.
 */
package cz.pelraren.pexeso.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostExportEntity;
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
import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class POSAdditionalActionRequest extends Request {

    private static final String REQUEST_PATH = "https://service.example/api/additional-actions";
    private static final String REQUEST_PATH_DEV = "https://service.example/api/additional-actions";
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * Request body exactly as given to the constructor; this class neither checks nor encodes it.
     */
    private String mData;

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    public POSAdditionalActionRequest(String data) {
        // The string is stored as is; its format is whatever the caller built.
        mData = data;
    }

    @Override
    public String getToken() {
        // Read from preferences on every call; a null stored token would give "Bearer null"
        // through concatenation.
        return "Bearer " + PrefUtils.getJacToken();
    }

    @Override
    public String getAddress() {
        // The address is the fixed endpoint with no query string; the body carries all the data.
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
        // Concatenating with "" turns a null mData into the four characters "null" instead of
        // throwing; getBytes uses the platform default charset, so the bytes of non-ASCII data
        // depend on that charset.
        return (""+mData).getBytes();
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
        // Marks this request as one to send over HTTPS.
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

/*
 * Describes one HTTPS POST that sends the caller's data string, unchanged, to the create-order
 * endpoint and parses the reply with PostAnswareParser into a PostExportEntity response. The
 * overrides each supply one part of the request: bearer token, address, body bytes, hostname
 * check, TLS context, success status and method. mData is fixed at construction; the token and the
 * isJacOfi flag are read from PrefUtils on every call, so preference changes take effect without
 * building a new request.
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
import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class PostOrderFromCounterJacRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH_DEV = "https://orders.example/api/create-order";
    private static final String REQUEST_PATH = " https://orders.example/api/create-order";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Body string; a null value is sent as the word null, see getContent.
     */
    private String mData;

    public PostOrderFromCounterJacRequest(String mData) {
        this.mData = mData;
    }


    @Override
    public String getToken() {
        // Fetched per call, so a token refreshed in preferences is used at once; a null token
        // gives "Bearer null".
        return "Bearer " + PrefUtils.getJacToken();
    }

    @Override
    public String getAddress() {
        StringBuilder sb = new StringBuilder();
        String s = new LinkedList<>().toString();

        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        if (PrefUtils.isJacOfi()) {
            sb
                    .append(REQUEST_PATH);
        }
        else {
            sb
                    .append(REQUEST_PATH_DEV);
        }
        return sb.toString();
    }

    @Override
    public Response<PostExportEntity> parseResponse(InputStream in) throws IOException, JsonParseException {
        // A new parser per call keeps no state between responses.
        return new PostAnswareParser().parse(in);
    }

    @Override
    public byte[] getContent() {
        // Empty-string concatenation turns null into "null" instead of throwing; the bytes use the
        // platform default charset, so non-ASCII data depends on the device setting.
        return ("" + mData).getBytes();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        HostnameVerifier hv = null;
        try {
            // Delegates each check to the default verifier current at verification time rather
            // than at creation.
            hv = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    final SSLSession session = sslSession;
                    final HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(s, session);
                }
            };

        } catch (Exception e) {
            return null;
        }
        return hv;
    }

    @Override
    public SSLContext getSSLContext() {

        SSLContext sc = null;
        try {
            // If the "SSL" protocol is unavailable, the exception is printed and null is returned.
            sc = SSLContext.getInstance("SSL");
            // default trust managers validate the server certificate chain
            sc.init(null, null, new java.security.SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sc;
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public boolean isEET() {
        return false;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }
}

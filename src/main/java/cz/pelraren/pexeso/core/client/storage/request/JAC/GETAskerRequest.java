/*
 * Describes a body-less HTTPS GET to a check endpoint for the shared Request machinery. It
 * supplies the method, a fixed URL, 200 as the success status, a parser that turns the response
 * stream into a GETAskerEntity response, and the TLS objects for the connection. It overrides
 * neither getToken nor getHTTPS, so both come from the Request base class.
 */
package cz.pelraren.pexeso.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.GETAskerEntity;
import cz.pelraren.pexeso.core.client.storage.parser.JAC.GETAskerParser;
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

public class GETAskerRequest extends Request {

    private static final String REQUEST_PATH = "https://service.example/api/check";
    private static final String REQUEST_PATH_DEV = "https://service.example/api/check";
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {
        // The address is the fixed endpoint with no query string; nothing from preferences is
        // appended to it.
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
        // GET carries no body, so no content is supplied.
        return null;
    }


    @Override
    public Response<GETAskerEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        // A new parser reads the stream on each call; IOException and JsonParseException pass
        // straight to the caller.
        return new GETAskerParser().parse(inputStream);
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
    public HostnameVerifier getHostnameVerifier() {
        try {
            // The default verifier is fetched inside verify, at each handshake, so it reflects
            // HttpsURLConnection's default at connection time rather than when this method ran.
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

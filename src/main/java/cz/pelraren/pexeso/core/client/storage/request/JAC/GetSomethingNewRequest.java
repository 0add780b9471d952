/*
 * Sends an authenticated HTTPS GET to the get-actions endpoint and parses the reply into a
 * GetGenListEntity response through GetSomethingNewParser. The stored Jac id goes into the query
 * as idCounter and the stored Jac token is sent as a bearer credential. Both are read from
 * PrefUtils each time getAddress or getToken runs, so preference changes made after construction
 * apply to the next request built.
 */
package cz.pelraren.pexeso.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.GetGenListEntity;
import cz.pelraren.pexeso.core.client.storage.parser.JAC.GetSomethingNewParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class GetSomethingNewRequest extends Request {

    private static final String REQUEST_PATH = "https://service.example/api/get-actions";
    private static final String REQUEST_PATH_DEV = "https://service.example/api/get-actions";
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getToken() {
        // Read from preferences on every call; a null stored token would give the string "Bearer
        // null" through concatenation.
        return "Bearer " + PrefUtils.getJacToken();
    }

    @Override
    public String getAddress() {
        StringBuilder sb = new StringBuilder();

        if (PrefUtils.isJacOfi()) {
            sb.append(REQUEST_PATH);
        } else {
            sb.append(REQUEST_PATH);
        }
        // Example: a stored id of "A 7" gives ".../get-actions?idCounter=A+7", since URLEncoder
        // turns a space into '+'.
        sb.append("?");
        sb.append("idCounter=");
        try {
            sb.append(URLEncoder.encode(PrefUtils.getJacId(), "UTF-8"));
        } catch (UnsupportedEncodingException ignore) {
            // UTF-8 is a charset every Java platform must support, so this fallback value is not
            // expected to be used.
            sb.append("-1");
        }

        return sb.toString();
    }

    @Override
    public byte[] getContent() {
        // GET carries no body, so no content is supplied.
        return null;
    }


    @Override
    public Response<GetGenListEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        // A new parser reads the stream on each call; IOException and JsonParseException pass
        // straight to the caller.
        return new GetSomethingNewParser().parse(inputStream);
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

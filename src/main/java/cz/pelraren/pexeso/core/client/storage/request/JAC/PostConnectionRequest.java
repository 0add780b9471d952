/*
 * Performs a login by POSTing a URL-encoded form to the login endpoint over HTTPS. The form
 * carries the counter id and login hash given to the constructor, plus the password read from
 * preferences when the body is built. No bearer token is supplied here, since none exists yet at
 * login. The reply is parsed by PostConnectionParser into a PostConnectionEntity response.
 */
package cz.pelraren.pexeso.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.pelraren.pexeso.core.client.storage.parser.JAC.PostConnectionParser;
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

public class PostConnectionRequest extends Request {

    private static final String REQUEST_PATH = "https://service.example/api/login";
    private static final String REQUEST_PATH_DEV = "https://service.example/api/login";
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * Both fields are URL-encoded into the body, so they must be non-null; URLEncoder.encode
     * throws NullPointerException for a null value.
     */
    private String mHash;
    private String mIdCounter;

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    public PostConnectionRequest(String idCounter, String hash) {
        mIdCounter = idCounter;
        mHash = hash;
    }

    @Override
    public String getAddress() {
        // The address is the fixed endpoint with no query string; the credentials travel only in
        // the body.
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
        // Example: idCounter "7", hash "ab c" and stored password "p&w" give
        // "idCounter=7&login=ab+c&pass=p%26w"; because '&' and '=' are percent-encoded, a value
        // cannot split or add form fields.
        StringBuilder sb = new StringBuilder();
        sb.append("idCounter=");
        try {
            sb.append(URLEncoder.encode(mIdCounter, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure the value is left empty, but the key is still sent, for example
            // "idCounter=&login=...".
            sb.append("");
        }
        sb.append("&");
        sb.append("login=");
        try {
            sb.append(URLEncoder.encode(mHash, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sb.append("");
        }
        sb.append("&");
        sb.append("pass=");
        try {
            // The password is read from preferences each time the body is built and is never held
            // in a field of this object.
            sb.append(URLEncoder.encode(PrefUtils.getJacPass(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sb.append("");
        }
        // After URL encoding every character is ASCII, so the platform default charset used by
        // getBytes does not change the bytes.
        return sb.toString().getBytes();
    }

    @Override
    public Response<PostConnectionEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        // A new parser reads the stream on each call; IOException and JsonParseException pass
        // straight to the caller.
        return new PostConnectionParser().parse(inputStream);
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

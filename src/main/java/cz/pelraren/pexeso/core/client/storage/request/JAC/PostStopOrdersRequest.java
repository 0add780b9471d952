/*
 * Describes an HTTPS POST to the pause-order endpoint whose JSON body is assembled by hand from
 * the constructor's flag and length, a fixed id, the current time and the counter id stored in
 * preferences. The reply is parsed into a StopOrderEntity response. Because the time and the
 * counter id are read inside getContent, each call can produce a different body even on the same
 * instance; the token and address are likewise read from PrefUtils per call.
 */
package cz.pelraren.pexeso.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.entity.JAC.StopOrderEntity;
import cz.pelraren.pexeso.core.client.storage.parser.JAC.PostStopOrderParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class PostStopOrdersRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH_DEV = "https://orders.example/api/pause-order";
    private static final String REQUEST_PATH = "https://orders.example/api/pause-order";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Sent as the JSON boolean under the key active.
     */
    private boolean mProved;
    /**
     * Sent as the bare JSON number under the key length.
     */
    private int mlength;

    public PostStopOrdersRequest(boolean proved, int length) {
        this.mProved = proved;
        this.mlength = length;
    }


    @Override
    public String getToken() {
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

        // Both constants hold the same address, so the flag does not change the URL.
        if (PrefUtils.isJacOfi()) {
            sb
                    .append(REQUEST_PATH_DEV);
        }
        else {
            sb
                    .append(REQUEST_PATH);
        }
        return sb.toString();
    }

    @Override
    public Response<StopOrderEntity> parseResponse(InputStream in) throws IOException, JsonParseException {
        return new PostStopOrderParser().parse(in);
    }

    @Override
    public byte[] getContent() {

        // The body is a hand-written JSON object, e.g. proved true, length 15, time 1000 and
        // counter id A1 give {"active":true,"id":67,"time":"1000","length":15,"idCounter":"A1"}.
        StringBuilder contentText = new StringBuilder();
        contentText.append("{");

        contentText.append("\"" + "active" + "\":");
        contentText.append(mProved ? "true" : "false");
        contentText.append(",");

        contentText.append("\"id\":");
        // The same id value is written into every body regardless of the constructor arguments.
        contentText.append(67);
        contentText.append(",");

        contentText.append("\""+"time"+"\":");
        // Milliseconds since the epoch at the moment of the call, written as a quoted string
        // rather than a number.
        contentText.append( "\"" +  new Date().getTime() + "\"");
        contentText.append(",");

        contentText.append("\"" + "length" + "\":");
        try {
            // URL-encoding a decimal int leaves its digits and minus sign unchanged, so -5 stays
            // -5 and remains a valid JSON number.
            contentText.append(URLEncoder.encode(String.valueOf(mlength), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            contentText.append("");
        }
        contentText.append(",");

        // The opening quote of the idCounter value is written here and its closing quote is added
        // with the brace at the end, so the value must come between them.
        contentText.append("\"" + "idCounter" + "\":\"");
        try {
            // URLEncoder turns spaces into + and most other non-alphanumerics into %XX escapes, so
            // an id such as A 1 is sent as A+1.
            contentText.append(URLEncoder.encode(PrefUtils.getJacId(), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            contentText.append("");
        }

        contentText.append("\""+"}");
        return contentText.toString().getBytes();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        HostnameVerifier hv = null;
        try {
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

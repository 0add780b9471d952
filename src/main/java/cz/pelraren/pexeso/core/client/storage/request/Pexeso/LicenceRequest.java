/*
 * Builds the licence-check call: a POST whose form-encoded body carries the device hardware id,
 * the licence key, a label for the app type, a fixed version string and the EET flag, sent to a
 * licensing address, with the reply stream handed to LicenceParser. The address, method, body and
 * expected status come from separate overrides. The HTTPS hooks build an SSL context that trusts
 * one CA read from a certificate file, and a host name check that accepts a single host.
 */
package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.install.LicenceResponse;
import cz.pelraren.pexeso.core.client.storage.parser.Pexeso.LicenceParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.api.AppType;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class LicenceRequest extends Request {
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;

    /**
     * Kept as given and URL-encoded only when getContent builds the body. It must not be null,
     * because encoding null throws an exception that the UnsupportedEncodingException catch does
     * not handle.
     */
    private String licence;

    public LicenceRequest(String licence) {
        this.licence = licence;
    }

    /**
     * @return {@code true} if and only if request will use https. False in other cases
     */
    @Override
    public boolean getHTTPS() {
        return false;
    }

    @Override
    public int getTimeout() {
        return 15000;
    }


    /**
     * In case of https request this method will be callled to get hostnameverifier
     *
     * @return HostnameVerifier used for HTTPS
     */
    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            HostnameVerifier hostnameVerifier1 = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HttpsURLConnection.getDefaultHostnameVerifier();
                    // Acceptance rests only on an exact, case-sensitive match of the host name, so
                    // "VALIDATION.example" is rejected. The session is not consulted.
                    return hostname.equals("validation.example");
                }
            };
            return hostnameVerifier1;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * In case of https request this method will be callled to get SSLContext
     *
     * @return SSLContext used for HTTPS
     */
    @Override
    public SSLContext getSSLContext() {
        // Load CAs from an InputStream
        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = null;
            // The relative path is resolved against the process working directory. If the file is
            // missing, the FileNotFoundException reaches the outer catch and the method returns
            // null.
            caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));
            Certificate ca;

            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closing in finally releases the file even when certificate parsing throws.
                caInput.close();

            }
// Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty keystore. The keystore must be loaded before
            // setCertificateEntry, which otherwise throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
// Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
// Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default. Server trust comes only from the single CA added above.
            context.init(null, tmf.getTrustManagers(), null);
            return context;

        } catch (Exception e) {
            // Any failure while reading, parsing or initialising yields a null context instead of
            // an exception.
            return null;
        }


    }

    @Override
    public String getAddress() {
        StringBuilder url = new StringBuilder();
        new LinkedList<>();
        return url.append("http://licensing.example/isValid.php").toString();
    }

    @Override
    public Response<LicenceResponse> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new LicenceParser().parse(data);
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        // stays empty when encoding fails
        String result = "";
        try {
            content.append("hwid=").append(URLEncoder.encode(App.getHWID(), "UTF-8")).append("&");
            content.append("licence=").append(URLEncoder.encode(licence, "UTF-8")).append("&");
            content.append("type=");
            AppType type = PrefUtils.getAppType();
            // A missing stored type is treated as MC. MC has no case below, so it falls to the
            // default label "mUnspecificate".
            if(type == null){
                type = AppType.MC;
            }
            switch (type){
                case GASTRO:
                    content.append(URLEncoder.encode("mGastro", "UTF-8"));
                    break;
                case SHOP:
                    content.append(URLEncoder.encode("mObchod", "UTF-8"));
                    break;
                case PERSONAL:
                    content.append(URLEncoder.encode("mPersonal", "UTF-8"));
                    break;
                case BASIC:
                    content.append(URLEncoder.encode("mCalkulacka", "UTF-8"));
                    break;
                default:
                    content.append(URLEncoder.encode("mUnspecificate", "UTF-8"));
            }

            // For licence "AB/1", type GASTRO and EET on, this gives hwid=<encoded
            // id>&licence=AB%2F1&type=mGastro&verze=2.2.0(322)&eet=1. The version is appended
            // without encoding, so its parentheses go through as they are.
            result = content.append("&").append("verze=").append("2.2.0(322)")
                    .append("&").append("eet=").append(PrefUtils.isEetUse()? "1":"0").toString();
        } catch (UnsupportedEncodingException e) {
        }
        // The body is built from URL-encoded values and ASCII literals, so the platform default
        // charset gives the same bytes as ASCII.
        return result.getBytes();
    }
}

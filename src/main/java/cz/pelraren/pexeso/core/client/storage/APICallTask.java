package cz.pelraren.pexeso.core.client.storage;

import android.os.Handler;
import android.os.Looper;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * One running call of a {@link Request}. It opens the address, writes the body, reads the
 * answer and reports it to its listener on the main thread.
 */
public class APICallTask implements Runnable {

    private static final int MAX_ERROR_BODY = 2048;

    private final Request mRequest;
    private final APICallListener mListener;
    private final APICallManager mManager;

    APICallTask(APICallManager manager, Request request, APICallListener listener) {
        mManager = manager;
        mRequest = request;
        mListener = listener;
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    public void run() {
        ResponseStatus status = new ResponseStatus(-1, "No response");
        HttpURLConnection connection = null;
        try {
            connection = open();
            byte[] content = mRequest.getContent();
            if (content != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", mRequest.getContentType());
                connection.setFixedLengthStreamingMode(content.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(content);
                    out.flush();
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            status = new ResponseStatus(code, connection.getResponseMessage());
            final Response<?> response;
            if (code == mRequest.getExpectedOkResponseCode()) {
                InputStream in = connection.getInputStream();
                try {
                    response = mRequest.parseResponse(in);
                } finally {
                    in.close();
                }
                if (response == null) {
                    throw new IOException("Request " + mRequest.getClass().getSimpleName() + " gave no response");
                }
            } else {
                response = new Response<>(Response.ErrorType.HTTP_STATUS, errorText(connection, status));
            }
            deliverResponse(status, response);
        } catch (final Exception e) {
            App.log("APICallTask", mRequest.getClass().getSimpleName() + " failed: " + e);
            deliverFail(status, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open() throws IOException {
        String address = mRequest.getAddress();
        if (address == null) {
            throw new IOException("Request " + mRequest.getClass().getSimpleName() + " has no address");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address.trim()).openConnection();
        if (connection instanceof HttpsURLConnection && mRequest.getHTTPS()) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            SSLContext sslContext = mRequest.getSSLContext();
            if (sslContext != null) {
                https.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            HostnameVerifier verifier = mRequest.getHostnameVerifier();
            if (verifier != null) {
                https.setHostnameVerifier(verifier);
            }
        }
        connection.setRequestMethod(mRequest.getRequestMethod());
        connection.setConnectTimeout(mRequest.getTimeout());
        connection.setReadTimeout(mRequest.getTimeout());
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        String accept = mRequest.getPropertiesAccept();
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        String token = mRequest.getToken();
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (mRequest.isEET()) {
            connection.setRequestProperty("SOAPAction", "http://fs.mfcr.cz/eet/OdeslaniTrzby");
        }
        return connection;
    }

    /** The server's own text for a refused call, else its status line. */
    private static String errorText(HttpURLConnection connection, ResponseStatus status) {
        InputStream err = connection.getErrorStream();
        if (err != null) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[512];
                int read;
                while (buffer.size() < MAX_ERROR_BODY && (read = err.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                String text = new String(buffer.toByteArray(), Charset.forName("UTF-8")).trim();
                if (!text.isEmpty()) {
                    return text;
                }
            } catch (IOException ignore) {
            } finally {
                try {
                    err.close();
                } catch (IOException ignore) {
                }
            }
        }
        return status.getStatusCode() + " " + (status.getStatusMessage() == null ? "" : status.getStatusMessage());
    }

    private void deliverResponse(final ResponseStatus status, final Response<?> response) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAPICallRespond(APICallTask.this, status, response);
                }
                mManager.taskDone(APICallTask.this);
            }
        });
    }

    private void deliverFail(final ResponseStatus status, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAPICallFail(APICallTask.this, status, e);
                }
                mManager.taskDone(APICallTask.this);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

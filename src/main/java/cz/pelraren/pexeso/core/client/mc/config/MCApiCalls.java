package cz.pelraren.pexeso.core.client.mc.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.parser.TextParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.entity.user.User;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Calls to the MC (central till) server at the address of the settings: bill locks, user logout
 * and removing this device. The calls run in the background; their outcome is only logged.
 */
public class MCApiCalls {

    private static final APICallManager sApiCallManager = new APICallManager();

    private static final APICallListener LOGGING_LISTENER = new APICallListener() {
        @Override
        public void onAPICallRespond(APICallTask apiCallTask, ResponseStatus responseCode, Response<?> callResponse) {
            if (callResponse.isError()) {
                App.log("MC", ((MCRequest) apiCallTask.getRequest()).mPath + ": " + responseCode.getStatusCode()
                        + " / " + callResponse.getErrorType() + " / " + callResponse.getErrorMessage());
            }
            sApiCallManager.finishTask(apiCallTask);
        }

        @Override
        public void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseCode, Exception exception) {
            App.log("MC", ((MCRequest) apiCallTask.getRequest()).mPath + " failed: " + exception);
            sApiCallManager.finishTask(apiCallTask);
        }
    };

    private MCApiCalls() {
    }

    /** Marks the bill as being edited on this device. */
    public static void lockBillAsync(int billId) {
        JsonObject body = deviceBody();
        body.addProperty("billId", billId);
        send(PrefUtils.getMCServerIp(), "/api/bills/" + billId + "/lock", body);
    }

    /** Releases the bill locked by {@link #lockBillAsync(int)}. */
    public static void unlockBillAsync(int billId) {
        JsonObject body = deviceBody();
        body.addProperty("billId", billId);
        send(PrefUtils.getMCServerIp(), "/api/bills/" + billId + "/unlock", body);
    }

    /** Tells the server the user has logged out on this device. */
    public static void logout(User user) {
        JsonObject body = deviceBody();
        if (user != null) {
            body.addProperty("userId", user.getId());
        }
        send(PrefUtils.getMCServerIp(), "/api/users/logout", body);
    }

    /** Removes this device from the MC server at the given address (the address before a change). */
    public static void unRegister(String serverIp) {
        send(serverIp, "/api/devices/unregister", deviceBody());
    }

    private static JsonObject deviceBody() {
        JsonObject body = new JsonObject();
        body.addProperty("hwid", App.getHWID());
        return body;
    }

    private static void send(String serverIp, String path, JsonObject body) {
        if (serverIp == null || serverIp.trim().isEmpty()) {
            App.log("MC", "No MC server set, " + path + " not sent");
            return;
        }
        sApiCallManager.executeTask(new MCRequest(serverIp.trim(), path, body.toString()), LOGGING_LISTENER);
    }

    /** A JSON POST to the MC server. */
    private static class MCRequest extends Request {
        private static final String REQUEST_METHOD = "POST";
        private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;

        private final String mServer;
        private final String mPath;
        private final String mBody;

        MCRequest(String server, String path, String body) {
            mServer = server;
            mPath = path;
            mBody = body;
        }

        @Override
        public String getAddress() {
            String server = mServer;
            if (!server.startsWith("http://") && !server.startsWith("https://")) {
                server = "http://" + server;
            }
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            return server + mPath;
        }

        @Override
        public byte[] getContent() {
            try {
                return mBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return mBody.getBytes();
            }
        }

        @Override
        public Response<String> parseResponse(InputStream data) throws IOException, JsonParseException {
            return new TextParser().parse(data);
        }

        @Override
        public int getExpectedOkResponseCode() {
            return EXPECTED_OK_RESPONSE_CODE;
        }

        @Override
        public String getRequestMethod() {
            return REQUEST_METHOD;
        }
    }
}

package cz.pelraren.pexeso.core.firebase;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.FirebaseTokenPOSTRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

/**
 * Sends the device's notification token, together with the licence it belongs to, to the
 * notification server.
 */
public class FirebaseInstanceIdService implements APICallListener {

    private APICallManager mApiCallManager;

    /**
     * Registers the stored notification token for the licence. Nothing is sent while the device has
     * no token or no licence.
     */
    public void onTokenRefresh() {
        String token = PrefUtils.getGcmPropertyRegId();
        String licence = PrefUtils.getLicenceKey();
        if (token == null || token.isEmpty() || licence == null || licence.isEmpty()) {
            App.log("FirebaseInstanceIdService", "no token or licence, nothing registered");
            return;
        }
        mApiCallManager = new APICallManager();
        mApiCallManager.executeTask(new FirebaseTokenPOSTRequest(licence, token), this);
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        App.log("FirebaseInstanceIdService", "token registered: " + status.getStatusCode());
        mApiCallManager.finishTask(task);
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception error) {
        App.log("FirebaseInstanceIdService", "token not registered: " + error);
        mApiCallManager.finishTask(task);
    }
}

/*
 * Pushes customer-display content as JSON to port 3030 of the stored customer-display IP.
 * showSmart serializes the given object with Gson; showWelcome sends a MessageEtity whose only set
 * field is type 0; show does nothing. A new APICallManager is created for each request, and the
 * empty callbacks discard responses and failures.
 */
package cz.pelraren.pexeso.core.print.display;

import com.google.gson.Gson;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.Entity.DisplayPX.MessageEtity;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.GETPXDisplejRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;

public class PX implements CustomDisplay, APICallListener {
    APICallManager mApiCallManager;

    @Override
    public void show(String up, String down) {

    }

    @Override
    public void showSmart(String type, Object data) {
        String body = new Gson().toJson(data);
        mApiCallManager = new APICallManager();
        // The port is appended as text, so the preference must hold a bare host with no port of
        // its own.
        GETPXDisplejRequest listRequest = new GETPXDisplejRequest(PrefUtils.getIPCustomerDisplay() + ":3030", body);
        mApiCallManager.executeTask(listRequest, this);
    }

    @Override
    public void showWelcome() {
        MessageEtity messageEtity = new MessageEtity();
        messageEtity.setType(0);
        String body = new Gson().toJson(messageEtity);
        mApiCallManager = new APICallManager();
        GETPXDisplejRequest listRequest = new GETPXDisplejRequest(PrefUtils.getIPCustomerDisplay() + ":3030", body);
        mApiCallManager.executeTask(listRequest, this);
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception exception) {
    }
}

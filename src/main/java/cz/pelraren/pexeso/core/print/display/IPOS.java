/*
 * Sends customer-display content as JSON to the address stored as the print-bills IP. showSmart
 * serializes any object with Gson, showWelcome posts a fixed template body, and show does nothing.
 * Responses and failures land in empty callbacks, so results are ignored.
 */
package cz.pelraren.pexeso.core.print.display;

import com.google.gson.Gson;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.request.IPOS.POSTIposDisplayRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;

public class IPOS implements CustomDisplay, APICallListener {

    APICallManager mApiCallManager;

    @Override
    public void show(String up, String down) {

    }

    @Override
    public void showSmart(String type, Object data) {
        String body = new Gson().toJson(data);
        // A new APICallManager is created on every call, and the field holds only the latest one.
        mApiCallManager = new APICallManager();
        POSTIposDisplayRequest posTIposDisplayRequest = new POSTIposDisplayRequest(PrefUtils.getPrintBillsIP(), body);
        mApiCallManager.executeTask(posTIposDisplayRequest, this);
    }

    @Override
    public void showWelcome() {
        mApiCallManager = new APICallManager();
        // The welcome body is a constant JSON string rather than one built by Gson.
        POSTIposDisplayRequest posTIposDisplayRequest = new POSTIposDisplayRequest(PrefUtils.getPrintBillsIP(), "{\"template\":\"pexeso\",\"data\":{}}");
        mApiCallManager.executeTask(posTIposDisplayRequest, this);
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception exception) {
    }
}

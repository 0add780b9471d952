/*
 * Sends stored outgoing messages one at a time. checkDb reads every ComunicationMessageEntity from
 * AppStorage.FireWaiterHandler and, if any exist, sends the data of the first one as a
 * GetKasaRequest through a new APICallManager, with a new newSender as the listener. The static
 * emptyLine flag is false while a queue send is pending, so sendMessage starts a chain only when
 * idle. Each response or failure calls checkDb again, which either sends the next first entry or
 * sets emptyLine back to true. A non-error reply carrying an envelope goes to
 * newAccepterHandler.resolveIncomingAnsware.
 */
package cz.pelraren.pexeso.core.utils.MobileWaiterUtils;

import cz.pelraren.pexeso.core.client.storage.APICallListener;
import cz.pelraren.pexeso.core.client.storage.APICallManager;
import cz.pelraren.pexeso.core.client.storage.APICallTask;
import cz.pelraren.pexeso.core.client.storage.ResponseStatus;
import cz.pelraren.pexeso.core.client.storage.request.Pexeso.GetKasaRequest;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.pexeso.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.pelraren.shared.Logger;

import java.util.List;

public class newSender implements APICallListener {
    private static boolean emptyLine = true;
    /**
     * Replaced on every send, so it always holds the manager of the latest request.
     */
    private static APICallManager mApiCallManager;
    VatManagerWrapper vatManager;

    public newSender(VatManagerWrapper vatManager) {
        this.vatManager = vatManager;
    }

    public static void sendMessage(VatManagerWrapper vatManager) {
        if (emptyLine) checkDb(vatManager);
    }

    private static void checkDb(VatManagerWrapper vatManager){
        List<ComunicationMessageEntity> mwis = AppStorage.FireWaiterHandler.getAll();

        Logger.log("SENDER", "Check database: "+(mwis == null ? "Chyba" : String.valueOf(mwis.size())));

        if(mwis != null && !mwis.isEmpty()){
            emptyLine = false;
            makeMesage(vatManager, mwis.get(0));

        }else{
            emptyLine = true;
        }
    }

    /**
     * Sends the given text directly, without checking or setting emptyLine. Its reply still
     * reaches the listener, which calls checkDb, so it can start a queue chain even while another
     * send is pending.
     */
    public static void makeMesage(VatManagerWrapper vatManager, String message){
        Logger.log("SENDER","Sending Message: " + message);
        mApiCallManager = new APICallManager();
        GetKasaRequest req = new GetKasaRequest(message);
        mApiCallManager.executeTask(req, new newSender(vatManager));
    }

    private static void makeMesage(VatManagerWrapper vatManager, ComunicationMessageEntity item){
        Logger.log("SENDER","Sending Message: " + item.getData());
        mApiCallManager = new APICallManager();
        GetKasaRequest req = new GetKasaRequest(item.getData());
        mApiCallManager.executeTask(req, new newSender(vatManager));
    }

    @Override
    public void onAPICallRespond(final APICallTask task, ResponseStatus status, Response<?> response) {
        // there may be only one type of respond for this request
        boolean bootcallChecked = false;
        // Captured before any handling, because the checkDb inside handleSomethingNewResponse may
        // start the next send and replace mApiCallManager; finishTask then still reaches the
        // manager that ran this task.
        APICallManager taskManager = mApiCallManager;
        if(task.getRequest().getClass().equals(GetKasaRequest.class)) {
            handleSomethingNewResponse(vatManager, (Response<GeneralEnvelope>) response, task, status);
            bootcallChecked = true;
        }

        taskManager.finishTask(task);
        // For a GetKasaRequest, handleSomethingNewResponse has already called checkDb, so this
        // flag keeps it from running twice.
        if(!bootcallChecked) checkDb(vatManager);
    }

    /**
     * An error response is only logged, and a successful one is resolved only when its envelope is
     * non-null; in every case the queue is checked again.
     */
    private void handleSomethingNewResponse(VatManagerWrapper vatManager, Response<GeneralEnvelope> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            Logger.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Logger.log("SENDER", "Success with error: "+response.getErrorMessage());
        }
        else if(task.getRequest().getClass().equals(GetKasaRequest.class)){
            Logger.log("SENDER", "Success ");
            GeneralEnvelope gem = response.getResponseObject();
            if(gem != null) newAccepterHandler.resolveIncomingAnsware(vatManager, gem);
        }
        checkDb(vatManager);
    }


    @Override
    public void onAPICallFail(final APICallTask task, ResponseStatus status, Exception e) {
        Logger.log("FAIL: " + task.getRequest().getClass().toString() + " " + e.toString());
        Logger.log("SENDER", "Fail with error: "+e.toString());
        checkDb(vatManager);
    }
}

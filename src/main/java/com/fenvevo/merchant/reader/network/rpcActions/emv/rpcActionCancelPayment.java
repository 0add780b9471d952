package com.fenvevo.merchant.reader.network.rpcActions.emv;

import com.fenvevo.merchant.reader.helpers.EmvCancelReason;
import com.fenvevo.merchant.reader.network.rpcActions.ReaderJson;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.List;

/**
 * Cancels the running transaction, with the reason and the reader's last answers (if any).
 */
public class rpcActionCancelPayment extends rpcAction {

    public static final String METHOD = "cancel_payment";

    public rpcActionCancelPayment(String transactionId, EmvCancelReason reason, List<ReaderResponse> readerResponses) {
        super(METHOD);
        putParam("tx_id", transactionId);
        putParam("reason", reason == null ? null : reason.getServerValue());
        if (readerResponses != null) {
            putParam("reader_responses", ReaderJson.responses(readerResponses));
        }
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventEmvServerResponse();
    }
}

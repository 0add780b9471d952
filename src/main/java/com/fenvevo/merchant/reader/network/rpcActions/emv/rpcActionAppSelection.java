package com.fenvevo.merchant.reader.network.rpcActions.emv;

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

import java.util.Map;

/**
 * The card application the customer chose, for the running transaction.
 */
public class rpcActionAppSelection extends rpcAction {

    public static final String METHOD = "app_selection";

    public rpcActionAppSelection(String transactionId, Map<String, Object> readerParams) {
        super(METHOD);
        putParam("tx_id", transactionId);
        putParam("selection", readerParams);
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventEmvServerResponse();
    }
}

package com.fenvevo.merchant.reader.network.rpcActions.emv;

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

import org.json.JSONObject;

/**
 * The customer's signature for the running transaction.
 */
public class rpcActionSendSignature extends rpcAction {

    public static final String METHOD = "send_signature";

    public rpcActionSendSignature(String transactionId, JSONObject signature) {
        super(METHOD);
        putParam("tx_id", transactionId);
        putParam("signature", signature);
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventEmvServerResponse();
    }
}

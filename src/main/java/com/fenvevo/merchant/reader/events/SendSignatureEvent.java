package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.serverdriven.model.Params;

/**
 * The customer's signature (params key SIGNATURE, a JSONObject) for the server.
 */
public class SendSignatureEvent extends PaymentEvent {

    private final Params mParams;

    public SendSignatureEvent(Params params, RpcEventProgressHelper.RpcEventHandler handler) {
        super(handler);
        mParams = params;
    }

    public Params getParams() {
        return mParams;
    }
}

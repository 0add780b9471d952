package com.fenvevo.merchant.reader.network.rpcEvents;

import com.fenvevo.merchant.reader.models.CheckoutResponseData;

import org.json.JSONObject;

/**
 * Answer to a checkout: the checkout's id (and, for the server-driven flow, its screens).
 */
public class rpcEventCheckout extends rpcEvent {

    private CheckoutResponseData mCheckoutResponseData;

    @Override
    protected void parseResult(JSONObject result) {
        mCheckoutResponseData = CheckoutResponseData.fromJson(result);
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }
}

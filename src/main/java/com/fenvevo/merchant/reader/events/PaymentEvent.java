package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.OrderModel;

/**
 * A request of the EMV flow for the payment server. The answer goes to the handler.
 */
public abstract class PaymentEvent {

    private final RpcEventProgressHelper.RpcEventHandler mHandler;

    protected PaymentEvent(RpcEventProgressHelper.RpcEventHandler handler) {
        mHandler = handler;
    }

    public RpcEventProgressHelper.RpcEventHandler getHandler() {
        return mHandler;
    }

    /**
     * The server's id of the running transaction, read when the request is sent (a queued
     * request sends the id known at that time).
     */
    public String getTransactionId() {
        return OrderModel.Instance().getTransactionId();
    }
}

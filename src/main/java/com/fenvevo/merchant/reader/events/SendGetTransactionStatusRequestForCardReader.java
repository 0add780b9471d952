package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;

/**
 * Asks the server for the status of the current transaction (by its client transaction id).
 */
public class SendGetTransactionStatusRequestForCardReader extends DynamicCheckoutEvent {

    public SendGetTransactionStatusRequestForCardReader(Directive directive,
                                                        RpcEventProgressHelper.RpcEventHandler handler) {
        super(directive, null, handler);
    }
}

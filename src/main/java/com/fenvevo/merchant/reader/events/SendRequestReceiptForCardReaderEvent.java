package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Params;

/**
 * Asks for a receipt of a transaction; params hold the transaction code and the customer's
 * e-mail address and/or mobile phone.
 */
public class SendRequestReceiptForCardReaderEvent extends DynamicCheckoutEvent {

    public SendRequestReceiptForCardReaderEvent(Directive directive, Params params,
                                                RpcEventProgressHelper.RpcEventHandler handler) {
        super(directive, params, handler);
    }
}

package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;

import java.util.Collections;
import java.util.Map;

/**
 * The card application the customer chose; the chosen button's directive carries it.
 */
public class SendAppSelectionEvent extends PaymentEvent {

    private final Directive mDirective;

    public SendAppSelectionEvent(Directive directive, RpcEventProgressHelper.RpcEventHandler handler) {
        super(handler);
        mDirective = directive;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public Map<String, Object> getReaderParams() {
        if (mDirective == null || mDirective.getParameters() == null) {
            return Collections.emptyMap();
        }
        return mDirective.getParameters();
    }
}

package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;

/**
 * Pays the checkout with a card number typed in by hand (sent encrypted).
 */
public class SendManualEntryRequestEvent extends DynamicCheckoutEvent {

    private final String mEncryptedPan;
    private final CheckoutResponseData mCheckoutResponseData;

    public SendManualEntryRequestEvent(Directive directive, String encryptedPan,
                                       CheckoutResponseData checkoutResponseData,
                                       RpcEventProgressHelper.RpcEventHandler handler) {
        super(directive, null, handler);
        mEncryptedPan = encryptedPan;
        mCheckoutResponseData = checkoutResponseData;
    }

    public String getEncryptedPan() {
        return mEncryptedPan;
    }

    public CheckoutResponseData getCheckoutResponseData() {
        return mCheckoutResponseData;
    }
}

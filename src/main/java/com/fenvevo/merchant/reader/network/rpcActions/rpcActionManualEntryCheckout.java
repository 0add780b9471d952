package com.fenvevo.merchant.reader.network.rpcActions;

import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;

/**
 * Pays a checkout with a card number typed in by hand; the number is sent only encrypted.
 */
public class rpcActionManualEntryCheckout extends rpcAction {

    public static final String METHOD = "manual_entry_checkout";

    public rpcActionManualEntryCheckout(String encryptedPan, CheckoutResponseData checkoutResponseData) {
        super(METHOD);
        putParam("encrypted_pan", encryptedPan);
        putParam("checkout_id", checkoutResponseData == null ? null : checkoutResponseData.getId());
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventCheckout();
    }
}

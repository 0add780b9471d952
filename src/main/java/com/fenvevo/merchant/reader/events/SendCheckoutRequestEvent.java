package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Params;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

/**
 * Asks the server to start (or continue) a checkout. With reader device info it is the EMV
 * checkout of a connected reader; without it, the request for the checkout screens.
 */
public class SendCheckoutRequestEvent extends DynamicCheckoutEvent {

    private final CardReaderDeviceInfo mDeviceInfo;

    public SendCheckoutRequestEvent(Directive directive, CardReaderDeviceInfo deviceInfo,
                                    RpcEventProgressHelper.RpcEventHandler handler) {
        this(directive, deviceInfo, null, handler);
    }

    public SendCheckoutRequestEvent(Directive directive, CardReaderDeviceInfo deviceInfo, Params params,
                                    RpcEventProgressHelper.RpcEventHandler handler) {
        super(directive, params, handler);
        mDeviceInfo = deviceInfo;
    }

    public boolean hasDeviceInfo() {
        return mDeviceInfo != null;
    }

    public CardReaderDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}

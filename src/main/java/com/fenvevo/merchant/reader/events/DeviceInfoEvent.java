package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ReaderResponse;

/**
 * Sends the reader's device info answer to the server, which starts the EMV session.
 */
public class DeviceInfoEvent extends PaymentEvent {

    private final CheckoutResponseData mCheckoutData;
    private final ReaderResponse mReaderResponse;
    private final CardReaderDeviceInfo mCardReaderDeviceInfo;

    public DeviceInfoEvent(CheckoutResponseData checkoutData, ReaderResponse readerResponse,
                           RpcEventProgressHelper.RpcEventHandler handler,
                           CardReaderDeviceInfo cardReaderDeviceInfo) {
        super(handler);
        mCheckoutData = checkoutData;
        mReaderResponse = readerResponse;
        mCardReaderDeviceInfo = cardReaderDeviceInfo;
    }

    public CheckoutResponseData getCheckoutData() {
        return mCheckoutData;
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mCardReaderDeviceInfo;
    }
}

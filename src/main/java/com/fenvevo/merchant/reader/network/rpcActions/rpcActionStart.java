package com.fenvevo.merchant.reader.network.rpcActions;

import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.merchant.reader.models.OrderModel;

import java.util.Collections;

/**
 * Starts the EMV session with the reader's device info answer: for an opened checkout (its id),
 * or, with merged checkout, for the order itself together with the reader's details.
 */
public class rpcActionStart extends rpcAction {

    public static final String METHOD = "start";

    public rpcActionStart(CheckoutResponseData checkoutData, ReaderResponse deviceInfoResponse) {
        super(METHOD);
        putParam("checkout_id", checkoutData == null ? null : checkoutData.getId());
        putParam("reader_responses", ReaderJson.responses(Collections.singletonList(deviceInfoResponse)));
    }

    public rpcActionStart(ReaderResponse deviceInfoResponse, CardReaderDeviceInfo deviceInfo) {
        super(METHOD);
        OrderModel order = OrderModel.Instance();
        putParam("client_transaction_id", order.getClientUniqueTransactionId());
        putParam("foreign_transaction_id", order.getForeignTransactionId());
        putParam("amount", order.getTotal() == null ? null : order.getTotal().toPlainString());
        putParam("currency", order.getCurrency());
        putParam("title", order.getTitle());
        putParam("reader", ReaderJson.deviceInfo(deviceInfo));
        putParam("reader_responses", ReaderJson.responses(Collections.singletonList(deviceInfoResponse)));
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventEmvServerResponse();
    }
}

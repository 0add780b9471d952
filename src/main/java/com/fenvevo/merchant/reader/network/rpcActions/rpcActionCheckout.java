package com.fenvevo.merchant.reader.network.rpcActions;

import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Params;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

/**
 * Opens a checkout for the order: amount, currency, title, the caller's and this app's
 * transaction ids, and (when known) the reader that will take the card, the payment type, the
 * signature and the customer's contacts for the receipt.
 */
public class rpcActionCheckout extends rpcAction {

    public static final String METHOD = "checkout";

    public rpcActionCheckout(CardReaderDeviceInfo deviceInfo, Params params, OrderModel orderModel, Directive.Api api) {
        this(params, orderModel, null, api);
        putParam("reader", ReaderJson.deviceInfo(deviceInfo));
    }

    public rpcActionCheckout(Params params, OrderModel orderModel, String customerPhone, Directive.Api api) {
        super(METHOD);
        putParam("api", api);
        putParam("client_transaction_id", orderModel.getClientUniqueTransactionId());
        putParam("foreign_transaction_id", orderModel.getForeignTransactionId());
        putParam("amount", orderModel.getTotal() == null ? null : orderModel.getTotal().toPlainString());
        putParam("currency", orderModel.getCurrency());
        putParam("title", orderModel.getTitle());
        putParam("payment_type", orderModel.getPaymentType());
        putParam("signature", orderModel.getSignature());
        String email = params != null && params.hasKey(Params.Key.CUSTOMER_EMAIL_ADDRESS)
                ? (String) params.get(Params.Key.CUSTOMER_EMAIL_ADDRESS) : orderModel.getReceiptEmail();
        putParam("customer_email", email);
        putParam("customer_phone", customerPhone != null ? customerPhone : orderModel.getReceiptPhone());
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventCheckout();
    }
}

package com.fenvevo.receipts.core;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcReaderManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Receipts of card payments, sent by the payment server: to the customer's e-mail address or
 * mobile phone, and the merchant's automatic-receipt settings for a customer.
 */
@Singleton
public class ReceiptsService {

    private final rpcReaderManager mRpcReaderManager;

    @Inject
    public ReceiptsService(rpcReaderManager rpcReaderManager) {
        mRpcReaderManager = rpcReaderManager;
    }

    /**
     * Asks for the receipt of the transaction to go to the e-mail address and/or phone (either
     * may be null).
     */
    public void requestReceipt(String transactionCode, String email, String phone,
                               RpcEventProgressHelper.RpcEventHandler handler) {
        mRpcReaderManager.postAction(new ReceiptAction("request_receipt", transactionCode)
                .with("email", email).with("phone", phone), handler);
    }

    /**
     * Whether the merchant sends receipts automatically (the answer's "enabled", "email",
     * "phone" of the customer of this transaction).
     */
    public void getAutoReceiptSettings(String transactionCode, RpcEventProgressHelper.RpcEventHandler handler) {
        mRpcReaderManager.postAction(new ReceiptAction("get_auto_receipt_settings", transactionCode), handler);
    }

    /**
     * Starts (subscribe = true) or stops automatic receipts to the customer's address/phone.
     */
    public void setAutoReceiptSubscription(String transactionCode, String email, String phone, boolean subscribe,
                                           RpcEventProgressHelper.RpcEventHandler handler) {
        mRpcReaderManager.postAction(new ReceiptAction(subscribe ? "subscribe_auto_receipt" : "unsubscribe_auto_receipt",
                transactionCode).with("email", email).with("phone", phone), handler);
    }

    /**
     * The receipt as a document (the answer's "pdf", Base64) for sharing or printing.
     */
    public void getReceiptDocument(String transactionCode, RpcEventProgressHelper.RpcEventHandler handler) {
        mRpcReaderManager.postAction(new ReceiptAction("get_receipt_document", transactionCode), handler);
    }

    static class ReceiptAction extends rpcAction {

        ReceiptAction(String method, String transactionCode) {
            super(method);
            putParam("transaction_code", transactionCode);
        }

        ReceiptAction with(String name, Object value) {
            putParam(name, value);
            return this;
        }
    }
}

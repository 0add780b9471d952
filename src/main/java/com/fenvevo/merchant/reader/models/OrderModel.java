package com.fenvevo.merchant.reader.models;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * The payment being taken: what the caller asked for (amount, currency, title, its own
 * transaction id, receipt contacts), the ids the servers gave it, and the transaction the server
 * reported. One order at a time.
 */
public class OrderModel {

    private static final OrderModel sInstance = new OrderModel();

    private BigDecimal mTotal;
    private String mCurrency;
    private String mTitle;
    private String mForeignTransactionId;
    private String mReceiptEmail;
    private String mReceiptPhone;
    private String mClientUniqueTransactionId;
    private String mTxGatewayTransactionId;
    private String mTransactionId;
    private Transaction mTransaction;
    private Integer mPaymentType;
    private JSONObject mSignature;

    private OrderModel() {
        mClientUniqueTransactionId = UUID.randomUUID().toString();
    }

    public static OrderModel Instance() {
        return sInstance;
    }

    /**
     * Takes the caller's request for a new payment.
     */
    public synchronized void setupCheckout(BigDecimal total, String currency, String title,
                                           String foreignTransactionId, String receiptEmail, String receiptPhone) {
        mTotal = total;
        mCurrency = currency;
        mTitle = title;
        mForeignTransactionId = foreignTransactionId;
        mReceiptEmail = receiptEmail;
        mReceiptPhone = receiptPhone;
    }

    /**
     * Forgets the ids, result and inputs of the last attempt; the next attempt gets a new client
     * transaction id. The caller's request (amount, currency...) stays.
     */
    public synchronized void resetTransactionDetails() {
        mClientUniqueTransactionId = UUID.randomUUID().toString();
        mTxGatewayTransactionId = null;
        mTransactionId = null;
        mTransaction = null;
        mPaymentType = null;
        mSignature = null;
    }

    public synchronized BigDecimal getTotal() {
        return mTotal;
    }

    public synchronized String getCurrency() {
        return mCurrency;
    }

    public synchronized String getTitle() {
        return mTitle;
    }

    public synchronized String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public synchronized String getReceiptEmail() {
        return mReceiptEmail;
    }

    public synchronized String getReceiptPhone() {
        return mReceiptPhone;
    }

    /**
     * This app's id of the attempt, sent with the checkout so the server can tell retries apart.
     */
    public synchronized String getClientUniqueTransactionId() {
        return mClientUniqueTransactionId;
    }

    public synchronized String getTxGatewayTransactionId() {
        return mTxGatewayTransactionId;
    }

    public synchronized void setTxGatewayTransactionId(String txGatewayTransactionId) {
        mTxGatewayTransactionId = txGatewayTransactionId;
    }

    public synchronized String getTransactionId() {
        return mTransactionId;
    }

    public synchronized void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public synchronized Transaction getTransaction() {
        return mTransaction;
    }

    public synchronized void setTransaction(Transaction transaction) {
        mTransaction = transaction;
    }

    public synchronized Integer getPaymentType() {
        return mPaymentType;
    }

    public synchronized void setPaymentType(int paymentType) {
        mPaymentType = paymentType;
    }

    public synchronized JSONObject getSignature() {
        return mSignature;
    }

    public synchronized void setSignature(JSONObject signature) {
        mSignature = signature;
    }

    /**
     * The transaction as the payment server reported it.
     */
    public static class Transaction {

        private final JSONObject mJson;

        public Transaction(JSONObject json) {
            mJson = json;
        }

        /**
         * The code the merchant and customer see on receipts.
         */
        public String getTxCode() {
            return mJson.optString("transaction_code", null);
        }

        public String getStatus() {
            return mJson.optString("status", null);
        }

        public String getAmount() {
            return mJson.optString("amount", null);
        }

        public String getCurrency() {
            return mJson.optString("currency", null);
        }

        public JSONObject toJson() {
            return mJson;
        }
    }
}

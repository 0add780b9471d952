package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.models.OrderModel;

import org.json.JSONObject;

/**
 * Keeps the transaction the server reports during a payment in the order.
 */
public final class TransactionHelper {

    private TransactionHelper() {
    }

    /**
     * A null transaction (the server sent none in this answer) keeps the one stored before.
     */
    public static void storeTransactionInfo(JSONObject transaction) {
        if (transaction == null) {
            return;
        }
        OrderModel.Instance().setTransaction(new OrderModel.Transaction(transaction));
    }
}

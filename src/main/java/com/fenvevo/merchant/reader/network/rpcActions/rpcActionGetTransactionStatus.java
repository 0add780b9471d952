package com.fenvevo.merchant.reader.network.rpcActions;

/**
 * Asks for the status of a transaction by this app's client transaction id.
 */
public class rpcActionGetTransactionStatus extends rpcAction {

    public static final String METHOD = "get_transaction_status";

    public rpcActionGetTransactionStatus(String clientUniqueTransactionId) {
        super(METHOD);
        putParam("client_transaction_id", clientUniqueTransactionId);
    }
}

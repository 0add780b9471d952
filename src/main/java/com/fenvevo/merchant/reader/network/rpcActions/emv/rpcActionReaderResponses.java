package com.fenvevo.merchant.reader.network.rpcActions.emv;

import com.fenvevo.merchant.reader.network.rpcActions.ReaderJson;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.List;

/**
 * What the reader answered to the server's commands, or just the result of processing them.
 */
public class rpcActionReaderResponses extends rpcAction {

    public static final String METHOD = "reader_responses";

    public rpcActionReaderResponses(String transactionId, List<ReaderResponse> readerResponses,
                                    CardReaderDeviceInfo deviceInfo) {
        super(METHOD);
        putParam("tx_id", transactionId);
        putParam("reader_responses", ReaderJson.responses(readerResponses));
        putParam("reader", ReaderJson.deviceInfo(deviceInfo));
    }

    public rpcActionReaderResponses(String transactionId, Integer processingResult) {
        super(METHOD);
        putParam("tx_id", transactionId);
        putParam("processing_result", processingResult);
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventEmvServerResponse();
    }
}

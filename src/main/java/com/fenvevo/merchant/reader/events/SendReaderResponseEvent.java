package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.List;

/**
 * What the reader answered to the server's commands (or only a processing result code).
 */
public class SendReaderResponseEvent extends PaymentEvent {

    private final List<ReaderResponse> mReaderResponses;
    private final Integer mProcessingResult;
    private final CardReaderDeviceInfo mCardReaderDeviceInfo;

    public SendReaderResponseEvent(List<ReaderResponse> readerResponses,
                                   RpcEventProgressHelper.RpcEventHandler handler,
                                   CardReaderDeviceInfo cardReaderDeviceInfo) {
        super(handler);
        mReaderResponses = readerResponses;
        mProcessingResult = null;
        mCardReaderDeviceInfo = cardReaderDeviceInfo;
    }

    public SendReaderResponseEvent(Integer processingResult, RpcEventProgressHelper.RpcEventHandler handler) {
        super(handler);
        mReaderResponses = null;
        mProcessingResult = processingResult;
        mCardReaderDeviceInfo = null;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mReaderResponses;
    }

    public Integer getProcessingResult() {
        return mProcessingResult;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mCardReaderDeviceInfo;
    }
}

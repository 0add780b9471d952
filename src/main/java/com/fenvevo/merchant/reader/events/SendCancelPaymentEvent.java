package com.fenvevo.merchant.reader.events;

import com.fenvevo.merchant.reader.helpers.EmvCancelReason;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.List;

/**
 * Cancels the running payment on the server, with the reason and what the reader last answered.
 */
public class SendCancelPaymentEvent extends PaymentEvent {

    private final EmvCancelReason mReason;
    private final List<ReaderResponse> mReaderResponses;

    public SendCancelPaymentEvent(EmvCancelReason reason, RpcEventProgressHelper.RpcEventHandler handler) {
        this(reason, handler, null);
    }

    public SendCancelPaymentEvent(EmvCancelReason reason, RpcEventProgressHelper.RpcEventHandler handler,
                                  List<ReaderResponse> readerResponses) {
        super(handler);
        mReason = reason;
        mReaderResponses = readerResponses;
    }

    public EmvCancelReason getReason() {
        return mReason;
    }

    public List<ReaderResponse> getReaderResponses() {
        return mReaderResponses;
    }

    @Override
    public String toString() {
        return "SendCancelPaymentEvent{reason=" + mReason + "}";
    }
}

package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.reader.core.pinplus.ReaderQualityIndicator;
import com.fenvevo.reader.core.pinplus.ReaderQualityIndicatorEvent;
import com.fenvevo.reader.core.pinplus.ReaderQualityIndicatorSummary;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sums the link quality of every reader command between start() and finishAndSend(key), and logs
 * the totals under the key (for example "pinplus#checkout#&lt;client tx id&gt;").
 */
@Singleton
public class ReaderQualityIndicatorEventHandler {

    private final EventBusWrapper mEventBusWrapper;
    private final ReaderObservabilityAdapterApi mObservabilityAdapter;
    private ReaderQualityIndicatorSummary mSummary;
    private int mCommandCount;
    private boolean mRecording;

    @Inject
    public ReaderQualityIndicatorEventHandler(EventBusWrapper eventBusWrapper,
                                              ReaderObservabilityAdapterApi observabilityAdapter) {
        mEventBusWrapper = eventBusWrapper;
        mObservabilityAdapter = observabilityAdapter;
    }

    /**
     * Starts a new recording; one already running is dropped.
     */
    public synchronized void start() {
        mSummary = new ReaderQualityIndicatorSummary();
        mCommandCount = 0;
        if (!mRecording) {
            mEventBusWrapper.register(this);
            mRecording = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onReaderQualityIndicatorEvent(ReaderQualityIndicatorEvent event) {
        ReaderQualityIndicator indicator = event.getReaderQualityIndicator();
        if (mSummary != null && indicator != null) {
            mSummary.add(indicator);
            mCommandCount++;
        }
    }

    /**
     * Ends the recording and logs its totals under the key. Without a running recording
     * (finished already, or never started) nothing is logged.
     */
    public synchronized void finishAndSend(String key) {
        if (!mRecording) {
            return;
        }
        mEventBusWrapper.unregister(this);
        mRecording = false;
        ReaderQualityIndicatorSummary summary = mSummary;
        mSummary = null;
        if (summary == null || mCommandCount == 0) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("commands", String.valueOf(mCommandCount));
        values.put("duration_ms", String.valueOf(summary.getDurationMs()));
        values.put("cmd_length", String.valueOf(summary.getCmdLength()));
        values.put("rsp_length", String.valueOf(summary.getRspLength()));
        values.put("ack_recv", String.valueOf(summary.getAckRecv()));
        values.put("resend", String.valueOf(summary.getResend()));
        values.put("send_timeouts", String.valueOf(summary.getSendTimeouts()));
        mObservabilityAdapter.logEvent(key, values);
    }
}

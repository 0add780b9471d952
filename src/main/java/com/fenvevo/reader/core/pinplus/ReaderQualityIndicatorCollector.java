/*
 * Records one ReaderQualityIndicator per command exchange and publishes it. startRecordingEvent
 * creates a fresh Builder from the outgoing message, and callers can raise counters through
 * getCurrentEventBuilder. finishRecordingEvents then adds the response data and elapsed time
 * before building the result, and sendEvent posts it on the EventBus from the main thread.
 * startRecordingEvent must come first, since the Builder is null until then.
 */
package com.fenvevo.reader.core.pinplus;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.reader.core.pinplus.model.BaseMessage;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ReaderQualityIndicatorCollector {

    private org.greenrobot.eventbus.EventBus mBus; // a way to send back the result of an action
    private ReaderQualityIndicator.Builder mCurrentEventBuilder;
    /**
     * Taken from the outgoing message so that finishRecordingEvents knows whether to read the PED
     * random value from the response.
     */
    private boolean mIsProtectedMessage;

    public ReaderQualityIndicatorCollector(EventBus bus) {
        mBus = bus;
    }

    public ReaderQualityIndicator finishRecordingEvents(byte[] cardReaderResponse) {
        // A null response still yields an indicator with the duration and counters, but no
        // response length.
        if (cardReaderResponse != null) {
            mCurrentEventBuilder.setRspLength(
                    Utils.removeFrame(cardReaderResponse).length);
            if (mIsProtectedMessage) {
                // Byte 4 of the framed response is read as unsigned and stored as hex.
                mCurrentEventBuilder.setRandomPEDValue(
                        HexUtils.intToHexString(
                                Utils.unsignedByte(cardReaderResponse[4]))
                );
            }
        }
        return mCurrentEventBuilder.setDuration().create();
    }

    public ReaderQualityIndicator.Builder getCurrentEventBuilder() {
        return mCurrentEventBuilder;
    }

    public void sendEvent(final ReaderQualityIndicator event, final byte[] cardReaderResponse) {
        // Posting through a main-looper Handler delivers the event on the main thread, whichever
        // thread calls sendEvent; with no bus the event is dropped.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBus != null) {
                    ReaderQualityIndicatorEvent readerQualityIndicatorEvent = new ReaderQualityIndicatorEvent(event,
                            cardReaderResponse);
                    readerQualityIndicatorEvent.toString();
                    mBus.post(readerQualityIndicatorEvent);
                }
            }
        });
    }

    public void startRecordingEvent(BaseMessage message) {
        new StringBuilder().append("startRecordingEvent(): ").append(message);

        mCurrentEventBuilder = new ReaderQualityIndicator.Builder()
                .setCmdLength(message.getLengthWithoutFrame())
                .setSeqNo(HexUtils.intToHexString(message.getSequenceNumber()))
                .setTimeStamp(new Date());

        mIsProtectedMessage = message.isProtectedMessage();

        if (mIsProtectedMessage) {
            mCurrentEventBuilder.setRandomServerValue(
                    HexUtils.intToHexString(message.getRandomServerNumber())
            );
        } else {
            mCurrentEventBuilder
                    .setCommandId(HexUtils.intToHexString(message.getCommandId()))
                    .setModuleId(HexUtils.intToHexString(message.getModuleId()));
        }
    }
}

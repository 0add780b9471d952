package com.fenvevo.merchant.reader.events;

/**
 * Base of the events that end a reader procedure (setup, firmware update) with a Result.
 */
public class CardReaderResultEvent {

    public enum Result {
        SUCCESS,
        FAILURE,
        CANCELLED,
        CANCELLATION_APP_IN_BACKGROUND,
        LOCATION_DISABLED,
        USB_NOT_RESPONDING;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    private final Result mResult;

    public CardReaderResultEvent(Result result) {
        mResult = result;
    }

    public Result getResult() {
        return mResult;
    }

    public boolean isSuccess() {
        return mResult != null && mResult.isSuccess();
    }
}

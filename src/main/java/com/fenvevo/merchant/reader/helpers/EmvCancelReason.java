package com.fenvevo.merchant.reader.helpers;

/**
 * Why a card payment is cancelled; sent to the server with the cancel request.
 */
public enum EmvCancelReason {
    CANCELLATION_APP_IN_BACKGROUND("app_in_background"),
    CANCELLATION_BACK_BUTTON_PRESSED("back_button_pressed"),
    CANCELLATION_BY_USER("cancelled_by_user"),
    READER_NOT_RESPOND("reader_not_responding"),
    READER_UNPLUGGED("reader_unplugged");

    private final String mServerValue;

    EmvCancelReason(String serverValue) {
        mServerValue = serverValue;
    }

    /**
     * The reason as the payment server names it.
     */
    public String getServerValue() {
        return mServerValue;
    }
}

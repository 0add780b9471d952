package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;

import javax.inject.Inject;

/**
 * Analytics events of the reader part of a checkout.
 */
public class ReaderCheckoutTracking {

    static final String EVENT_CHECKOUT = "reader_checkout";
    static final String EVENT_CHECKOUT_STATE = "reader_checkout_state";

    private final Analytics mAnalytics;

    @Inject
    public ReaderCheckoutTracking(Analytics analytics) {
        mAnalytics = analytics;
    }

    /**
     * @param action             what happened (e.g. "troubleshooting_started_manually")
     * @param troubleshooting    whether troubleshooting was offered
     * @param readerNotFoundCount how often the reader was not found on this screen
     * @param timeOnScreenMs     time spent on the screen
     */
    public void trackReaderCheckoutEvent(String action, boolean troubleshooting, int readerNotFoundCount,
                                         long timeOnScreenMs) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putBoolean("troubleshooting", troubleshooting);
        params.putInt("reader_not_found_count", readerNotFoundCount);
        params.putLong("time_on_screen_ms", timeOnScreenMs);
        mAnalytics.trackEvent(EVENT_CHECKOUT, params);
    }

    /**
     * Reports a state the checkout reached and how long after the start (ms since epoch) it
     * took.
     */
    public void reportCheckoutReaderState(long startTime, String state) {
        Bundle params = new Bundle();
        params.putString("state", state);
        params.putLong("duration_ms", Math.max(0L, System.currentTimeMillis() - startTime));
        mAnalytics.trackEvent(EVENT_CHECKOUT_STATE, params);
    }
}

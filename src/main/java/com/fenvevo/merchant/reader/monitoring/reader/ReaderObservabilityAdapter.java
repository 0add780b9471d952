package com.fenvevo.merchant.reader.monitoring.reader;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;

import java.util.Map;

import javax.inject.Inject;

/**
 * Reports reader events to analytics (as "reader_" events with their values) and writes problems
 * to the log.
 */
public class ReaderObservabilityAdapter implements ReaderObservabilityAdapterApi {

    static final String EVENT_PREFIX = "reader_";
    static final String EVENT_EXCEPTION = "reader_exception";

    private final Analytics mAnalytics;

    @Inject
    public ReaderObservabilityAdapter(Analytics analytics) {
        mAnalytics = analytics;
    }

    @Override
    public void logEvent(String name, Map<String, String> values) {
        Bundle params = new Bundle();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        Log.d("Reader event " + name + " " + values);
        mAnalytics.trackEvent(EVENT_PREFIX + name, params);
    }

    @Override
    public void logException(String message) {
        Log.e(message);
        Bundle params = new Bundle();
        params.putString("message", message);
        mAnalytics.trackEvent(EVENT_EXCEPTION, params);
    }
}

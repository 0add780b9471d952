package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;

/**
 * Analytics events about Bluetooth scans for readers.
 */
public final class ReaderMonitoringTracking {

    static final String EVENT_SCAN_STARTED = "reader_bt_scan_started";
    static final String EVENT_SCAN_ALREADY_RUNNING = "reader_bt_scan_already_running";
    static final String PARAM_REASON = "reason";
    static final String PARAM_CALLER = "caller";

    private ReaderMonitoringTracking() {
    }

    private static void trackScanStarted(Analytics analytics, String reason) {
        Bundle params = new Bundle();
        params.putString(PARAM_REASON, reason);
        analytics.trackEvent(EVENT_SCAN_STARTED, params);
    }

    public static void trackScanStartedAirDetection(Analytics analytics) {
        trackScanStarted(analytics, "air_detection");
    }

    public static void trackScanStartedPinPlusRetry(Analytics analytics) {
        trackScanStarted(analytics, "pinplus_retry");
    }

    public static void trackScanStartedSetup(Analytics analytics) {
        trackScanStarted(analytics, "setup");
    }

    public static void trackBtScanAlreadyRunning(Analytics analytics, String caller) {
        Bundle params = new Bundle();
        params.putString(PARAM_CALLER, caller);
        analytics.trackEvent(EVENT_SCAN_ALREADY_RUNNING, params);
    }
}

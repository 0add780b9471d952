package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.Reader;

/**
 * Analytics event of a reader detection at checkout: which reader, over what, with what result,
 * and whether the phone could locate itself (Bluetooth scans need location on older Androids).
 */
public final class ReaderCompatibilityTracking {

    static final String EVENT_DETECTION = "reader_detection";

    private ReaderCompatibilityTracking() {
    }

    public static void trackDetectionEvent(Analytics analytics, CardReaderHelper cardReaderHelper,
                                           ReaderPreferencesManager readerPreferencesManager, String result,
                                           boolean hasGoogleLocationApi, boolean hasRecentLocation) {
        Bundle params = new Bundle();
        Reader.Type type = readerPreferencesManager.getSavedReaderType();
        params.putString("reader_type", type == null ? "none" : type.name());
        params.putString("connection", String.valueOf(cardReaderHelper.getConnectionMode()));
        params.putString("firmware", readerPreferencesManager.getSavedReaderMainSoftwareVersion());
        params.putString("result", result);
        params.putBoolean("google_location_api", hasGoogleLocationApi);
        params.putBoolean("recent_location", hasRecentLocation);
        analytics.trackEvent(EVENT_DETECTION, params);
    }
}

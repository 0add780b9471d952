package com.fenvevo.merchant.reader.ui;

import com.fenvevo.analyticskit.RemoteConfig;

import javax.inject.Inject;

/**
 * Refreshes the feature settings (remote configuration) that decide which reader features a
 * screen offers, at most once per {@link #MIN_FETCH_INTERVAL_SECONDS}.
 */
public class FeatureSettingsUpdateHandler {

    static final long MIN_FETCH_INTERVAL_SECONDS = 12 * 60 * 60;

    private final RemoteConfig mRemoteConfig;

    @Inject
    public FeatureSettingsUpdateHandler(RemoteConfig remoteConfig) {
        mRemoteConfig = remoteConfig;
    }

    public void updateFeatureSettings() {
        mRemoteConfig.fetch(MIN_FETCH_INTERVAL_SECONDS);
    }
}

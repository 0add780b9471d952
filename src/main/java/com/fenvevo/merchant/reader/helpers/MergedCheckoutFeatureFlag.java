package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.analyticskit.RemoteConfig;

import javax.inject.Inject;

/**
 * Remote switch "merged_checkout_calls": when on, the checkout call is skipped and the reader's
 * device info starts the payment in one call.
 */
public class MergedCheckoutFeatureFlag {

    static final String KEY = "merged_checkout_calls";

    private final RemoteConfig mRemoteConfig;

    @Inject
    public MergedCheckoutFeatureFlag(RemoteConfig remoteConfig) {
        mRemoteConfig = remoteConfig;
    }

    public boolean isEnabled() {
        return mRemoteConfig != null && mRemoteConfig.cachedBoolForIdentifier(KEY);
    }
}

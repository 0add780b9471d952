/*
 * Implements RemoteConfig so that nothing is fetched, cached or cleared, and each lookup answers
 * as though no value exists. The live and cached variants of each lookup return the same defaults,
 * so callers get one answer whichever variant they use.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration;

import javax.inject.Inject;

public class RemoteConfigurationStub implements RemoteConfig {

    @Inject
    public RemoteConfigurationStub() {
        super();
    }

    @Override
    public void setNotifier(Notifier notifier) {

    }

    @Override
    public Notifier getNotifier() {
        // Returns null even after setNotifier, since setNotifier keeps no reference; callers must
        // not expect a registered notifier.
        return null;
    }

    @Override
    public void fetch(long expiration) {

    }

    @Override
    public long lastSuccessfulFetchTimeMillis() {
        // Zero means no successful fetch, consistent with fetch doing nothing.
        return 0;
    }

    @Override
    public boolean boolForIdentifier(String identifier) {
        return false;
    }

    @Override
    public Long longForIdentifier(String identifier) {
        // Long, Double, String and RemoteFeatureConfiguration lookups, live and cached, return
        // null, so callers must null-check before unboxing or use.
        return null;
    }

    @Override
    public Double doubleForIdentifier(String identifier) {
        return null;
    }

    @Override
    public String stringForIdentifier(String identifier) {
        return null;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public boolean cachedBoolForIdentifier(String identifier) {
        return false;
    }

    @Override
    public Long cachedLongForIdentifier(String identifier) {
        return null;
    }

    @Override
    public Double cachedDoubleForIdentifier(String identifier) {
        return null;
    }

    @Override
    public String cachedStringForIdentifier(String identifier) {
        return null;
    }

    @Override
    public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier) {
        return null;
    }

    @Override
    public RemoteFeatureConfiguration cachedRemoteFeatureConfigurationForIdentifier(String identifier) {
        return null;
    }
}

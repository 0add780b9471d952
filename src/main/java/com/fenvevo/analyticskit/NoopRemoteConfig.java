/*
 * Implements RemoteConfig with no backing store: fetch and clearCache do nothing, and every
 * lookup, live or cached, returns a fixed empty answer. That answer is null for strings, boxed
 * numbers and feature configurations, false for booleans, and 0 for the last fetch time.
 */
package com.fenvevo.analyticskit;

import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration;

public class NoopRemoteConfig implements RemoteConfig {
    @Override // com.fenvevo.analyticskit.RemoteConfig
    public String cachedStringForIdentifier(String identifier) {
        return null;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public void setNotifier(RemoteConfig.Notifier notifier) {
    }

    /**
     * Returns a new NoopNotifier on each call and ignores whatever was passed to setNotifier, so
     * two calls never return the same object and a registered notifier is never invoked.
     */
    @Override // com.fenvevo.analyticskit.RemoteConfig
    public RemoteConfig.Notifier getNotifier() {
        return new NoopNotifier();
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public void clearCache() {
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public void fetch(long expirationSeconds) {
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public long lastSuccessfulFetchTimeMillis() {
        // Zero is the epoch, so code that compares this with the current time sees the last fetch
        // as older than any expiration.
        return 0L;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public boolean boolForIdentifier(String identifier) {
        return false;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public Double doubleForIdentifier(String identifier) {
        // Callers that unbox the Double or Long results into primitives get a
        // NullPointerException.
        return null;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public Long longForIdentifier(String identifier) {
        return null;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public String stringForIdentifier(String identifier) {
        return null;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier) throws IllegalStateException {
        return null;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public boolean cachedBoolForIdentifier(String identifier) {
        return false;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public Double cachedDoubleForIdentifier(String identifier) {
        return null;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public Long cachedLongForIdentifier(String identifier) {
        return null;
    }

    @Override // com.fenvevo.analyticskit.RemoteConfig
    public RemoteFeatureConfiguration cachedRemoteFeatureConfigurationForIdentifier(String identifier) throws IllegalStateException {
        return null;
    }
}

/*
 * Declares access to remotely fetched values by identifier, each type with a live and a cached
 * variant. It also covers fetching with an expiration in seconds, clearing the cache, the last
 * successful fetch time, and a Notifier.
 */
package com.fenvevo.analyticskit;

import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration;

public interface RemoteConfig {

    /**
     * One callback for each update outcome, plus one for the loading state.
     */
    public interface Notifier {
        void onConfigUpdateFailed();

        void onConfigUpdateLoading();

        void onConfigUpdateSuccess();
    }

    boolean boolForIdentifier(String identifier);

    boolean cachedBoolForIdentifier(String identifier);

    Double cachedDoubleForIdentifier(String identifier);

    Long cachedLongForIdentifier(String identifier);

    RemoteFeatureConfiguration cachedRemoteFeatureConfigurationForIdentifier(String identifier);

    String cachedStringForIdentifier(String identifier);

    void clearCache();

    Double doubleForIdentifier(String identifier);

    void fetch(long expirationSeconds);

    Notifier getNotifier();

    long lastSuccessfulFetchTimeMillis();

    Long longForIdentifier(String identifier);

    RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(String identifier);

    void setNotifier(Notifier notifier);

    String stringForIdentifier(String identifier);
}

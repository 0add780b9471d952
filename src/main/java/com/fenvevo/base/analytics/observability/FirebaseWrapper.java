package com.fenvevo.base.analytics.observability;

/**
 * Crash reporting: which merchant a report belongs to.
 */
public interface FirebaseWrapper {

    void setUserIdentifier(String userIdentifier);
}

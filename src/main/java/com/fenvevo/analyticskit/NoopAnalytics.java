/*
 * Implements Analytics so that every call does nothing: nothing is stored, sent or thrown, so code
 * can call it freely with analytics switched off.
 */
package com.fenvevo.analyticskit;

import android.os.Bundle;

public class NoopAnalytics implements Analytics {
    @Override // com.fenvevo.analyticskit.AnalyticsEventTracker
    public void trackEvent(String eventName, Bundle bundle) {
    }

    @Override // com.fenvevo.analyticskit.AnalyticsEventTracker
    public void setUserProperties(Bundle bundle) {
    }

    @Override // com.fenvevo.analyticskit.AnalyticsEventTracker
    public void setUserProperty(String name, String value) {
    }

    @Override // com.fenvevo.analyticskit.AnalyticsEventTracker
    public void setSuperProperties(Bundle bundle) {
    }

    @Override // com.fenvevo.analyticskit.AnalyticsEventTracker
    public void setCurrentScreen(String screenName) {
    }

    @Override // com.fenvevo.analyticskit.AnalyticsEventTracker
    public void setCurrentScreen(String screenName, Bundle bundle) {
    }

    @Override // com.fenvevo.analyticskit.AnalyticsEventTracker
    public void setUserID(String userId) {
    }

    /**
     * Nothing is ever queued, so there is nothing for flush to send.
     */
    @Override // com.fenvevo.analyticskit.Analytics
    public void flush() {
    }

    @Override // com.fenvevo.analyticskit.Analytics
    public boolean isEnabled() {
        // Always false, even after setEnabled(true), because setEnabled keeps no state, so callers
        // that check isEnabled before tracking skip their work.
        return false;
    }

    @Override // com.fenvevo.analyticskit.Analytics
    public void setEnabled(boolean enabled) {
    }
}

/*
 * Declares the calls that record events, the current screen, a user ID and user or super
 * properties, most of which are passed as Android Bundles.
 */
package com.fenvevo.analyticskit;

import android.os.Bundle;

public interface AnalyticsEventTracker {
    void setCurrentScreen(String screenName);

    void setCurrentScreen(String screenName, Bundle bundle);

    void setSuperProperties(Bundle bundle);

    void setUserID(String userId);

    void setUserProperties(Bundle bundle);

    void setUserProperty(String name, String value);

    void trackEvent(String eventName, Bundle bundle);
}

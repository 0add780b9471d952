/*
 * Implements the Analytics interface with methods that record, send and store nothing, so code
 * given this tracker can call any tracking method without effect. It holds no state. The @Inject
 * constructor lets the dependency graph build it with no arguments.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.analyticskit.Analytics;

import javax.inject.Inject;

public class AnalyticsTrackerStub implements Analytics {

    @Inject
    public AnalyticsTrackerStub() {
        super();
    }

    @Override
    public void trackEvent(@NonNull final String name, @Nullable final Bundle params) {

    }

    @Override
    public void setEnabled(final boolean enabled) {

    }

    @Override
    public boolean isEnabled() {
        // Always reports tracking as disabled, even after setEnabled(true), because setEnabled
        // keeps nothing.
        return false;
    }

    @Override
    public void setUserID(@Nullable final String userID) {

    }

    @Override
    public void setSuperProperties(@Nullable final Bundle params) {

    }

    @Override
    public void setCurrentScreen(@Nullable final String screenName, @Nullable final Bundle params) {

    }

    @Override
    public void setCurrentScreen(@Nullable final String screenName) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void setUserProperties(final Bundle params) {

    }

    @Override
    public void setUserProperty(String name, String property) {

    }
}

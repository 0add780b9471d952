/*
 * Adds flushing and an on/off switch to the event-tracking calls.
 */
package com.fenvevo.analyticskit;

public interface Analytics extends AnalyticsEventTracker {
    void flush();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}

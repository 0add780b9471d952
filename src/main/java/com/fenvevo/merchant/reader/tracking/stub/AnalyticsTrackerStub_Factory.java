/*
 * Supplies AnalyticsTrackerStub to the injection framework through Factory. create returns one
 * shared factory, built when InstanceHolder is first touched. Both get and newInstance build a new
 * tracker on each call.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import dagger.internal.Factory;

public final class AnalyticsTrackerStub_Factory implements Factory<AnalyticsTrackerStub> {
  @Override
  public AnalyticsTrackerStub get() {
    return newInstance();
  }

  public static AnalyticsTrackerStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AnalyticsTrackerStub newInstance() {
    return new AnalyticsTrackerStub();
  }

  public static final class InstanceHolder {
    private static final AnalyticsTrackerStub_Factory INSTANCE = new AnalyticsTrackerStub_Factory();

    private InstanceHolder() {
    }
  }
}

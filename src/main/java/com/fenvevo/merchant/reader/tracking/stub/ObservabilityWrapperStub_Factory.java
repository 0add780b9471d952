/*
 * Exposes ObservabilityWrapperStub as a Factory for dependency injection. The factory itself is a
 * lazily created singleton in InstanceHolder, returned by create. Each get or newInstance call
 * yields a new ObservabilityWrapperStub.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import dagger.internal.Factory;

public final class ObservabilityWrapperStub_Factory implements Factory<ObservabilityWrapperStub> {
  @Override
  public ObservabilityWrapperStub get() {
    return newInstance();
  }

  public static ObservabilityWrapperStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ObservabilityWrapperStub newInstance() {
    return new ObservabilityWrapperStub();
  }

  public static final class InstanceHolder {
    private static final ObservabilityWrapperStub_Factory INSTANCE = new ObservabilityWrapperStub_Factory();

    private InstanceHolder() {
    }
  }
}

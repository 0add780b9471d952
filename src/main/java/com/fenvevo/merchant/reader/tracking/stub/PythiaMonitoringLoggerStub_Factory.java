/*
 * Lets the injection framework obtain PythiaMonitoringLoggerStub. create yields the single factory
 * object held in InstanceHolder, initialised on first use. get and newInstance each return a newly
 * constructed PythiaMonitoringLoggerStub rather than a cached one.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import dagger.internal.Factory;

public final class PythiaMonitoringLoggerStub_Factory implements Factory<PythiaMonitoringLoggerStub> {
  @Override
  public PythiaMonitoringLoggerStub get() {
    return newInstance();
  }

  public static PythiaMonitoringLoggerStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PythiaMonitoringLoggerStub newInstance() {
    return new PythiaMonitoringLoggerStub();
  }

  public static final class InstanceHolder {
    private static final PythiaMonitoringLoggerStub_Factory INSTANCE = new PythiaMonitoringLoggerStub_Factory();

    private InstanceHolder() {
    }
  }
}

/*
 * Supplies RemoteConfigurationStub through Factory. create returns the one factory instance held
 * by InstanceHolder. get and newInstance both call the no-argument constructor, so every request
 * gets a separate RemoteConfigurationStub.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import dagger.internal.Factory;

public final class RemoteConfigurationStub_Factory implements Factory<RemoteConfigurationStub> {
  @Override
  public RemoteConfigurationStub get() {
    return newInstance();
  }

  public static RemoteConfigurationStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RemoteConfigurationStub newInstance() {
    return new RemoteConfigurationStub();
  }

  public static final class InstanceHolder {
    private static final RemoteConfigurationStub_Factory INSTANCE = new RemoteConfigurationStub_Factory();

    private InstanceHolder() {
    }
  }
}

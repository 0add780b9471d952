/*
 * Builds OtelConfiguratorStub objects for injection. create returns the one factory kept in
 * InstanceHolder. get delegates to newInstance, which calls the no-argument constructor, so no
 * instance is ever reused.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import dagger.internal.Factory;

public final class OtelConfiguratorStub_Factory implements Factory<OtelConfiguratorStub> {
  @Override
  public OtelConfiguratorStub get() {
    return newInstance();
  }

  public static OtelConfiguratorStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OtelConfiguratorStub newInstance() {
    return new OtelConfiguratorStub();
  }

  public static final class InstanceHolder {
    private static final OtelConfiguratorStub_Factory INSTANCE = new OtelConfiguratorStub_Factory();

    private InstanceHolder() {
    }
  }
}

/*
 * Factory for OtelOkhttpFactoryStub. The shared factory lives in InstanceHolder and is returned by
 * create. get forwards to newInstance, which returns a fresh OtelOkhttpFactoryStub on every call.
 */
package com.fenvevo.merchant.reader.tracking.stub;

import dagger.internal.Factory;

public final class OtelOkhttpFactoryStub_Factory implements Factory<OtelOkhttpFactoryStub> {
  @Override
  public OtelOkhttpFactoryStub get() {
    return newInstance();
  }

  public static OtelOkhttpFactoryStub_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OtelOkhttpFactoryStub newInstance() {
    return new OtelOkhttpFactoryStub();
  }

  public static final class InstanceHolder {
    private static final OtelOkhttpFactoryStub_Factory INSTANCE = new OtelOkhttpFactoryStub_Factory();

    private InstanceHolder() {
    }
  }
}

/*
 * Supplies Utils.DeviceUuidFactory objects from a context provider, building a new one on every
 * get(). That class keeps its UUID in a static field, so only the first construction reads
 * preferences or computes the value, and later instances reuse it.
 */
package com.fenvevo.merchant.reader.identitylib.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Utils_DeviceUuidFactory_Factory implements Factory<Utils.DeviceUuidFactory> {
  private final Provider<Context> contextProvider;

  public Utils_DeviceUuidFactory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Utils.DeviceUuidFactory get() {
    return newInstance(contextProvider.get());
  }

  public static Utils_DeviceUuidFactory_Factory create(Provider<Context> contextProvider) {
    return new Utils_DeviceUuidFactory_Factory(contextProvider);
  }

  public static Utils.DeviceUuidFactory newInstance(Context context) {
    return new Utils.DeviceUuidFactory(context);
  }
}

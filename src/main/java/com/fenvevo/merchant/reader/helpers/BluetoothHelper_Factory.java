/*
 * Builds BluetoothHelper instances for Dagger from a Context provider and a ConfigProvider
 * provider.
 */
package com.fenvevo.merchant.reader.helpers;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothHelper_Factory implements Factory<BluetoothHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigProvider> configProvider;

  public BluetoothHelper_Factory(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public BluetoothHelper get() {
    // Resolves both providers on every call and constructs a fresh helper each time; the factory
    // itself keeps no instance.
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static BluetoothHelper_Factory create(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    return new BluetoothHelper_Factory(contextProvider, configProvider);
  }

  public static BluetoothHelper newInstance(Context context, ConfigProvider configProvider) {
    return new BluetoothHelper(context, configProvider);
  }
}

/*
 * Supplies BluetoothStateChangeHelper, which needs no dependencies. create returns one shared
 * factory held in a lazily initialised holder class, while get builds a new helper on each call.
 */
package com.fenvevo.merchant.reader.helpers;

import dagger.internal.Factory;

public final class BluetoothStateChangeHelper_Factory implements Factory<BluetoothStateChangeHelper> {
  @Override
  public BluetoothStateChangeHelper get() {
    return newInstance();
  }

  public static BluetoothStateChangeHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BluetoothStateChangeHelper newInstance() {
    return new BluetoothStateChangeHelper();
  }

  public static final class InstanceHolder {
    private static final BluetoothStateChangeHelper_Factory INSTANCE = new BluetoothStateChangeHelper_Factory();

    private InstanceHolder() {}
  }
}

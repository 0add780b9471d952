/*
 * Creates BtTroubleshootingModel instances through one shared factory kept in a holder class. get
 * constructs a new model on every call, so any single-instance behaviour depends on the
 * component's scope, not on this factory.
 */
package com.fenvevo.merchant.reader.troubleshooting.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BtTroubleshootingModel_Factory implements Factory<BtTroubleshootingModel> {
  @Override
  public BtTroubleshootingModel get() {
    return newInstance();
  }

  public static BtTroubleshootingModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BtTroubleshootingModel newInstance() {
    return new BtTroubleshootingModel();
  }

  public static final class InstanceHolder {
    private static final BtTroubleshootingModel_Factory INSTANCE = new BtTroubleshootingModel_Factory();

    private InstanceHolder() {}
  }
}

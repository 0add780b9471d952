/*
 * Supplies ReaderTroubleshootingViewModel instances through one shared factory. The view model
 * takes no dependencies, so get constructs a new one on every call.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReaderTroubleshootingViewModel_Factory implements Factory<ReaderTroubleshootingViewModel> {
  @Override
  public ReaderTroubleshootingViewModel get() {
    return newInstance();
  }

  public static ReaderTroubleshootingViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReaderTroubleshootingViewModel newInstance() {
    return new ReaderTroubleshootingViewModel();
  }

  // The holder class delays creating the shared factory until create first touches it, and JVM
  // class initialization makes that creation happen only once.
  public static final class InstanceHolder {
    private static final ReaderTroubleshootingViewModel_Factory INSTANCE = new ReaderTroubleshootingViewModel_Factory();

    private InstanceHolder() {}
  }
}

/*
 * Exposes KeyModule.provide as a Dagger Factory of String. One shared factory instance is created
 * lazily in a holder class, and get returns the same constant key each time.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ReaderTroubleshootingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ReaderTroubleshootingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null, since a set binding may
    // not contain null. The wrapped method returns a constant string.
    return Preconditions.checkNotNullFromProvides(ReaderTroubleshootingViewModel_HiltModules.KeyModule.provide());
  }

  public static final class InstanceHolder {
    private static final ReaderTroubleshootingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReaderTroubleshootingViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}

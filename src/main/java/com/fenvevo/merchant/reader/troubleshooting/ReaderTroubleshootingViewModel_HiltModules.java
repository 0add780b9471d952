/*
 * Registers ReaderTroubleshootingViewModel with Hilt's view model lookup. BindsModule puts the
 * view model into a map of ViewModel keyed by its class name, and KeyModule adds the same name to
 * a set of keys. The two strings must match exactly for the view model to be found.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ReaderTroubleshootingViewModel_HiltModules {

  private ReaderTroubleshootingViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @StringKey("com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingViewModel")
    public abstract ViewModel binds(ReaderTroubleshootingViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    public static String provide() {
      return "com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingViewModel";
    }
  }
}

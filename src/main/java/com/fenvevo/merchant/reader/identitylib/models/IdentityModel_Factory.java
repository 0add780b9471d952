/*
 * Supplies IdentityModel instances for Dagger from four providers: the login toggle, AuthManager,
 * IdentityPreferencesManager and the device UUID factory. Each get() reads every provider and
 * builds a fresh model through newInstance, so two get() calls on the same factory return two
 * separate models.
 */
package com.fenvevo.merchant.reader.identitylib.models;

import com.fenvevo.identity.auth.manager.AuthManager;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.util.Utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityModel_Factory implements Factory<IdentityModel> {
  private final Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  private final Provider<Utils.DeviceUuidFactory> deviceUuidFactoryProvider;

  public IdentityModel_Factory(
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      Provider<Utils.DeviceUuidFactory> deviceUuidFactoryProvider) {
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.authManagerProvider = authManagerProvider;
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
    this.deviceUuidFactoryProvider = deviceUuidFactoryProvider;
  }

  @Override
  public IdentityModel get() {
    // Providers are read in constructor-parameter order; if any of them fails, construction stops
    // before the model exists.
    return newInstance(identityAuthLoginToggleProvider.get(), authManagerProvider.get(), identityPreferencesManagerProvider.get(), deviceUuidFactoryProvider.get());
  }

  /**
   * Static entry point that wraps the four providers without reading them; reading waits until
   * get().
   */
  public static IdentityModel_Factory create(
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      Provider<Utils.DeviceUuidFactory> deviceUuidFactoryProvider) {
    return new IdentityModel_Factory(identityAuthLoginToggleProvider, authManagerProvider, identityPreferencesManagerProvider, deviceUuidFactoryProvider);
  }

  /**
   * Builds a model directly from ready values, with no provider involved.
   */
  public static IdentityModel newInstance(IdentityAuthLoginToggle identityAuthLoginToggle,
      AuthManager authManager, IdentityPreferencesManager identityPreferencesManager,
      Utils.DeviceUuidFactory deviceUuidFactory) {
    return new IdentityModel(identityAuthLoginToggle, authManager, identityPreferencesManager, deviceUuidFactory);
  }
}

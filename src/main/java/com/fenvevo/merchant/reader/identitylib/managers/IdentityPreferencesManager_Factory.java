/*
 * Builds IdentityPreferencesManager for Dagger. Each get() call reads the SharedPreferences
 * provider and constructs a new manager through newInstance, while create wraps a provider in a
 * factory.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityPreferencesManager_Factory implements Factory<IdentityPreferencesManager> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public IdentityPreferencesManager_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public IdentityPreferencesManager get() {
    // The provider is consulted on every call, not when the factory is constructed.
    return newInstance(sharedPreferencesProvider.get());
  }

  public static IdentityPreferencesManager_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new IdentityPreferencesManager_Factory(sharedPreferencesProvider);
  }

  public static IdentityPreferencesManager newInstance(SharedPreferences sharedPreferences) {
    return new IdentityPreferencesManager(sharedPreferences);
  }
}

/*
 * Supplies PaxStoneMigrationPreferencesManager instances for Dagger. On each get() it pulls
 * SharedPreferences and IdentityModel from their providers and passes them to the constructor
 * through newInstance.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaxStoneMigrationPreferencesManager_Factory implements Factory<PaxStoneMigrationPreferencesManager> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<IdentityModel> identityModelProvider;

  public PaxStoneMigrationPreferencesManager_Factory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IdentityModel> identityModelProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.identityModelProvider = identityModelProvider;
  }

  @Override
  public PaxStoneMigrationPreferencesManager get() {
    // Both providers are read on every call, preferences first, and a new manager is built each
    // time.
    return newInstance(sharedPreferencesProvider.get(), identityModelProvider.get());
  }

  public static PaxStoneMigrationPreferencesManager_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IdentityModel> identityModelProvider) {
    return new PaxStoneMigrationPreferencesManager_Factory(sharedPreferencesProvider, identityModelProvider);
  }

  /**
   * Lets callers build the manager from values they already hold, without going through the
   * providers.
   */
  public static PaxStoneMigrationPreferencesManager newInstance(
      SharedPreferences sharedPreferences, IdentityModel identityModel) {
    return new PaxStoneMigrationPreferencesManager(sharedPreferences, identityModel);
  }
}

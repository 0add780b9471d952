/*
 * Dagger factory that builds FirmwareDownloadController from a NetworkUtils provider.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.merchant.reader.util.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareDownloadController_Factory implements Factory<FirmwareDownloadController> {
  private final Provider<NetworkUtils> networkUtilsProvider;

  public FirmwareDownloadController_Factory(Provider<NetworkUtils> networkUtilsProvider) {
    this.networkUtilsProvider = networkUtilsProvider;
  }

  @Override
  public FirmwareDownloadController get() {
    // Asks the provider for a NetworkUtils each time, so every get() builds a new controller.
    return newInstance(networkUtilsProvider.get());
  }

  public static FirmwareDownloadController_Factory create(
      Provider<NetworkUtils> networkUtilsProvider) {
    return new FirmwareDownloadController_Factory(networkUtilsProvider);
  }

  /**
   * Builds a controller without any provider, for callers that already have a NetworkUtils.
   */
  public static FirmwareDownloadController newInstance(NetworkUtils networkUtils) {
    return new FirmwareDownloadController(networkUtils);
  }
}

/*
 * Dagger factory that builds SoloPrinterController from providers for its two use cases and its
 * configuration.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoloPrinterController_Factory implements Factory<SoloPrinterController> {
  private final Provider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider;

  private final Provider<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider;

  /**
   * Despite its name, this field is a Provider of ConfigProvider, not the ConfigProvider itself.
   */
  private final Provider<ConfigProvider> configProvider;

  public SoloPrinterController_Factory(
      Provider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider,
      Provider<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider,
      Provider<ConfigProvider> configProvider) {
    this.getIsSoloPrinterConnectedUseCaseProvider = getIsSoloPrinterConnectedUseCaseProvider;
    this.printWithSoloPrinterUseCaseProvider = printWithSoloPrinterUseCaseProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SoloPrinterController get() {
    // Resolves all three providers on every call, so each get() builds a new controller with
    // freshly provided dependencies.
    return newInstance(
        getIsSoloPrinterConnectedUseCaseProvider.get(),
        printWithSoloPrinterUseCaseProvider.get(),
        configProvider.get());
  }

  public static SoloPrinterController_Factory create(
      Provider<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider,
      Provider<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider,
      Provider<ConfigProvider> configProvider) {
    return new SoloPrinterController_Factory(
        getIsSoloPrinterConnectedUseCaseProvider,
        printWithSoloPrinterUseCaseProvider,
        configProvider);
  }

  /**
   * Passes resolved instances straight to the constructor in the same order, without going through
   * providers.
   */
  public static SoloPrinterController newInstance(
      GetIsSoloPrinterConnectedUseCase getIsSoloPrinterConnectedUseCase,
      PrintWithSoloPrinterUseCase printWithSoloPrinterUseCase, ConfigProvider configProvider) {
    return new SoloPrinterController(
        getIsSoloPrinterConnectedUseCase, printWithSoloPrinterUseCase, configProvider);
  }
}

/*
 * Dagger factory that builds the singleton PaymentController from seven providers, one for each
 * constructor argument.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.MergedCheckoutFeatureFlag;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.util.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentController_Factory implements Factory<PaymentController> {
  /**
   * One provider per constructor argument, kept in the order the PaymentController constructor
   * takes them.
   */
  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<rpcReaderManager> rpcReaderManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<MergedCheckoutFeatureFlag> mergedCheckoutFeatureFlagProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  /**
   * Only stores the providers; no dependency is resolved until get() is called.
   */
  public PaymentController_Factory(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<MergedCheckoutFeatureFlag> mergedCheckoutFeatureFlagProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.rpcReaderManagerProvider = rpcReaderManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.mergedCheckoutFeatureFlagProvider = mergedCheckoutFeatureFlagProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  /**
   * Resolves each provider on every call, in argument order; because the controller registers on
   * the event bus in its constructor, each call here also adds a new bus subscriber, which the
   * singleton scope is there to limit.
   */
  @Override
  public PaymentController get() {
    return newInstance(
        readerConfigurationModelProvider.get(),
        cardReaderHelperProvider.get(),
        rpcReaderManagerProvider.get(),
        networkUtilsProvider.get(),
        readerPreferencesManagerProvider.get(),
        mergedCheckoutFeatureFlagProvider.get(),
        eventBusWrapperProvider.get());
  }

  /**
   * Static entry point used by generated component code; it does the same as the constructor.
   */
  public static PaymentController_Factory create(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<MergedCheckoutFeatureFlag> mergedCheckoutFeatureFlagProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new PaymentController_Factory(
        readerConfigurationModelProvider,
        cardReaderHelperProvider,
        rpcReaderManagerProvider,
        networkUtilsProvider,
        readerPreferencesManagerProvider,
        mergedCheckoutFeatureFlagProvider,
        eventBusWrapperProvider);
  }

  /**
   * Builds a controller directly from resolved instances, skipping the providers.
   */
  public static PaymentController newInstance(
      ReaderConfigurationModel readerConfigurationModel,
      CardReaderHelper cardReaderHelper,
      rpcReaderManager rpcReaderManager,
      NetworkUtils networkUtils,
      ReaderPreferencesManager readerPrefsManager,
      MergedCheckoutFeatureFlag mergedCheckoutFeatureFlag,
      EventBusWrapper eventBusWrapper) {
    // Argument order must match the PaymentController constructor exactly, because several
    // parameters would be easy to swap if the constructor changes.
    return new PaymentController(
        readerConfigurationModel,
        cardReaderHelper,
        rpcReaderManager,
        networkUtils,
        readerPrefsManager,
        mergedCheckoutFeatureFlag,
        eventBusWrapper);
  }
}

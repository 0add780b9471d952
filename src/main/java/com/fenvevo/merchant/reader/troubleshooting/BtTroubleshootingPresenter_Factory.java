/*
 * Builds BtTroubleshootingPresenter instances for Dagger. It holds one Provider per presenter
 * constructor dependency and resolves all seven each time get is called. create wraps a set of
 * providers in a new factory. newInstance takes values that are already resolved and calls the
 * presenter constructor directly. get chains the two by fetching from every provider and handing
 * the results to newInstance. The factory keeps no state beyond the providers, so whether each
 * call yields fresh or shared dependencies depends on how those providers are scoped.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BtTroubleshootingPresenter_Factory implements Factory<BtTroubleshootingPresenter> {
  // Providers are stored unresolved, so building the factory creates none of the dependencies;
  // they are created only when get runs.
  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<Analytics> analyticsTrackerProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final Provider<BtTroubleshootingModel> btTroubleshootingModelProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  public BtTroubleshootingPresenter_Factory(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<BtTroubleshootingModel> btTroubleshootingModelProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.btTroubleshootingModelProvider = btTroubleshootingModelProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  @Override
  public BtTroubleshootingPresenter get() {
    // Each provider is queried once per call, in the presenter constructor's parameter order.
    // Every provider yields a distinct type, so a mismatched order fails to compile instead of
    // silently swapping values.
    return newInstance(readerConfigurationModelProvider.get(), readerPreferencesManagerProvider.get(), cardReaderHelperProvider.get(), analyticsTrackerProvider.get(), observabilityAdapterProvider.get(), btTroubleshootingModelProvider.get(), eventBusWrapperProvider.get());
  }

  // Static equivalent of the constructor. It allocates a new factory on every call, unlike the
  // no-argument factories in this package, which return one shared instance.
  public static BtTroubleshootingPresenter_Factory create(
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<BtTroubleshootingModel> btTroubleshootingModelProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new BtTroubleshootingPresenter_Factory(readerConfigurationModelProvider, readerPreferencesManagerProvider, cardReaderHelperProvider, analyticsTrackerProvider, observabilityAdapterProvider, btTroubleshootingModelProvider, eventBusWrapperProvider);
  }

  // Lets a caller build a presenter from dependencies it already holds, without going through
  // providers. get delegates here, so the constructor call is made in only one place.
  public static BtTroubleshootingPresenter newInstance(ReaderConfigurationModel readerConfigurationModel,
      ReaderPreferencesManager readerPreferencesManager, CardReaderHelper cardReaderHelper,
      Analytics analyticsTracker, ReaderObservabilityAdapterApi observabilityAdapter,
      BtTroubleshootingModel btTroubleshootingModel, EventBusWrapper eventBusWrapper) {
    return new BtTroubleshootingPresenter(readerConfigurationModel, readerPreferencesManager, cardReaderHelper, analyticsTracker, observabilityAdapter, btTroubleshootingModel, eventBusWrapper);
  }
}

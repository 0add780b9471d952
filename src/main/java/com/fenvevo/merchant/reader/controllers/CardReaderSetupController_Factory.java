/*
 * Supplies CardReaderSetupController instances to the Dagger dependency graph, built from fourteen
 * injected dependencies. The factory keeps one Provider per constructor argument; each call to
 * get() asks every Provider for a value and hands the fourteen results to newInstance, which calls
 * the controller constructor. The static create method wraps a set of Providers in a factory,
 * while newInstance builds a controller directly from ready-made dependencies. Nothing is cached
 * here, so every get() yields a new controller.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetNextTroubleshootingStepUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory contract, so the container can call get() whenever a
 * CardReaderSetupController is needed.
 */
public final class CardReaderSetupController_Factory implements Factory<CardReaderSetupController> {
  /**
   * Each Provider field is assigned once in the constructor and read only in get(). Whether two
   * controllers share a dependency instance depends on how that Provider is scoped, not on this
   * class.
   */
  private final Provider<BluetoothHelper> bluetoothHelperProvider;

  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<ReaderConfigurationModel> readerConfigurationModelProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final Provider<ReaderQualityIndicatorEventHandler> qualityEventHandlerProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<UsbDiscoveryController> usbDiscoveryControllerProvider;

  private final Provider<Analytics> analyticsTrackerProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final Provider<CardReaderBTSmartDiscoveryController> cardReaderBTSmartDiscoveryControllerProvider;

  private final Provider<GetNextTroubleshootingStepUseCase> getNextTroubleshootingStepUseCaseProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<SoloUsbIdentifier> soloUsbIdentifierProvider;

  /**
   * Takes the Providers in the same order as the controller's constructor parameters. No null
   * check is made here, so a null Provider only fails with a NullPointerException later, when
   * get() dereferences it.
   */
  public CardReaderSetupController_Factory(
      Provider<BluetoothHelper> bluetoothHelperProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<ReaderQualityIndicatorEventHandler> qualityEventHandlerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<UsbDiscoveryController> usbDiscoveryControllerProvider,
      Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<CardReaderBTSmartDiscoveryController> cardReaderBTSmartDiscoveryControllerProvider,
      Provider<GetNextTroubleshootingStepUseCase> getNextTroubleshootingStepUseCaseProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<SoloUsbIdentifier> soloUsbIdentifierProvider) {
    // Each field is stored under the same name as its parameter, so a Provider cannot end up in
    // the wrong field by position.
    this.bluetoothHelperProvider = bluetoothHelperProvider;
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.readerConfigurationModelProvider = readerConfigurationModelProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.qualityEventHandlerProvider = qualityEventHandlerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.usbDiscoveryControllerProvider = usbDiscoveryControllerProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.cardReaderBTSmartDiscoveryControllerProvider = cardReaderBTSmartDiscoveryControllerProvider;
    this.getNextTroubleshootingStepUseCaseProvider = getNextTroubleshootingStepUseCaseProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
  }

  /**
   * Defers every dependency lookup until a controller is actually requested, rather than resolving
   * Providers when the factory is built.
   */
  @Override
  public CardReaderSetupController get() {
    // Calls the Providers left to right in constructor order, one call each. For example, two
    // calls to get() produce two distinct controllers and call each of the fourteen Providers
    // twice. If any Provider throws, no controller is created.
    return newInstance(bluetoothHelperProvider.get(), readerCoreManagerProvider.get(), readerConfigurationModelProvider.get(), cardReaderHelperProvider.get(), readerPreferencesManagerProvider.get(), qualityEventHandlerProvider.get(), locationManagerProvider.get(), usbDiscoveryControllerProvider.get(), analyticsTrackerProvider.get(), observabilityAdapterProvider.get(), cardReaderBTSmartDiscoveryControllerProvider.get(), getNextTroubleshootingStepUseCaseProvider.get(), eventBusWrapperProvider.get(), soloUsbIdentifierProvider.get());
  }

  /**
   * Static entry point for building the factory. It takes the same fourteen Providers in the same
   * order as the constructor and gives callers a method to use instead of the constructor.
   */
  public static CardReaderSetupController_Factory create(
      Provider<BluetoothHelper> bluetoothHelperProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<ReaderConfigurationModel> readerConfigurationModelProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      Provider<ReaderQualityIndicatorEventHandler> qualityEventHandlerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<UsbDiscoveryController> usbDiscoveryControllerProvider,
      Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<CardReaderBTSmartDiscoveryController> cardReaderBTSmartDiscoveryControllerProvider,
      Provider<GetNextTroubleshootingStepUseCase> getNextTroubleshootingStepUseCaseProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<SoloUsbIdentifier> soloUsbIdentifierProvider) {
    // Passes the Providers through unchanged without calling them, so building the factory
    // triggers no dependency creation.
    return new CardReaderSetupController_Factory(bluetoothHelperProvider, readerCoreManagerProvider, readerConfigurationModelProvider, cardReaderHelperProvider, readerPreferencesManagerProvider, qualityEventHandlerProvider, locationManagerProvider, usbDiscoveryControllerProvider, analyticsTrackerProvider, observabilityAdapterProvider, cardReaderBTSmartDiscoveryControllerProvider, getNextTroubleshootingStepUseCaseProvider, eventBusWrapperProvider, soloUsbIdentifierProvider);
  }

  /**
   * Builds a controller from already-resolved dependencies, without going through any Provider.
   * get() relies on this method, and other code can also call it directly to construct a
   * controller by hand.
   */
  public static CardReaderSetupController newInstance(BluetoothHelper bluetoothHelper,
      ReaderCoreManager readerCoreManager, ReaderConfigurationModel readerConfigurationModel,
      CardReaderHelper cardReaderHelper, ReaderPreferencesManager readerPreferencesManager,
      ReaderQualityIndicatorEventHandler qualityEventHandler, LocationManager locationManager,
      UsbDiscoveryController usbDiscoveryController, Analytics analyticsTracker,
      ReaderObservabilityAdapterApi observabilityAdapter,
      CardReaderBTSmartDiscoveryController cardReaderBTSmartDiscoveryController,
      GetNextTroubleshootingStepUseCase getNextTroubleshootingStepUseCase,
      EventBusWrapper eventBusWrapper, SoloUsbIdentifier soloUsbIdentifier) {
    // The argument order must match the CardReaderSetupController constructor. The fourteen
    // parameter types are all different, so swapping two arguments fails to compile unless one
    // type can be assigned to the other.
    return new CardReaderSetupController(bluetoothHelper, readerCoreManager, readerConfigurationModel, cardReaderHelper, readerPreferencesManager, qualityEventHandler, locationManager, usbDiscoveryController, analyticsTracker, observabilityAdapter, cardReaderBTSmartDiscoveryController, getNextTroubleshootingStepUseCase, eventBusWrapper, soloUsbIdentifier);
  }
}

/*
 * Builds CardReaderBTSmartDiscoveryController instances for Dagger, holding one Provider per
 * constructor dependency. get() reads each provider and passes the values to newInstance, which
 * calls the injected constructor. create builds the factory from the six providers, and
 * newInstance can also be called directly with ready values.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.models.AffiliateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardReaderBTSmartDiscoveryController_Factory implements Factory<CardReaderBTSmartDiscoveryController> {
  /**
   * Set once in the constructor. Providers are queried only when get() runs, not when the factory
   * is built.
   */
  private final Provider<BluetoothHelper> bluetoothHelperProvider;

  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<Analytics> analyticsTrackerProvider;

  private final Provider<AffiliateModel> affiliateModelProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  /**
   * Stores the six providers as given, without null checks.
   */
  public CardReaderBTSmartDiscoveryController_Factory(
      Provider<BluetoothHelper> bluetoothHelperProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<Analytics> analyticsTrackerProvider,
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.bluetoothHelperProvider = bluetoothHelperProvider;
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.affiliateModelProvider = affiliateModelProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  /**
   * Queries each provider once, in constructor order, for every controller it builds.
   */
  @Override
  public CardReaderBTSmartDiscoveryController get() {
    return newInstance(bluetoothHelperProvider.get(), readerCoreManagerProvider.get(), analyticsTrackerProvider.get(), affiliateModelProvider.get(), cardReaderHelperProvider.get(), eventBusWrapperProvider.get());
  }

  /**
   * Static shortcut that is equivalent to the constructor, taking the same providers in the same
   * order.
   */
  public static CardReaderBTSmartDiscoveryController_Factory create(
      Provider<BluetoothHelper> bluetoothHelperProvider,
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<Analytics> analyticsTrackerProvider,
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new CardReaderBTSmartDiscoveryController_Factory(bluetoothHelperProvider, readerCoreManagerProvider, analyticsTrackerProvider, affiliateModelProvider, cardReaderHelperProvider, eventBusWrapperProvider);
  }

  /**
   * Lets callers build a controller from already resolved dependencies, with no providers
   * involved.
   */
  public static CardReaderBTSmartDiscoveryController newInstance(
      BluetoothHelper bluetoothHelper, ReaderCoreManager readerCoreManager,
      Analytics analyticsTracker, AffiliateModel affiliateModel, CardReaderHelper cardReaderHelper,
      EventBusWrapper eventBusWrapper) {
    // Argument order must match the controller's constructor parameters.
    return new CardReaderBTSmartDiscoveryController(bluetoothHelper, readerCoreManager, analyticsTracker, affiliateModel, cardReaderHelper, eventBusWrapper);
  }
}
